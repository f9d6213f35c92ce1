/*
 * Drives the main taxi meter screen: on start it posts a hashed phone number and an encoded key to
 * a fare server, and it waits for the reply. It shows a region strip, a fare gallery and a
 * rotating notice, all built from that reply. The raw JSON text in serverResponse is the shared
 * state: loadRegions fills itemList, buildRegionViews turns itemList into clickable labels, and
 * scrollToSelectedRegion centres the chosen label, saves it and calls loadTaxiRates to refill the
 * gallery adapter. Broadcasts from the application drive the notice rotation and SOS screen, and
 * the Start button passes the chosen fare to TaxiMap.
 */
package com.lorsalin.taximeter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorsalin.taximeter.adapter.FareAdapter;
import com.lorsalin.taximeter.popup.Finish_popup;
import com.lorsalin.taximeter.util.SyncUtils;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the TextSwitcher's view factory through makeView. Permission results arrive through
 * onRequestPermissionsResult.
 */
public class TaxiMeter extends FragmentActivity implements ViewSwitcher.ViewFactory, ActivityCompat.OnRequestPermissionsResultCallback {
	
	private TextSwitcher textSwitcher;
	
	/**
	 * Index into textValues of the notice now shown; the broadcast receiver advances it and wraps
	 * it to 0 after textCount - 1.
	 */
	private int currentTextIndex;
	private String[] textValues ;
	private int textCount;
	private Animation inAnimation;
	private Animation outAnimation;
	
	private HorizontalScrollView regionScroll;
	private LinearLayout regionContainer;
	private Gallery gallery;
	private FareAdapter adapter;
	
	private Button startButton;
	private ImageButton addRegionButton;
	private String regionCode;
	/**
	 * Fare row last picked in the gallery; it stays null until the first selection event, and the
	 * Start button treats null as item 0.
	 */
	private HashMap<String,Object> selectedItem;
	private ArrayList<HashMap<String,Object>> itemList;
	
	// SharedPreferences 데이터 관리
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private TaxiMeterDbAdapter taxiDatabase;
	/**
	 * Raw response body written by ServerRequestTask and read by every parser below; it stays
	 * empty if the request fails, so both isResponseOk and the JSON parsing fail in that case.
	 */
	protected String serverResponse = "";
	
	private TaxiMeterApplication app;
	
	/**
	 * Position of the selected label inside regionContainer, set by buildRegionViews when a code
	 * matches regionCode or by a label click; a label's view id equals this index.
	 */
	private long selectedRegionIndex;
	/**
	 * Last computed scroll offset for the region strip, persisted under SCROLLTO and reused when
	 * labels have no width yet.
	 */
	private int scrollPosition;
	/**
	 * Gallery index of the selected fare, reset to 0 whenever company fares are loaded; at 0 the
	 * night surcharge check in the Start button applies.
	 */
	private int galleryPosition;
	
	/**
	 * Asks for READ_PHONE_STATE with request code 1, which onRequestPermissionsResult matches; the
	 * request is asynchronous, so getPhoneNumber may run before the user answers.
	 */
	private void requestPhonePermission(){
		
        String[] permission_list = {
                Manifest.permission.READ_PHONE_STATE
        };
        ActivityCompat.requestPermissions(TaxiMeter.this, permission_list, 1);
		
	}

