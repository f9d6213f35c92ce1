/*
 * Groups app helpers: JSON parsing into nested maps, screen width lookup, an HTTPS client built on
 * the platform's default trust store, a runtime permission check, and the sync that rebuilds the
 * fare tables from a bundled JSON asset. syncTaximeterData reads the asset through
 * readTaximeterJson and parses it with parseJson. It then compares the asset's resVer field with
 * the version saved in the VERSION preferences. Only on a mismatch does it drop and recreate every
 * table through TaxiMeterDbAdapter, insert countries, regions and meter units in nesting order,
 * and then save the new version.
 */
package com.lorsalin.taximeter.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.lorsalin.taximeter.R;

import okhttp3.OkHttpClient;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SyncUtils {
    /**
     * Jackson turns JSON objects into maps and arrays into lists, so callers cast nested values,
     * such as taximeters to a list of maps. The inclusion setting only affects serialization, not
     * this read.
     */
    public static HashMap<String, Object> parseJson(String json) throws JsonMappingException, IOException {
        HashMap<String, Object> map = null;
        
        ObjectMapper mapper = new ObjectMapper();
        mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
       
        map = (HashMap<String, Object>)mapper.readValue(json, new TypeReference<HashMap<String, Object>>(){});
        
        return map;
    }
    
    public static int getScreenWidth(Activity act) {
        Display disp = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics dispMet = new DisplayMetrics();
        disp.getMetrics(dispMet);
        
        // Returns the default display's width in pixels as reported by Display.getWidth.
        return disp.getWidth();
    }
    
    public static OkHttpClient createHttpClient() {
        try {
            // Initialising with a null KeyStore loads the platform's default CA certificates. The
            // first trust manager goes to OkHttp together with the socket factory, so both make
            // the same trust decisions. Any setup exception is rethrown unchecked.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory ssf = sslContext.getSocketFactory();
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(ssf, (X509TrustManager) trustManagers[0]);
            
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    // returns true when the permission has not been granted
    public static boolean lacksPermission(Context context, String permission) {
        // Flips to false only on PERMISSION_GRANTED, so any other result, such as
        // PERMISSION_DENIED, counts as lacking.
        boolean result = true;
        
        int res = ContextCompat.checkSelfPermission(context, permission); 
             
        if (res == PackageManager.PERMISSION_GRANTED) {
        	result = false;
        } 
        
        return result;        
        
    }
    
    public static String readTaximeterJson (Context context) {
        StringBuffer json = null;
        String jsonFile = "taximeter.json";

        InputStream input = null;
        try {
            input = context.getAssets().open(jsonFile);
            // The buffer is sized from available() before a single read, and the bytes are decoded
            // with the platform default charset.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            
            json = new StringBuffer(new String(buffer));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        
        return json.toString();
    }
    
    public static boolean syncTaximeterData(Context context) {
        boolean rebuilt = false;
        
        // The preferences file and the key are both named VERSION; a missing entry yields the
        // default, which is compared with resVer below.
        SharedPreferences settings = context.getSharedPreferences("VERSION", Context.MODE_PRIVATE);
        String version = settings.getString("VERSION", "");
        
        String json = readTaximeterJson(context);        
        HashMap<String, Object> map = null;
        try {
            map = SyncUtils.parseJson(json);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // parseJson failures are only logged and leave map null. The user then sees the no-data
        // toast, and false is returned without touching the database.
        if (map == null) {
            Toast.makeText(context, context.getString(R.string.toast_no_data), Toast.LENGTH_LONG).show();
            
            return rebuilt;
        }
        
        String newVersion = (String) map.get("resVer");
        // Example: with stored version 3 and asset resVer 3, nothing happens and false is
        // returned; with asset resVer 4, all tables are rebuilt and 4 is saved.
        if (!newVersion.equals(version)) {
            TaxiMeterDbAdapter dbAdapter = new TaxiMeterDbAdapter(context);
            dbAdapter.open();
            
            // dropTables removes all five tables, recorded meter and geo data included, so after a
            // rebuild only the imported fare data is left.
            dbAdapter.dropTables();
            
            dbAdapter.createTables();

            ArrayList<HashMap> taximeterObjs = (ArrayList<HashMap>) map.get("taximeters");
            for (HashMap taximeterObj : taximeterObjs) {
                String countryCode = (String) taximeterObj.get("code");
                ContentValues values = new ContentValues();
                values.put(TaxiMeterDbAdapter.KEY_CODE, countryCode);

                // The returned row id links each region inserted below to this country through
                // KEY_COUNTRY.
                long countryId = dbAdapter.insertCountry(values);

                ArrayList<HashMap> regionObjs = (ArrayList<HashMap>) taximeterObj.get("regions");
                for (HashMap regionObj : regionObjs) {
                    String regionCode = (String) regionObj.get("code");
                    String desc = (String) regionObj.get("desc");

                    ContentValues regionValues = new ContentValues();
                    regionValues.put(TaxiMeterDbAdapter.KEY_COUNTRY, countryId);
                    regionValues.put(TaxiMeterDbAdapter.KEY_CODE, regionCode);
                    regionValues.put(TaxiMeterDbAdapter.KEY_DESC, desc);

                    // Exactly one hard-coded region code starts as favorite Y; every other region
                    // starts as N.
                    if (regionCode.equals("KR1100")) {
                        regionValues.put(TaxiMeterDbAdapter.KEY_FAVORITE, "Y");
                    } else {
                        regionValues.put(TaxiMeterDbAdapter.KEY_FAVORITE, "N");
                    }
                    
                    Log.i("HHHH", "register region code : " + regionCode);
                    // regionId becomes each unit's KEY_REGION_ID, which getMeterUnits joins
                    // against the region's _id.
                    long regionId = dbAdapter.insertRegion(regionValues);

                    ArrayList<HashMap> unitObjs = (ArrayList<HashMap>) regionObj.get("meter_units");
                    for (HashMap unitObj : unitObjs) {
                        String type = (String) unitObj.get("type");
                        String date = (String) unitObj.get("date");
                        String base = (String) unitObj.get("base");
                        String time = (String) unitObj.get("time");
                        String distance = (String) unitObj.get("distance");
                        String use = (String) unitObj.get("use");

                        ContentValues unitValues = new ContentValues();
                        unitValues.put(TaxiMeterDbAdapter.KEY_DISTANCE, distance);
                        unitValues.put(TaxiMeterDbAdapter.KEY_TYPE, type);
                        unitValues.put(TaxiMeterDbAdapter.KEY_BASE, base);
                        unitValues.put(TaxiMeterDbAdapter.KEY_REGION_ID, regionId);
                        unitValues.put(TaxiMeterDbAdapter.KEY_TIME, time);

                        // The unit code is the region code, type and yyyyMMdd date string joined
                        // with no separators.
                        String code = regionCode + type + date;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        Date convDate = null;
                        try {
                            // The date string is read as yyyyMMdd and reformatted below as
                            // yyyy-MM-dd HH:mm:ss, giving a time of 00:00:00 since the input holds
                            // no time.
                            convDate = formatter.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timestamp = formatter.format(convDate);

                        unitValues.put(TaxiMeterDbAdapter.KEY_CODE, code);
                        unitValues.put(TaxiMeterDbAdapter.KEY_TIMESTAMP, timestamp);

                        // A missing use field counts as enabled; only a present value other than Y
                        // yields N.
                        if (use == null || use.equals("Y")) {
                            unitValues.put(TaxiMeterDbAdapter.KEY_USE, "Y");
                        } else {
                            unitValues.put(TaxiMeterDbAdapter.KEY_USE, "N");
                        }

                        dbAdapter.insertMeterUnit(unitValues);

                        Log.i("HHHH", newVersion + " " + countryCode + " " + regionCode + " " + type + " " + date + " " + base
                                + " " + time + " " + distance + " " + desc);
                    }
                }
            }
            
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("VERSION", newVersion);
            // The version is saved only after every insert has finished. If an exception stops the
            // import midway, the old version stays stored and the next call runs the rebuild
            // again.
            edit.commit();
            
            dbAdapter.close();
            
            // true tells the caller that the tables were rebuilt.
            rebuilt = true;
        }
        
        return rebuilt;
    }
}
