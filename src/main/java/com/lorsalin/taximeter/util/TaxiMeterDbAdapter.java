/*
 * Wraps the app's SQLite database of five tables: countries, regions and meter units holding the
 * imported fare data, plus recorded meters and their geo points. open() must be called before any
 * other method, since it creates the helper and obtains the writable database that every query,
 * insert, update and delete uses; close() releases it. Regions point to countries through
 * country_id, meter units to regions through region_id, and geo rows to meters through meter_id.
 * Only the code that inserts and deletes keeps these links; no foreign-key constraints enforce
 * them. Deleting one meter, or all unfinished meters, also removes their geo rows.
 */
package com.lorsalin.taximeter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TaxiMeterDbAdapter {

    /**
     * _id is the autoincrement primary key in all five tables.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CODE   = "code";
    
    public static final String KEY_COUNTRY                 = "country_id";
    public static final String KEY_REGION_ID                 = "region_id";
    public static final String KEY_DESC                  = "desc";
    public static final String KEY_FAVORITE              = "favorite";
    public static final String KEY_TYPE                  = "type";
    public static final String KEY_BASE                  = "base";
    public static final String KEY_TIME                  = "time";
    public static final String KEY_DISTANCE              = "distance";
    public static final String KEY_TIMESTAMP             = "timestamp";
    
    public static final String KEY_METER_FARE = "meter_fare";
    public static final String KEY_REAL_FARE = "real_fare";
    /**
     * In meter_data these names hold an integer distance, an integer time and a text timestamp. In
     * meter_unit the same names are distance and time as text and timestamp as integer.
     */
    public static final String KEY_DISTANCE_VALUE = "distance";
    public static final String KEY_TIME_VALUE = "time";
    public static final String KEY_TIMESTAMP_VALUE = "timestamp";
    public static final String KEY_EXTRA_CHARGE = "extra_charge";
    public static final String KEY_MEMO = "memo";
    public static final String KEY_METER_CODE = "meter_code";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_USE = "use";
    public static final String KEY_END_NAME      = "end_name";
    public static final String KEY_START_NAME      = "start_name";
    
    public static final String KEY_FINISHED_VALUE   = "finished";
    public static final String KEY_METER_ID    = "meter_id";
    public static final String KEY_LONGITUDE        = "longitude";
    public static final String KEY_LATITUDE         = "latitude";
    public static final String KEY_ALTITUDE         = "altitude";

    private static final String DATABASE_NAME = "taximeter.db";

    private static final String COUNTRY_TABLE = "country_info";
    private static final String REGION_TABLE = "region_info";
    private static final String METER_UNIT_TABLE = "meter_unit";
    private static final String METER_TABLE = "meter_data";
    private static final String GEO_TABLE = "geo_data";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public TaxiMeterDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Projection used by every meter_data query in this class.
     */
    private static final String[] meterDataColumns = {
        KEY_ROWID,
        KEY_DISTANCE_VALUE,
        KEY_EXTRA_CHARGE,
        KEY_REAL_FARE,
        KEY_TIMESTAMP_VALUE,
        KEY_TIME_VALUE,
        KEY_MEMO,
        KEY_METER_FARE,
        KEY_METER_CODE,
        KEY_PHOTO,
        KEY_END_NAME,
        KEY_START_NAME,
        KEY_FINISHED_VALUE
    };

    /**
     * Projection for geo queries; its timestamp column is the integer one in geo_data.
     */
    private static final String[] geoDataColumns = {
        KEY_ROWID,
        KEY_EXTRA_CHARGE,
        KEY_METER_ID,
        KEY_LONGITUDE,
        KEY_LATITUDE,
        KEY_ALTITUDE,
        KEY_TIMESTAMP
    };

    /**
     * Returns this so construction and opening can be chained. getWritableDatabase creates the
     * file through DatabaseHelper.onCreate on first use.
     */
    public TaxiMeterDbAdapter open() {
        dbHelper = new DatabaseHelper(this.context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closing the helper closes the database obtained in open(); open() must be called again
     * before further use.
     */
    public void close() {
        dbHelper.close();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file doesn't exist yet. This schema must match
            // createTables, which rebuilds the same tables during a sync.
            db.execSQL("create table " + COUNTRY_TABLE + " (_id integer primary key autoincrement, "
                    + "code text)");
            
            db.execSQL("create table " + GEO_TABLE + " (_id integer primary key autoincrement, "
                    + KEY_EXTRA_CHARGE + " integer, " 
                    + KEY_METER_ID + " integer, "
                    + KEY_LONGITUDE + " real, "
                    + KEY_LATITUDE + " real, "
                    + KEY_ALTITUDE + " real, "
                    + KEY_TIMESTAMP + " integer)");
            
            db.execSQL("create table " + METER_TABLE + " (_id integer primary key autoincrement, "
                    + KEY_DISTANCE_VALUE + " integer, "
                    + KEY_EXTRA_CHARGE + " integer, "
                    + KEY_REAL_FARE + " integer, "
                    + KEY_TIMESTAMP_VALUE + " text, "
                    + KEY_TIME_VALUE + " integer, "
                    + KEY_MEMO + " text, "
                    + KEY_METER_FARE + " integer, "
                    + KEY_METER_CODE + " text, "
                    + KEY_PHOTO + " blob, "
                    + KEY_END_NAME + " text, "
                    + KEY_START_NAME + " text, "
                    + KEY_FINISHED_VALUE + " integer)");

            db.execSQL("create table " + METER_UNIT_TABLE + " (_id integer primary key autoincrement,"
                    + KEY_DISTANCE + " text, "
                    + KEY_TYPE + " text, "
                    + KEY_BASE + " text, "
                    + KEY_REGION_ID + " integer, "
                    + KEY_CODE + " text, "
                    + KEY_TIME + " text, "
                    + KEY_TIMESTAMP + " integer, "
                    + KEY_USE + " text)");

            db.execSQL("create table " + REGION_TABLE + " (_id integer primary key autoincrement, "
                    + KEY_COUNTRY + " integer, "
                    + KEY_CODE + " text, "
                    + KEY_DESC + " text, "
                    + KEY_FAVORITE + " text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version upgrade discards all stored data, recorded meters included.
            Log.w("TaxiMeterDbAdapter", "Upgrade db from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS " + COUNTRY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GEO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + METER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + METER_UNIT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);

            onCreate(db);
        }
    }

    /**
     * Unlike onUpgrade, this runs on demand against the already-open database; the sync calls it
     * and then createTables.
     */
    public void dropTables() {
        this.database.execSQL("DROP TABLE IF EXISTS " + COUNTRY_TABLE);
        this.database.execSQL("DROP TABLE IF EXISTS " + GEO_TABLE);
        this.database.execSQL("DROP TABLE IF EXISTS " + METER_TABLE);
        this.database.execSQL("DROP TABLE IF EXISTS " + METER_UNIT_TABLE);
        this.database.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);
    }

    /**
     * Repeats the statements in DatabaseHelper.onCreate; both must change together, or a fresh
     * install and a resynced database end up with different schemas.
     */
    public void createTables() {
        this.database.execSQL("create table " + COUNTRY_TABLE + " (_id integer primary key autoincrement, "
                + "code text)");
        
        this.database.execSQL("create table " + GEO_TABLE + " (_id integer primary key autoincrement, "
                + KEY_EXTRA_CHARGE + " integer, " 
                + KEY_METER_ID + " integer, "
                + KEY_LONGITUDE + " real, "
                + KEY_LATITUDE + " real, "
                + KEY_ALTITUDE + " real, "
                + KEY_TIMESTAMP + " integer)");
        
        this.database.execSQL("create table " + METER_TABLE + " (_id integer primary key autoincrement, "
                + KEY_DISTANCE_VALUE + " integer, "
                + KEY_EXTRA_CHARGE + " integer, "
                + KEY_REAL_FARE + " integer, "
                + KEY_TIMESTAMP_VALUE + " text, "
                + KEY_TIME_VALUE + " integer, "
                + KEY_MEMO + " text, "
                + KEY_METER_FARE + " integer, "
                + KEY_METER_CODE + " text, "
                + KEY_PHOTO + " blob, "
                + KEY_END_NAME + " text, "
                + KEY_START_NAME + " text, "
                + KEY_FINISHED_VALUE + " integer)");

        this.database.execSQL("create table " + METER_UNIT_TABLE + " (_id integer primary key autoincrement,"
                + KEY_DISTANCE + " text, "
                + KEY_TYPE + " text, "
                + KEY_BASE + " text, "
                + KEY_REGION_ID + " integer, "
                + KEY_CODE + " text, "
                + KEY_TIME + " text, "
                + KEY_TIMESTAMP + " integer, "
                + KEY_USE + " text)");

        this.database.execSQL("create table " + REGION_TABLE + " (_id integer primary key autoincrement, "
                + KEY_COUNTRY + " integer, "
                + KEY_CODE + " text, "
                + KEY_DESC + " text, "
                + KEY_FAVORITE + " text)");
    }

    public void deleteGeoData(long id) {
        // Removes every geo row recorded for one meter; id is the meter's _id, not a geo row id.
        String where = KEY_METER_ID + " = " + id;
        
        this.database.delete(GEO_TABLE, where, null);
    }
    
    public void deleteUnfinishedMeters() {
        // Unfinished meters (finished = 0) are gathered first so their geo rows can be deleted
        // before the meter rows themselves.
        Cursor cursor = this.database.query(METER_TABLE, meterDataColumns, 
                KEY_FINISHED_VALUE + " = 0", 
                null, null, null, null);
        
        // An empty result skips the loop and goes straight to closing the cursor.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
                this.deleteGeoData(id);
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        
        // 종료되지 않은 경로 제거
        this.database.delete(METER_TABLE, KEY_FINISHED_VALUE + " = 0", null);
    }
    
    public void deleteMeter(long id) {
        // Deletes the meter row and then its geo rows. If no meter has this id, only geo rows with
        // that meter_id are affected.
        String where = KEY_ROWID + " = " + id;
        
        this.database.delete(METER_TABLE, 
                where,
                null);

        this.deleteGeoData(id);
    }

    public String getMemo(long id) {
        // Because getMeter treats 0 as all meters, id 0 returns the memo of the newest meter. A
        // missing row or a null memo gives an empty string.
        Cursor mCursor = this.getMeter(id);
        
        String memo = null;
        if (mCursor.moveToFirst()) {
            memo = mCursor.getString(mCursor.getColumnIndex(KEY_MEMO));
        }
        memo = memo == null ? "" : memo;
        
        mCursor.close();
        
        return memo;
    }
    
    /**
     * id -1 means no row is excluded, and a null or empty keyword means no name filter. With
     * neither, where stays empty, which query treats as having no WHERE clause, so all meters come
     * back newest first.
     */
    public Cursor searchMeters(String keyword, long id) {
	String where = "";
	String[] args = null;
	if (id != -1) {
	    where = KEY_ROWID + " <> " + id;
	}
	
	if (keyword != null && !keyword.equals("")) {
	    if (where.length() > 0) {
		where += " AND ";
	    }
	    
	    // grouped so the id exclusion applies to both name matches
	    where += "(" + KEY_START_NAME + " like ?";
	    where += " OR " + KEY_END_NAME + " like ?)";
	    // Example: keyword air with id 5 gives _id <> 5 AND (start_name like ? OR end_name like
	    // ?), with both args %air%. A % or _ inside the keyword keeps its LIKE meaning.
	    args = new String[] { "%" + keyword + "%", "%" + keyword + "%" };
	}
	
	Log.i("HHHH", "selection : " + where);
	
	return this.database.query(METER_TABLE, meterDataColumns, 
		where, 
		args, null, null, KEY_TIMESTAMP_VALUE + " DESC");
    }
    
    public Cursor getGeoData(long id) {
        // Returns one meter's points in ascending timestamp order.
        String where = KEY_METER_ID + " = " + id;
        
        return this.database.query(GEO_TABLE, geoDataColumns, where, 
                null, null, null, KEY_TIMESTAMP + " ASC");
    }
    
    public Cursor getMeter(long id) {
        String where = KEY_ROWID + " = " + id;

        // id 0 selects every meter instead of one row.
        if (id == 0) {
            where = null;
        }

        return this.database.query(METER_TABLE, meterDataColumns, where,
                null, null, null, KEY_TIMESTAMP_VALUE + " DESC");
    }

    public Cursor getMetersByDate(String selectedDate) {
        String where = KEY_TIMESTAMP_VALUE + " like ?";
        // Prefix match: every meter whose text timestamp starts with selectedDate is returned.
        String[] args = { selectedDate + "%" };

        // With a null date the concatenation above would give the text null%, so both the filter
        // and its args are cleared here and all meters are returned.
        if (selectedDate == null) {
            where = null;
            args = null;
        }
        
        Log.i("HHHH", "selection : " + where);
        

        return this.database.query(METER_TABLE, meterDataColumns, where,
                args, null, null, KEY_TIMESTAMP_VALUE + " DESC");

    }
    
    /**
     * Joins each meter unit to its region and returns one row per unit whose type is NO and use is
     * Y. Each row has the region's _id, favorite, code and desc plus the unit's base, time and
     * distance, sorted by region code. The _id is the region's, so a region with several such
     * units appears once per unit with the same _id.
     */
    public Cursor getMeterUnits() {
        //@formatter:off
        String query = "select "
                + "b._id, "
                + "b." + KEY_FAVORITE + ", "
                + "b." + KEY_CODE + ", "
                + "a." + KEY_BASE + ", "
                + "a." + KEY_TIME + ", "
                + "a." + KEY_DISTANCE + ", "
                + "b." + KEY_DESC
                + " from " + METER_UNIT_TABLE + " a, " + REGION_TABLE + " b"
                + " where a." + KEY_REGION_ID + " = b._id"
                + " and a." + KEY_TYPE + " = 'NO'" 
                + " and a." + KEY_USE + " = 'Y'" 
                + " ORDER BY b." + KEY_CODE + " ASC";
        //@formatter:on

        return this.database.rawQuery(query, null);
    }

    public long insertCountry(ContentValues country) {
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return this.database.insert(COUNTRY_TABLE, null, country);
    }
    
    public long insertGeoData(ContentValues geo) {
        return this.database.insert(GEO_TABLE, null, geo);
    }

    public long insertMeterUnit(ContentValues meter_unit) {
        return this.database.insert(METER_UNIT_TABLE, null, meter_unit);
    }

    public long insertRegion(ContentValues region) {
        return this.database.insert(REGION_TABLE, null, region);
    }

    public long insertMeter(ContentValues values) {
        return this.database.insert(METER_TABLE, null, values);
    }

    public long updateMeter(ContentValues values, long id) {
        // Returns the number of rows changed, which is 0 when no meter has this id.
        return this.database.update(METER_TABLE, values, KEY_ROWID + " = " + id, null);
    }

    public int updateRegion(long rowId, ContentValues region) {
        // Only the columns present in region are changed; the result is the number of rows
        // updated.
        return this.database.update(REGION_TABLE, region, KEY_ROWID + " = " + rowId, null);
    }
}