	/**
	 * Copies the database file byte for byte to the external storage root through
	 * FileChannel.transferFrom; errors are only printed, so a failed copy gives no message to the
	 * user.
	 */
	private void backupDatabase() {
		Log.i("HHHH", "DB backup start....");
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source=null;
        FileChannel destination=null;
        String currentDBPath = "/data/com.grock.taximeter/databases/taximeter.db";
    	// SystemClock.currentThreadTimeMillis() is appended to the backup file name, and any file
    	// already at that name is deleted first.
    	long now = SystemClock.currentThreadTimeMillis();
        String backupDBPath = "copy_taximeter"+now+".db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        if(backupDB.exists()){
        	backupDB.delete();
        }
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        Log.i("HHHH", "DB backup end....");
	}

	// 전화번호 check 
    private String getPhoneNumber(){
    	// Returns the line-1 number with a leading +82 replaced by 0 (for example "+821012345678"
    	// becomes "01012345678"). It returns "" when the platform gives null, and null when the
    	// call throws, such as when permission is missing.
    	String contactNumber = "";
    	String line1Number="";    
    	
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	try{ 
    		line1Number = telephonyManager.getLine1Number();
    		if(line1Number!=null){
    			contactNumber = line1Number; }  
    		}  catch(Exception e){ 
    			e.printStackTrace(); 
    		   	return null; 
    		}    
    		if(contactNumber.startsWith("+82")) 
    		{ 
    			contactNumber=contactNumber.replace("+82","0"); 
    		}  
    	return contactNumber;
    }
    
	
	/**
	 * Only request code 1002, from the region list screen, rebuilds the region strip here; screens
	 * opened with 1001 come back through onResume, which rebuilds anyway.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1002 ) {
			loadRegions();
			buildRegionViews();
			scrollToSelectedRegion();
		}

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Finish_popup.class);
		startActivity(i);
	}
	
	public void selectGalleryItem(int index) {
        gallery.setSelection(index, true);
    }
	
	/**
	 * Sums the widths of labels before the selected one plus half the selected width, adds 4 per
	 * label plus 2, and subtracts half the screen width to centre it. Example: widths 100, 120, 80
	 * with index 1 gives 100 + 60 = 160, then the loop ends with i = 3, so 160 + 14 = 174, and the
	 * view scrolls to 174 minus half the screen. It also marks only the selected label as
	 * selected.
	 */
	private void scrollToSelectedRegion() {
		int scrollTo =0;
		long i = 0;
		for ( i = 0; i < regionContainer.getChildCount(); i++) {
			
			View v = regionContainer.getChildAt((int)i);
			if ( i < selectedRegionIndex) {
				scrollTo += v.getWidth();
				
			}else if ( i == selectedRegionIndex ) {
				scrollTo += v.getWidth()/2 ; 
				v.setSelected(true);
				continue;
			}
			v.setSelected(false);
			
		}
		Log.i("HHHH", "scroll total : "+scrollTo);
		// A zero total means the labels are not measured yet (as right after buildRegionViews) or
		// have no width, so the saved scrollPosition is used after layout via post instead of the
		// fresh sum.
		if (scrollTo == 0) {
			regionScroll.post(new Runnable() {
				
				@Override
				public void run() {
					
					regionScroll.smoothScrollTo(scrollPosition-SyncUtils.getScreenWidth(TaxiMeter.this)/2, 0);
				}
			});
		} else {
		    scrollTo += (i*4 +2);
			regionScroll.smoothScrollTo(scrollTo-SyncUtils.getScreenWidth(TaxiMeter.this)/2, 0);
			scrollPosition = scrollTo;
		}
		// Persists the region and offset so the next launch restores them, then refills the fare
		// gallery for this region.
		prefsEditor.putString("REGION_CODE",regionCode);
		prefsEditor.putInt("SCROLLTO", scrollPosition);
		prefsEditor.commit();
		loadTaxiRates();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	//onCreate() 메소드가 시작된다껌~!!!!!
		super.onCreate(savedInstanceState);
		
		requestPhonePermission();

		// task.get() blocks until the background request finishes, so serverResponse is filled
		// before isResponseOk and the parsers below read it. When no number is available, a fixed
		// number is hashed instead.
		try {		//단말값(전화번호)를 가져와서 그것을 서버에 전송했습니다.
			String phoneNumber = getPhoneNumber();
			if (phoneNumber == null || phoneNumber.equals(""))
				phoneNumber="01011112222";
			AsyncTask<String, Void, Void> task = new ServerRequestTask().execute(
					sha256Hex(phoneNumber), encodeHexKey("isExampleKeyWordisExampleKeyWord".getBytes()));
					
			task.get();

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	    if (!isResponseOk()){
	    	Toast.makeText(getApplicationContext(),"네트워크에 연결할 수 없습니다. 인터넷 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
	    	this.finish();
	    }
		
		/**
		 * restore Language
		 */
		prefs = PreferenceManager.getDefaultSharedPreferences(this);


		// Restore Language
		Locale locale = new Locale(prefs.getString("language_preferences", ""));

		// set 디폴트 로컬을 changed locale로
		// Set Default Local to new locale...
		Locale.setDefault(locale);

		// 현재 구성 가져오기
		// Get the current configuration
		Configuration config = getBaseContext().getResources().getConfiguration();

		// set the locale to the new locale
		// Set the locale to the new Locale
		
		if (locale.toString().length() != 0)
			config.locale = locale;	

		else {
			// 디바이스 언어 정보 알려주어 맞는 언어 적용..
			// Pass device language information to get the corresponding language
	        SharedPreferences.Editor localeEdit = prefs.edit();
        	// An empty language preference is seeded from the device locale's language part, for
        	// example "ko_KR" is stored as "ko".
        	localeEdit.putString(
        			"language_preferences",
        			config.locale.toString().split("_")[0]);
        	localeEdit.commit();
        }

		// 로컬을 컨피규레이션에 알려 그를  베이스 컨텍스트가 사용하도록
		// Tell to the local to staying to configuration to make it possible in base context
		getBaseContext().getResources().updateConfiguration(
				config,
				getApplicationContext().getResources()
				.getDisplayMetrics());
		
		/**
		 * language setting end ..
		 */
		
		setContentView(R.layout.taxi_main);
	
		// Any occurrence of "company" in the reply switches to company mode. The background turns
		// light grey here, loadRegions and loadTaxiRates read the "company" array, and the Start
		// button passes this colour to TaxiMap.
		if (serverResponse.contains("company")){
			LinearLayout mainLayout = (LinearLayout)findViewById(R.id.taximain);
			LinearLayout txtRange = (LinearLayout)findViewById(R.id.text_range);
			TextSwitcher noticeSwitcher =(TextSwitcher) findViewById(R.id.test_switcher);
			mainLayout.setBackgroundColor(Color.LTGRAY);
			txtRange.setBackgroundColor(Color.LTGRAY);
			noticeSwitcher.setBackgroundColor(Color.LTGRAY);
		}
			
			
		// Must run after setContentView, because the gallery is looked up here; the adapter is
		// attached before loadRegions and scrollToSelectedRegion try to fill it.
		app = (TaxiMeterApplication)this.getApplicationContext();
		prefsEditor = prefs.edit();
		
		taxiDatabase = new TaxiMeterDbAdapter(this);
		
		itemList = new ArrayList<HashMap<String,Object>>();
		
		// The saved region code defaults to KR1100 and the offset to 0 on first launch.
		regionCode = prefs.getString("REGION_CODE","KR1100");
		scrollPosition = prefs.getInt("SCROLLTO", 0);
		
		textValues = this.getResources().getStringArray(R.array.raw_list);
		inAnimation = AnimationUtils.loadAnimation( this, R.anim.push_left_in );
		outAnimation = AnimationUtils.loadAnimation( this, R.anim.push_left_out );
		
		gallery = (Gallery)findViewById(R.id.taxigallery) ;
		
		// Keeps selectedItem and galleryPosition in step with the centred gallery item, which the
		// Start button reads.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
			   	// 선택한 아이템 정보
				selectedItem = adapter.getItem(position);
				galleryPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		adapter = new FareAdapter(this);

		gallery.setAdapter(adapter);
		
		galleryPosition = 0;
		
		// Opened here and closed in onDestroy; receiver registration and alarm scheduling pair
		// with it in the same way.
		taxiDatabase.open();
		
		registerActionReceiver();
		
		initMeterUi();
		
		loadRegions();
		
		app.scheduleDailyAlarms();
		
		// The info dialog appears only while the terms_and_conditions preference is true;
		// dismissing it does not change that preference.
		if (prefs.getBoolean("terms_and_conditions", false)) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder( this);
			builder.setMessage(getString(R.string.info_first)).setCancelable(false)
					.setPositiveButton( getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id) {
							dialog.dismiss();
						}
				});
			
			AlertDialog alert = builder.create();
			alert.show();
		}		

		// location_confirm becomes true only when the user takes the settings button, so
		// cancelling shows the warning again on the next create.
		boolean locationConfirm = prefs.getBoolean("location_confirm", false);
		if (!locationConfirm) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.location_warning));
			builder.setPositiveButton(getString(R.string.menu_settings1),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							prefs.edit().putBoolean("location_confirm", true)
									.commit();
							// 환경설정화면 호출
							Intent i = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(i);
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}		
	}

	// 애플리케이션 종료
	@Override
	protected void onDestroy() {
		// Undoes in reverse what onCreate set up: database, alarms and the broadcast receiver.
		super.onDestroy();
		taxiDatabase.close();
		app.cancelApplyAlarms();

		unregisterActionReceiver();
	}
	private void initMeterUi() {
		SyncUtils.syncTaximeterData(this);
	}

	/**
	 * Rebuilds one oval label per itemList entry, each taking its text from the string resource
	 * named by its region code. Every code therefore needs a matching string resource, or
	 * getString throws. If no code equals regionCode, selectedRegionIndex keeps its previous
	 * value.
	 */
	private void buildRegionViews() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// 데이터의 갯수~! 만큼 view 생성하기..
		lp.leftMargin =0;
		lp.rightMargin =0;
		if (regionContainer.getChildCount() > 0 ) {
			regionContainer.removeAllViews();
		}
	
		for (int i = 0; i < itemList.size(); i++) {
			HashMap<String,Object> region = itemList.get(i);
			// store code
			final String code = (String)region.get("code");
		
			// get resource string from strings.xml.
			String idName = "string";
			int resId = this.getResources().getIdentifier(code, idName, this.getPackageName());
			String name = getResources().getString(resId);
			final TextView textView = new TextView(this);
			textView.setText(name);
			// The view id is the list index, so the click handler can read its position back with
			// getId.
			textView.setId(i);
			textView.setTag(code);
			textView.setPadding(0, 0, 0, 0);
			textView.setTextColor(Color.WHITE );	//default
			if ( code.equals(regionCode)) {
				selectedRegionIndex = i;
			}
				textView.setBackgroundResource( R.drawable.btn_black_oval );
			textView.setFocusable( true);
			textView.setGravity(Gravity.CENTER);
			
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView txt = (TextView)v;
					selectedRegionIndex = txt.getId();
					regionCode = code;
					scrollToSelectedRegion();
				}
			});
			regionContainer.addView(textView, lp);
	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the notice rotation while hidden; onResume schedules it again.
		app.cancelTextSwitcher();
	}
	
	/**
	 * Registered with TaxiMeterApplication.OWN_BROADCAST as the required permission, so only
	 * senders holding that permission reach actionReceiver.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
	    filter.addAction("TESTALARM");
	    filter.addAction("com.grock.taximeter.SOS");
	    filter.addAction("com.grock.taximeter.textswicher");
	    filter.addAction("com.grock.taximeter.applyextra");
	    filter.addAction("com.grock.taximeter.applynormal");
	    registerReceiver(actionReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
	}
	
	private void unregisterActionReceiver() {
		unregisterReceiver(actionReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 1: {
	            if (grantResults.length > 0) {
	                int storageAccepted = grantResults[0];

	            }
	            break;
	        }
	    }

	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 3, 4 and 5 are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.menu_settings1);
		menu.add(0, 3, 0, R.string.menu_history);
		menu.add(0, 4, 0, R.string.menu_backup);
		menu.add(0, 5, 0, R.string.menu_trip);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		Log.i("HHHH", "menu id : "+item.getItemId());
		switch (item.getItemId()) {
		case 1:
				intent = new Intent();
				intent.setClass(this, SettingActivity.class);
				startActivityForResult(intent, 1001);
				break;
		case 3:
				intent = new Intent();
				intent.setClass(this, TaxiHistoryList.class);
				startActivityForResult(intent, 1001);
				break;
		case 4:
				backupDatabase();
				break;
		case 5:
				intent = new Intent();
				intent.setClass(this, TaxiMeterDialogActivity.class);
				startActivityForResult(intent, 1001);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads regions and rebuilds the strip on every resume, then scrollToSelectedRegion also
		// refills the fares.
		loadRegions();
		
		app.scheduleTextSwitcher();
		
		regionScroll = (HorizontalScrollView)findViewById(R.id.taxiregion);
		regionContainer = (LinearLayout) findViewById(R.id.inner_view);
		
		buildRegionViews();
		
		textSwitcher = (TextSwitcher) findViewById( R.id.test_switcher);
		textSwitcher.setInAnimation( inAnimation);
		textSwitcher.setOutAnimation( outAnimation);
		textSwitcher.removeAllViews();
		textSwitcher.setFactory(this);
		textValues = this.getResources().getStringArray(R.array.raw_list);
		// The notice starts at index 1, so raw_list needs at least two entries.
		currentTextIndex = 1;
		textCount = textValues.length;
		textSwitcher.setText(textValues[currentTextIndex]);
		
		startButton = (Button)findViewById(R.id.btn_start);
		startButton.setText(R.string.btnStart);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The first press with no gallery event uses item 0; later presses reread the
				// adapter at galleryPosition, so the row reflects any reload.
				if ( selectedItem == null ) selectedItem = adapter.getItem(0);
				else selectedItem = adapter.getItem( galleryPosition );
				
					Intent intent = new Intent();
					intent.setClass(TaxiMeter.this, TaxiMap.class);
					intent.putExtra("code", (String)selectedItem.get("code"));
					intent.putExtra("base", (String)selectedItem.get("base"));
					intent.putExtra("distance", (String)selectedItem.get("distance"));
					intent.putExtra("time", (String)selectedItem.get("time"));
					
					int extraTime = 0;
					// A night surcharge flag is sent only for the first fare row and only for
					// hours 0 to 3 inclusive. Example: at 02:30 the "H" format gives "2", so
					// extra_charge is 1, while at 04:00 it stays 0.
					if ( galleryPosition == 0) {
		   				Date nowDate = new Date();
		   				SimpleDateFormat sdf = new SimpleDateFormat("H", new Locale("ko"));
		   				String hour = sdf.format(nowDate);
		   			
		   				if (Integer.parseInt(hour) >=0 && Integer.parseInt(hour) <= 3 ) {
		   					extraTime = 1;
		   				}
					}
					
					intent.putExtra("extra_charge", extraTime);
					intent.putExtra("type", (String)selectedItem.get("type"));
					// The cast assumes taximain's background is a plain ColorDrawable, whether the
					// layout colour or the grey set in company mode.
					ColorDrawable d = (ColorDrawable)findViewById(R.id.taximain).getBackground();
					intent.putExtra("bgColor", d.getColor() );
					startActivity(intent);
			}
		});

		addRegionButton =(ImageButton)findViewById(R.id.btn_region_add);
		addRegionButton.setVisibility(View.INVISIBLE);
		
		addRegionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TaxiMeter.this, TaxiRegionList.class);
				startActivityForResult(i, 1002);
			}
		});
		
		scrollToSelectedRegion();
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		boolean isGPSEnabled = lm.isProviderEnabled("gps");
		TextView mainTitle = (TextView)findViewById(R.id.text_main_title);
		mainTitle.setText(R.string.mainTitle);
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Runs on the main thread, so the receiver changes the switcher's text through message 9002;
	 * other what values do nothing here.
	 */
	private Handler textHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == 9002 )
				textSwitcher.setText( textValues[currentTextIndex]);
		}
		
	};
	
	private BroadcastReceiver actionReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent.getAction().equals("com.grock.taximeter.SOS") ) {
				startActivity(new Intent().setClass(TaxiMeter.this,SosActivity.class));
			}else if( intent.getAction().equals("com.grock.taximeter.textswicher")) {
				
				// Wraps the rotation: with five notices, index 4 goes back to 0.
				if ( currentTextIndex == (textCount -1)) {
					currentTextIndex = 0;
				}else{
					currentTextIndex += 1;
				}
				textHandler.sendEmptyMessage(9002);
			}else if ( intent.getAction().equals("com.grock.taximeter.applyextra") ) {
				Log.i("HHHH",intent.getAction()+" received.....");
				textHandler.sendEmptyMessage(9004);
			}else if ( intent.getAction().equals("com.grock.taximeter.applynormal") ) {
				Log.i("HHHH",intent.getAction()+" received.....");
				textHandler.sendEmptyMessage(9005);
			}
		}
		
	};	
	
	@Override
	public View makeView() {
		TextView t = new TextView( this);
		t.setTextSize(13);
		t.setTextColor(Color.parseColor("#333333"));
		t.setSingleLine(false);
		return t;
	}

	class ServerRequestTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
	        // 1. create HttpClient
	        OkHttpClient client = SyncUtils.createHttpClient();

	        // 2. make POST request to the given URL
	        String url = PreferenceManager.getDefaultSharedPreferences(TaxiMeter.this).getString("fare_server_url", "https://fare-api.example/fare_server/");
	        String userData = params[0];
	        String apiKey = params[1];

	        // 3. build form body
	        RequestBody formBody = new FormBody.Builder()
	                .add("user_data",userData)	//이부분이 api 에서 받을때 쓰이는 변수명이구나 
	                .add("api_key", apiKey)
	                .build();
	        Request request = new Request.Builder()
	                .url(url)
	                .post(formBody)
	                .build();

	        try {
	        	Response response = client.newCall(request).execute();
                serverResponse = response.body().string();
	            Log.d("ConnectionTask",serverResponse);

	        } catch (IOException e) {
	        	Log.e("errorlog", "start");
	            e.printStackTrace();
	            Log.e("errorlog", e.getMessage());
	           
	        }
	        			            
	        return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("ConnectionTask", "onPostExecute()");
		}

		@Override
		protected void onPreExecute() {
			Log.d("ConnectionTask", "onPreExecute()");
		}
	}
	/**
	 * Hashes the string's default-charset bytes with SHA-256 and returns 64 lowercase hex digits,
	 * or "" if hashing fails. Adding 0x100 before formatting forces three digits and substring(1)
	 * keeps the last two, so byte 0x0a becomes "10a" and then "0a".
	 */
	private String sha256Hex(String value) {
        String SHA="";
        try{
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(value.getBytes());
            byte[] byteData = sh.digest();
            StringBuffer sb = new StringBuffer();
            for(int i = 0 ; i < byteData.length ; i++) {
                sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
            }
            SHA = sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
            SHA = "";
        }
        return SHA;
    }
	
	/**
	 * Turns each byte into two hex digits with the same 0x100 trick, then Base64-encodes that hex
	 * text; for example the single byte 0x41 gives "41" and then "NDE=".
	 */
	private static String encodeHexKey(byte[] keyValue){
        final StringBuilder buf = new StringBuilder();
        for (byte aKeyValue : keyValue) {
            buf.append(Integer.toString((aKeyValue & 0xff) + 0x100, 16).substring(1));
        }
        String key = buf.toString();
    	byte[] convHex = org.apache.commons.codec.binary.Base64.encodeBase64(key.getBytes());
        return new String(convHex);
	}

	private boolean isResponseOk() {
		
		// This is a plain substring test, so the reply must contain "resp_code":"000" with exactly
		// that spacing and quoting.
		if ( !serverResponse.contains("\"resp_code\":\"000\"") ) return false;
		else return true;
	}
	/**
	 * Rebuilds itemList from taximeters[0], keeping only rows whose type is "NO". In company mode
	 * every kept row gets code KR5100; otherwise each row keeps its own code. _id is i/2 past the
	 * first row, so i = 0, 1, 2, 3, 4 give 0, 0, 1, 1, 2. A JSONException leaves the list with
	 * whatever was added before it.
	 */
	private void loadRegions() {

		if (itemList != null)
			itemList.clear();

		try {
			JSONObject js = new JSONObject(serverResponse);
			// 특정 업체명이있으면 그 데이터를 가져옴
			if (serverResponse.contains("company")){
				JSONArray rQuery = (JSONArray) js.get("taximeters");
				JSONObject rList = rQuery.getJSONObject(0); // one row
				JSONArray rows = (JSONArray) rList.get("company");
				for (int i=0; i<rows.length(); i++) {
					//store TC
					String tc = rows.getJSONObject(i).getString("type");
					
					HashMap<String,Object> item = new HashMap<String,Object>();
					if ( tc.equals("NO")) {
						if ( i == 0 )
							item.put("_id", i);
						else
							item.put("_id", (i/2));
						
						item.put("code", "KR5100");
						itemList.add(item);						
					}				
				}				
				
			}else{
				JSONArray rQuery = (JSONArray) js.get("taximeters");
				JSONObject rList = rQuery.getJSONObject(0); // one row
				JSONArray rows = (JSONArray) rList.get("regions");
				for (int i=0; i<rows.length(); i++) {
					//store TC
					String code = rows.getJSONObject(i).getString("code");
					String tc = rows.getJSONObject(i).getString("type");
					
					HashMap<String,Object> item = new HashMap<String,Object>();
					if ( tc.equals("NO")) {
						if ( i == 0 )
							item.put("_id", i);
						else
							item.put("_id", (i/2));
						
						item.put("code", code);
						itemList.add(item);						
					}				
				}				
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the adapter's own list in place and refills it. In company mode every row is added
	 * without a code, so TaxiMap then gets a null code. In region mode only rows whose code equals
	 * regionCode are added, of any type.
	 */
	private void loadTaxiRates() {
		ArrayList<HashMap<String,Object>> items = adapter.getFares();
		if (items != null)
			items.clear();

		try {
				JSONObject js = new JSONObject(serverResponse);
				JSONArray rQuery = (JSONArray) js.get("taximeters");
				JSONObject rList = rQuery.getJSONObject(0); // one row
				if (serverResponse.contains("company")){
					JSONArray rows = (JSONArray) rList.get("company");
					for (int i=0; i<rows.length(); i++) {
						//store Fare
						//1 store tc
						JSONObject jsonObject = null;
						
						jsonObject = rows.getJSONObject(i);
						String type = jsonObject.getString("type");
					
						//2 store base
						String base = jsonObject.getString("base");
						
						//3 store time
						String time = jsonObject.getString("time");
						
						//4 store distance
						String distance = jsonObject.getString("distance");
						
						HashMap<String,Object> item = new HashMap<String,Object>();
						item.put("distance",distance);
						item.put("type",type);
						item.put("base", base);
						item.put("time", time);
						items.add(item);
						galleryPosition = 0;
					}		
				}else{
					JSONArray rows = (JSONArray) rList.get("regions");
					for (int i=0; i<rows.length(); i++) {
						//store Fare
						//1 store tc
						JSONObject jsonObject = null;
						
						jsonObject = rows.getJSONObject(i);
						String type = jsonObject.getString("type");
					
						//2 store base
						String base = jsonObject.getString("base");
						
						//3 store time
						String time = jsonObject.getString("time");
						
						//4 store distance
						String distance = jsonObject.getString("distance");
						
						//5 store code
						String code = jsonObject.getString("code");
						
						if(code.equals(regionCode)){
							HashMap<String,Object> item = new HashMap<String,Object>();
							item.put("distance",distance);
							item.put("type",type);
							item.put("base", base);
							item.put("code", code);
							item.put("time", time);
							items.add(item);	
						
						}
					}		
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is refreshed even after a JSONException, so the gallery shows whatever rows
		// were parsed, possibly none.
		adapter.setFares(items);
		adapter.notifyDataSetChanged();
	}
	
}
