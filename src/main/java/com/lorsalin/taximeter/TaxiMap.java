/*
 * Runs a taxi meter on a map screen. The intent's tariff strings set a base fare and a base
 * distance. A one-second timer then polls the last GPS fix, charges distance or elapsed time
 * against the remaining distance, and saves the trip and its route points to the database.
 * Location callbacks go through the activity to the map, which moves the camera and draws the
 * route in blue. The timer thread changes shared fields and posts message codes to the handler,
 * which updates the views on the main thread.
 */
package com.lorsalin.taximeter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TaxiMap extends FragmentActivity implements LocationSource , LocationListener
{
	private GoogleMap googleMap;
	private ImageButton menuButton;
	private ImageView carView;

	private String meterCode;
	private String meterType;
	private String elapsedTime;
	/**
	 * Scratch array reused for each "/"-separated tariff string parsed in onMapReady.
	 */
	private String[] parts;

	private int gpsAccuracyLimit;
	private int carIndex;
	/**
	 * Metres driven, summed from truncated per-fix distances; shown and stored, but not what the
	 * fare is charged on.
	 */
	private int distanceMeters;
	/**
	 * Running fare; set to the base fare times the multiplier at the first fix and only grows
	 * afterwards.
	 */
	private int meterFare;
	/**
	 * Metres added to remainingBase for each fare increment; divided by timePerUnit it gives
	 * metersPerSecond.
	 */
	private int distancePerUnit;
	/**
	 * Amount added per unit, scaled by fareMultiplier at the moment it is charged.
	 */
	private int fareIncrement;
	/**
	 * 1 when the screen opened between 00:00 and 03:59; then the extra button's click handler only
	 * disables the button.
	 */
	private int nightMode;
	private int baseFare;
	private int baseDistance;
	private int timePerUnit;
	/**
	 * 0 or 1; saved with the trip row and with every stored point.
	 */
	private int extraCharge;

	private Drawable[] carDrawables;

	/**
	 * Last fix accepted for fare; the next fix's distance and time are measured from it.
	 */
	private Location lastLocation;
	/**
	 * Start point of the next blue route segment drawn in onLocationChanged.
	 */
	private Location lastRouteLocation;
	/**
	 * Last point written to the database; both storing and drawing use it as the 10 m reference.
	 */
	private Location lastMarkedLocation;
	/**
	 * Set by the extra toggle; while true, each fix recentres the camera and the extra button
	 * shows as selected.
	 */
	private boolean followCamera = true;
	LocationManager locationManager = null;
	LocationSource.OnLocationChangedListener mapListener = null;
	private TextView totalAmountAltView;
	/**
	 * Metres, possibly fractional, still to be charged before the next increment is added.
	 */
	private double remainingBase;
	private long selectedId;

	private final DecimalFormat distanceFormat;
	private final SimpleDateFormat timeFormat;
	private final SimpleDateFormat timestampFormat;
	private boolean routeStarted;
	Criteria criteria;
	private PolylineOptions routeOptions;
	private TextView distanceValueView;
	private TextView moveTimeView;
	private Button extraButton;
	private Button stopButton;
	private SharedPreferences preferences;
	/**
	 * Becomes true at the first onLocationChanged; until then the timer task does nothing after
	 * its null checks.
	 */
	private boolean hasLastLocation;
	private Timer timer;
	private TextView toDistanceView, totalAmountView, gpsMessageView;
	private com.lorsalin.taximeter.c.RouteOverlay primaryOverlay;
	private com.lorsalin.taximeter.c.RouteOverlay secondaryOverlay;
	private com.lorsalin.taximeter.c.MapPinPainter markerOverlay;
	private com.lorsalin.taximeter.util.TaxiMeterDbAdapter taxiDatabase;
	private TaxiMeterApplication application;
	private ContentValues tripValues;
	private ContentValues locationValues;
	/**
	 * Row id of the current trip, returned by insertMeter and used for every later update and
	 * point insert.
	 */
	private long meterId;
	/**
	 * True until the timer task sees the first fix; before that, back and menu only show a toast,
	 * and back also closes the screen.
	 */
	private boolean waitingFirstFix = true;
	/**
	 * Fix time of the first fix; elapsed time is counted from it.
	 */
	private long startTime;
	/**
	 * Distance equal to one second of charged time; e.g. 142 m per 35 s gives about 4.06 m/s.
	 */
	private double metersPerSecond;
	private float fareMultiplier;



	//===========================================
	//   Check to see whether GPS is enabled, if not display popup
	//===========================================
	private boolean isGpsEnabled()
	{
		// LOCATION_PROVIDERS_ALLOWED holds provider names separated by commas, so finding "gps"
		// anywhere in it counts as enabled.
		boolean enabled = false;
		String provider = Settings.Secure
				.getString(getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		int position = provider.indexOf("gps", 0);
		if (position >= 0) {
			enabled = true;
		}
		else
		{
			// The popup is started but onCreate ignores the result and continues.
			Intent intent = new Intent(TaxiMap.this, com.lorsalin.taximeter.popup.Gps_check_popup.class);
			startActivity(intent);

		}
		return enabled;
	}

	private String addressOf(Location location){
		String address = "Unknow Address";
		// getFromLocation blocks until the lookup returns; callers run it on the timer thread or
		// on the main thread.
		Geocoder coder = new Geocoder(this, Locale.getDefault());
		List<Address> list = null;
		try{
			list = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e){
			e.printStackTrace();
		}

		if(list!=null && !list.isEmpty()){
			// Concatenating a null thoroughfare or feature name yields the text "null" in the
			// address.
			address = list.get(0).getThoroughfare()+" " + list.get(0).getFeatureName();
		}

		return address;
	}
	private BroadcastReceiver actionReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			// Each action is compared in turn; any registered action not matched here falls to the
			// final branch.
			if (action.equals("com.grock.taximeter.SOS")){
				Intent intentSos = new Intent().setClass(TaxiMap.this, SosActivity.class);
				startActivity(intentSos);
			}else if (action.equals("com.grock.taximeter.imageswicher")){
				// Frames do not advance while the GPS warning is visible.
				if(gpsMessageView.isShown()){
					return ;
				}
				// Cycles through the nine frames; since carIndex starts at -1, the first broadcast
				// shows frame 0.
				if(carIndex < carDrawables.length - 1){
					carIndex = carIndex+1;
				}else{
					carIndex = 0;
				}

				// Views are updated through the handler and not directly in the receiver.
				handler.sendEmptyMessage(7);
			}else if(action.equals("com.grock.taximeter.applyextra")){
				handler.sendEmptyMessage(9004);
			}else if(action.equals("com.grock.taximeter.applynormal")){
				handler.sendEmptyMessage(9005);
			}else{
				// Reached only by "TESTALARM" among the registered actions: it shows a toast and
				// closes the meter.
				Message alertMessage = handler.obtainMessage();
				alertMessage.what = 3;
				alertMessage.obj = getString(R.string.toast_alarm_force_close);
				handler.sendMessage(alertMessage);
				finish();
			}
		}
	};

	/**
	 * Called from onResume and undone by unregisterActionReceiver in onPause, so broadcasts arrive
	 * only while the screen is resumed.
	 */
	private void registerActionReceiver(){
		application.scheduleImageSwitcher();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TESTALARM");
		intentFilter.addAction("com.grock.taximeter.SOS");
		intentFilter.addAction("com.grock.taximeter.imageswicher");
		intentFilter.addAction("com.grock.taximeter.applyextra");
		intentFilter.addAction("com.grock.taximeter.applynormal");
		// Only this app's broadcasts are delivered: from API 33 through the not-exported flag,
		// before it through the app's own signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(actionReceiver, intentFilter, TaxiMeterApplication.OWN_BROADCAST, null);
		}
	}

	private void unregisterActionReceiver(){
		application.cancelImageSwitcher();
		unregisterReceiver(actionReceiver);
	}

	/**
	 * The 1.2 multiplier applies only to the "NO" meter type with extraCharge 1. Every other type
	 * always runs at 1.0 with extraCharge cleared and the button disabled.
	 */
	private void applyExtraChargeState(){
		// Called after every change of extraCharge so fareMultiplier stays in step; the fare
		// already charged is not recomputed, only later increments use the new multiplier.
		if(meterType.equals("NO")){
			if(extraCharge ==	1){
				fareMultiplier = 1.2f;
				extraButton.setSelected(true);
			}else{
				fareMultiplier = 1.0f;
				extraButton.setSelected(false);
			}
		}else{
			extraCharge = 0;
			fareMultiplier = 1.0f;
			extraButton.setSelected(false);
			extraButton.setEnabled(false);
		}
	}

	/**
	 * Runs on the timer thread at the first usable fix; pointing all three reference locations at
	 * it makes the first distance and time changes start from zero.
	 */
	private void startTrip(Location location){
		Log.i("SSSS", "setFirstWork");
		remainingBase =baseDistance;
		meterFare = (int)(baseFare *fareMultiplier);
		distanceMeters =0;
		// Fix time, not the wall clock, so elapsed time follows GPS timestamps.
		startTime = location.getTime();
		lastLocation = location;
		lastRouteLocation = location;
		waitingFirstFix = false;
		lastMarkedLocation = location;
	}

	/**
	 * Writes one route point under meterId, timestamped with the fix time in the device's default
	 * zone.
	 */
	private void saveLocationRecord(Location location) {

		locationValues = new ContentValues();
		locationValues.put("extra_charge", extraCharge);
		locationValues.put("meter_id", meterId);
		locationValues.put("latitude", location.getLatitude());
		locationValues.put("longitude", location.getLongitude());
		locationValues.put("altitude", location.getAltitude());
		locationValues.put("timestamp", timestampFormat.format(location.getTime()));

		taxiDatabase.insertGeoData(locationValues);
	}

	private void loadCarDrawables(){
		carDrawables = new Drawable[9];
		carDrawables[0] = getResources().getDrawable(R.drawable.image_car_1);
		carDrawables[1] = getResources().getDrawable(R.drawable.image_car_2);
		carDrawables[2] = getResources().getDrawable(R.drawable.image_car_3);
		carDrawables[3] = getResources().getDrawable(R.drawable.image_car_4);
		carDrawables[4] = getResources().getDrawable(R.drawable.image_car_5);
		carDrawables[5] = getResources().getDrawable(R.drawable.image_car_6);
		carDrawables[6] = getResources().getDrawable(R.drawable.image_car_7);
		carDrawables[7] = getResources().getDrawable(R.drawable.image_car_8);
		carDrawables[8] = getResources().getDrawable(R.drawable.image_car_9);

		// -1 so the receiver's increment lands on index 0 before the handler draws it.
		carIndex = -1;
	}

	/**
	 * Must run after startTrip, because the start address is looked up from lastLocation.
	 */
	private void saveTripStart() {

		Log.i("HHHH", "start contenvalue save .....");
		tripValues = new ContentValues();
		tripValues.put("timestamp", timestampFormat.format(System.currentTimeMillis()));
		tripValues.put("meter_code", meterCode);
		tripValues.put("finished", 0);
		tripValues.put("extra_charge", extraCharge);

		// The returned id ties every later point and update to this trip row.
		meterId =  taxiDatabase.insertMeter(tripValues);
		Log.i("HHHH", "start contenvalue save done....." + meterId);

		// run() is called directly, so the address lookup and update happen on the current timer
		// thread before this method returns.
		new Runnable(){
			@Override
			public void run(){
				String address = addressOf(lastLocation);
				tripValues = new ContentValues();
				tripValues.put("start_name", address);
				taxiDatabase.updateMeter(tripValues, meterId);
			}
		}.run();
	}

	public TaxiMap(){
		// timeFormat is shared between the timer thread and the main thread, so its parse and
		// format are wrapped in synchronized blocks.
		distanceFormat = new DecimalFormat("#,###");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public void deactivate(){
		mapListener = null;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener){
		this.mapListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		String memo;

		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 1002:
					// A real fare of 0 saves only the memo and leaves the meter running.
					int realFare = data.getIntExtra("real_fare", 0);
					memo = data.getStringExtra("memo");
					tripValues = new ContentValues();
					tripValues.put("memo", memo);

					if(realFare == 0){
						taxiDatabase.updateMeter(tripValues, meterId);
						break;
					}

					Date date = null;

					try {
						synchronized(timeFormat) {
							// Until the timer task has set the format's zone to GMT, it parses in
							// the default zone. A zone east of GMT can then give a negative value,
							// which is stored as 0 below. In GMT, "00:12:30" parses to 750000 ms.
							date = timeFormat.parse(elapsedTime);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				if(date.getTime()<0){
					tripValues.put("time", 0);
				}else{
					tripValues.put("time", date.getTime());

				}
				tripValues.put("real_fare", realFare);
				tripValues.put("distance", distanceMeters);
				tripValues.put("meter_fare", meterFare);
				// The end address is looked up on the main thread from the last fix accepted for
				// fare.
				String address = addressOf(lastLocation);
				tripValues.put("end_name", address);

				tripValues.put("finished", 1);
				taxiDatabase.updateMeter(tripValues, meterId);
				// The trip row is now marked finished with the measured and entered values, and
				// the meter closes.
				finish();

				break;
				case 1004:
					selectedId = data.getLongExtra("_id",0);

					// Zero means nothing was selected. The picked trip's stored route is drawn in
					// red; arg2 of 1 leaves the secondary overlay as it is.
					if(selectedId != 0){

						Log.i("HHHH", "selected compare id : " + selectedId);
						android.database.Cursor points = taxiDatabase.getGeoData(selectedId);
						PolylineOptions compareOptions = new PolylineOptions();
						compareOptions.color(Color.RED);
						for (points.moveToFirst(); !points.isAfterLast(); points.moveToNext())
							compareOptions.add(new LatLng(points.getDouble(4), points.getDouble(3)));
						points.close();
						googleMap.addPolyline(compareOptions);
						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.arg2 = 1;

						handler.sendMessage(msg);
					}

					break;
			}
		}else if(requestCode == 1002){
			// Cancelling the memo screen closes the meter without updating the trip row.
			finish();
		}
	}


	@Override
	public void onBackPressed(){
		// No trip row exists yet, since saveTripStart runs only at the first fix, so leaving needs
		// no memo.
		if(waitingFirstFix){
			Toast.makeText(this, getString(R.string.toast_unknown_location), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		Intent memoIntent = new Intent();
		memoIntent.setClass(this, MemoActivity.class);

		// A zero fare is shown as the plain base fare, without the multiplier.
		if(meterFare ==0){
			meterFare = baseFare;
		}

		memoIntent.putExtra("meter_fare", meterFare);
		memoIntent.putExtra("memo", taxiDatabase.getMemo(meterId));

		// The stored memo is passed along for editing; the result comes back to onActivityResult
		// as request 1002.
		startActivityForResult(memoIntent, 1002);
	}


	//=============================
	//    ON CREATE
	//=============================
	@Override
	@SuppressLint("MissingPermission")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxi_map);

		// getExtras() is read without a null check, so the intent that starts this screen must
		// carry extras.
		int bgColor = getIntent().getExtras().getInt("bgColor");

		RelativeLayout main_layout = (RelativeLayout)findViewById(R.id.mainlayout);
		RelativeLayout menu_layout = (RelativeLayout)findViewById(R.id.menu_area);
		main_layout.setBackgroundColor(bgColor);
		menu_layout.setBackgroundColor(bgColor);

		routeStarted = false;
		hasLastLocation = false;

		this.isGpsEnabled();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		taxiDatabase =  new com.lorsalin.taximeter.util.TaxiMeterDbAdapter(this);
		taxiDatabase.open();


		this.application = (TaxiMeterApplication)getApplicationContext();
		// Paired with the calls in onDestroy, which reverse these settings.
		this.application.start(true);
		this.application.recordStartTime();
		this.application.scheduleTimeLimit();


		extraButton = (Button)findViewById(R.id.btn_extra2);

		stopButton = (Button)findViewById(R.id.btn_stop);

		stopButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){

					onBackPressed();
				}
			});


		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		// Hours 0 to 3 cover 00:00 to 03:59. extraCharge set here is replaced by the intent's
		// extra_charge once the map is ready, but nightMode stays in effect.
		if((0 <= hourOfDay)&&(hourOfDay <= 3)){
			nightMode = 1;

			extraCharge = 1;
			extraButton.setPressed(true);
			extraButton.setEnabled(false);
			extraButton.setClickable(false);
		}else{
			nightMode = 0;
			extraButton.setEnabled(true);
		}

		if(extraCharge == 1){
			extraButton.setBackgroundResource(R.drawable.btn_extra_charge2);
		}

		extraButton.setSelected(followCamera);


		menuButton = (ImageButton)findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(waitingFirstFix){
					Toast.makeText(TaxiMap.this, getString(R.string.toast_unknown_location), Toast.LENGTH_LONG).show();
					return;
				}
				Intent menu = new Intent();
				menu.setClass(TaxiMap.this, TaxiMeterDialogActivity.class);
				menu.putExtra("_id", meterId);
				menu.putExtra("latitude", lastLocation.getLatitude());
				menu.putExtra("longitude", lastLocation.getLongitude());

				// Reports the current GPS fix's accuracy, which may differ from lastLocation.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				menu.putExtra("ACCURACY", location.getAccuracy());

				// Result handled in onActivityResult as request 1004.
				startActivityForResult(menu, 1004);
			}
		});

		carView = (ImageView)findViewById(R.id.run_horse);
		loadCarDrawables();
		gpsMessageView = (TextView)findViewById(R.id.gps_ment);

// 구글 맵에서 사용할 카메라 동작 및 설정 값 처리

		SupportMapFragment fm =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		fm.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {

				// Everything below waits for the map. Until then there is no location manager,
				// tariff or timer, and the timer task would fail on a null locationManager.
				TaxiMap.this.googleMap = googleMap;
				TaxiMap.this.googleMap.setMyLocationEnabled(true); //나의 위치 표시
				TaxiMap.this.googleMap.getUiSettings().setZoomControlsEnabled(true);

				criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);

				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, TaxiMap.this);

				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					LatLng initPoint = new LatLng(location.getLatitude(), location.getLongitude());
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(initPoint,17);
					TaxiMap.this.googleMap.moveCamera(update);
				}


				primaryOverlay = new com.lorsalin.taximeter.c.RouteOverlay(TaxiMap.this, null, true);
				secondaryOverlay = new com.lorsalin.taximeter.c.RouteOverlay(TaxiMap.this, null, false);
				markerOverlay = new com.lorsalin.taximeter.c.MapPinPainter(TaxiMap.this, TaxiMap.this.getResources().getDrawable(R.drawable.red_pin));

				TaxiMap.this.meterFare = 0;
				TaxiMap.this.distanceMeters = 0;

				TaxiMap.this.lastLocation = null;
				TaxiMap.this.lastRouteLocation = null;
				// Resetting here makes the timer's first usable fix start the trip.
				TaxiMap.this.waitingFirstFix = true;

				meterCode = TaxiMap.this.getIntent().getExtras().getString("code");
				// Overrides the night-mode value set in onCreate.
				extraCharge = TaxiMap.this.getIntent().getExtras().getInt("extra_charge");
				String base = TaxiMap.this.getIntent().getExtras().getString("base");
				String distance = TaxiMap.this.getIntent().getExtras().getString("distance");
				String time = TaxiMap.this.getIntent().getExtras().getString("time");
				meterType = TaxiMap.this.getIntent().getExtras().getString("type");

				// Only the "NO" type lets the button toggle the extra charge. Turning it on also
				// turns camera following on, and turning it off turns following off.
				if(meterType.equals("NO")){
					extraButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(nightMode == 0){
								if(extraCharge == 0){
									extraCharge=1;
									extraButton.setBackgroundResource(R.drawable.btn_extra_charge2);
									followCamera = true;
									applyExtraChargeState();
								}else{
									extraCharge=0;
									extraButton.setBackgroundResource(R.drawable.btn_extra_charge);
									followCamera=false;
									applyExtraChargeState();
								}
							}else{
								extraButton.setEnabled(false);
							}
							extraButton.setSelected(followCamera);
						}
					});
				}else{
					extraButton.setEnabled(false);
					extraButton.setClickable(false);
				}
				applyExtraChargeState();

				// base is "fare/distance", e.g. "3000/2000"; from distance only the first field is
				// used, and time is "seconds/increment". Missing fields or non-integers throw
				// here.
				parts = base.split("/");

				baseFare = Integer.parseInt(parts[0]);
				baseDistance = Integer.parseInt(parts[1]);

				parts = distance.split("/");

				distancePerUnit = Integer.parseInt(parts[0]);
				parts = time.split("/");
				timePerUnit = Integer.parseInt(parts[0]);
				fareIncrement = Integer.parseInt(parts[1]);
				// Computed before the timer starts, because every tick uses it for time charging.
				metersPerSecond = ((double)distancePerUnit / (double)timePerUnit);

				toDistanceView = (TextView)TaxiMap.this.findViewById(R.id.tv_to_distance);
				totalAmountView = (TextView)TaxiMap.this.findViewById(R.id.tv_total_amt);
				totalAmountAltView = (TextView)TaxiMap.this.findViewById(R.id.tv_total_amt);

				distanceValueView = (TextView)TaxiMap.this.findViewById(R.id.str_distance_value);
				moveTimeView = (TextView)TaxiMap.this.findViewById(R.id.str_movetime_value);

				toDistanceView.setText(distanceFormat.format(baseDistance));

				// Shows the base fare with the current multiplier before the first fix.
				String baseFareString = distanceFormat.format((int)(baseFare * fareMultiplier));
				totalAmountView.setText(baseFareString);

				elapsedTime = "00:00:00";

				timer = new Timer();
				// Starts immediately and runs every second on the timer's own thread, not the main
				// thread.
				timer.schedule(timerTask, 0, 1000);

				// A result of 0 means Play services are available; only then does the map take
				// this activity as its location source.
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				Log.i("SSSS", "OnResume: resultCode:" + resultCode + ", success: " + 0);

				if (resultCode == 0 && locationManager != null) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, TaxiMap.this);
					if(TaxiMap.this.googleMap != null)
						TaxiMap.this.googleMap.setLocationSource(TaxiMap.this);

				} else {
					GooglePlayServicesUtil.getErrorDialog(resultCode, TaxiMap.this, 1);
				}

			}
		});

	}


	private TimerTask timerTask = new TimerTask(){
		@SuppressLint("MissingPermission")
		@Override
		public void run(){
			Log.i("SSSS", "TimerTask run");
			// Read on every tick, so a changed accuracy setting applies from the next second; the
			// default limit is 50.
			gpsAccuracyLimit = Integer.parseInt(preferences.getString("gps_preferences", "50"));
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if(location == null)
				return;

			Log.i("HHHH", "TaxiMap myTask call : " +
					SystemClock.currentThreadTimeMillis() +
					" " + String.valueOf(location.getLatitude()) +
					"  " + String.valueOf(location.getLongitude()) +
					"  " + String.valueOf(location.getTime()) +
					"  " + String.valueOf(location.getAccuracy()) +
					"   " + location.getProvider());


			if(taxiDatabase == null){
				return;
			}


			// Waits until onLocationChanged has delivered a fix to the map.
			if(!hasLastLocation)
				return;

			if(waitingFirstFix){
				startTrip(location);

				saveTripStart();
				// Fetches the last fix again rather than reusing location, so the stored first
				// point can be newer than the one that started the trip.
				saveLocationRecord(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));


				handler.sendEmptyMessage(1);

				return;
			}else if(!(location.getAccuracy()>gpsAccuracyLimit) && (location.getTime() != lastLocation.getTime()) && (location.getProvider().equals("gps"))){
				// Message 2 toggles the warning, so it is sent only when the warning is visible,
				// which hides it.
				if(gpsMessageView.isShown()){
					handler.sendEmptyMessage(2);
				}

				if(lastLocation != null){
					routeStarted = true;
					double distanceChange = location.distanceTo(lastLocation);

					// Later fixes can have equal or earlier times; only a positive change is
					// charged.
					long timeChange = location.getTime() - lastLocation.getTime();

					if(timeChange > 0){
						// charge the larger of the distance travelled and the distance equivalent of the elapsed time
						double chargedDistance = (metersPerSecond * (double)(timeChange/1000))>distanceChange ? (metersPerSecond * (double)(timeChange/1000)) : distanceChange;

						// Adds one increment for each unit the charged distance crosses; landing
						// exactly on 0 also charges. E.g. remainingBase 10, charged 20: 10-20 <=
						// 0, fare rises, remainingBase becomes 10+142=152, then 152-20=132.
						while(remainingBase - chargedDistance<=0.0){
							meterFare += (int)(fareIncrement*fareMultiplier);
							remainingBase += distancePerUnit;
						}
						remainingBase -= chargedDistance;
						distanceMeters += (int)distanceChange;
						lastLocation = location;
						// The elapsed milliseconds are formatted as a GMT time of day, so 3725000
						// ms shows "01:01:05".
						Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
						calendar.setTimeInMillis(location.getTime() - startTime);
						synchronized(timeFormat) {
							timeFormat.setTimeZone(calendar.getTimeZone());
							elapsedTime = timeFormat.format(calendar.getTime());
						}
						handler.sendEmptyMessage(1);
					}

					// Points are stored when the fix is more than 10 m from the last stored point,
					// whether or not time advanced.
					double markDistance = lastMarkedLocation.distanceTo(location);
					if(markDistance>10.0){
						lastMarkedLocation = location;
						saveLocationRecord(lastMarkedLocation);
					}
				}
			}else{
				// Any rejected fix shows the warning if it is hidden.
				if(!gpsMessageView.isShown())
					handler.sendEmptyMessage(2);
				return;
			}
		}
	};

	@Override
	protected void onDestroy(){
		Log.i("HHHH", "TaxiMap onDestroy....");
		super.onDestroy();

		// The timer, map and location manager exist only once the map is ready.
		if(timer != null)
			timer.cancel();
		taxiDatabase.close();
		// Reverses the settings made in onCreate and onMapReady.
		application.recordStartTime();
		application.start(false);
		application.cancelTimeLimit();
		// Cancelling the task as well as the timer keeps it from running again.
		timerTask.cancel();
		if(googleMap != null)
			this.googleMap.setLocationSource(null);
		if(locationManager != null)
			locationManager.removeUpdates(this);

	}

	@Override
	public void onLocationChanged(Location location) {
		// Acts only while the map has a listener, which it gets after setLocationSource in
		// onMapReady.
		if (mapListener != null) {
			Log.i("SSSS", "onLocationChanged");
			mapListener.onLocationChanged(location);

			if ( followCamera ){
				LatLng initPoint = new LatLng(location.getLatitude(), location.getLongitude());CameraUpdate update = CameraUpdateFactory.newLatLngZoom(initPoint,17);
				googleMap.animateCamera(update);
			}
			double distance;

			// Distance is measured from the last stored point, but the segment is drawn from
			// lastRouteLocation, so drawing follows the timer's 10 m marks.
			if(hasLastLocation && lastMarkedLocation != null){
				distance = lastMarkedLocation.distanceTo(location);
			}else{
				distance = 0;
			}



			//distance filter.
			if(distance > 10 && routeStarted){

				routeOptions = new PolylineOptions();
				routeOptions.add(new LatLng(lastRouteLocation.getLatitude(), lastRouteLocation.getLongitude()));
				routeOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
				routeOptions.color(Color.BLUE);

				googleMap.addPolyline(routeOptions);

				lastRouteLocation = location;
			}
			// Setting this unblocks the timer task.
			hasLastLocation = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, 1, 0, R.string.menu_history);
		menu.add(0, 2, 0, R.string.menu_settings1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		Log.i("HHHH", "menu id : " +item.getItemId());
		Intent intent;
		switch(item.getItemId()){
			case 1:
				intent = new Intent();
				intent.setClass(this, TaxiHistoryList.class);
				// Both menu entries use request 1001, which onActivityResult does not handle, so
				// their results are ignored.
				startActivityForResult(intent, 1001);
				break;
			case 2:
				intent = new Intent();
				intent.setClass(this, SettingActivity.class);
				startActivityForResult(intent, 1001);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
		unregisterActionReceiver();
	}

	@Override
	public void onProviderDisabled(String name) {
		Log.i("HHHH", "GPS Provider name : " + name + " is disable.....");
	}

	@Override
	public void onProviderEnabled(String name) {
		// Hides the GPS warning if it is showing when a provider is enabled.
		if(gpsMessageView.isShown()){
			handler.sendEmptyMessage(2);
		}
		Log.i("HHHH", "GPS Provider name : " + name + " is disable.....");
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onResume() {
		registerActionReceiver();
		super.onResume();
	}

	@Override
	public void onStatusChanged(String name, int status, Bundle extras )  {
		switch(status) {
			case LocationProvider.AVAILABLE:
				String statusString = "Status Changed: Available";
				Log.v("HHHH", statusString);
				Toast.makeText(this, statusString, Toast.LENGTH_SHORT).show(); 
				break; 
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				statusString = "Status Changed: Temporarily Unavailable";
				Log.v("HHHH", statusString);
				Toast.makeText(this, statusString, Toast.LENGTH_SHORT).show(); 
				break; 
			case LocationProvider.OUT_OF_SERVICE:
				statusString = "Status Changed: Out of Service";
				Log.v("HHHH", statusString);
				Toast.makeText(this, statusString, Toast.LENGTH_SHORT).show(); 
		} 

	}

	/**
	 * Built on the main thread with the activity, so messages posted from the timer thread and the
	 * receiver are handled there and can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					distanceValueView.setText(distanceFormat.format(distanceMeters) + "m");
					moveTimeView.setText(elapsedTime);
					// Remaining metres to the next increment, truncated for display.
					toDistanceView.setText(distanceFormat.format((int)remainingBase));
					totalAmountView.setText(distanceFormat.format(meterFare));
					break;
				case 2:
					// toggles the GPS warning
					if(gpsMessageView.isShown()){
						gpsMessageView.setVisibility(View.GONE);
					}else{
						gpsMessageView.setVisibility(View.VISIBLE);
					}
					break;
				case 7:
					Log.i("HHHH", "handler test");
					carView.setImageDrawable(carDrawables[carIndex]);
					carView.invalidate();
					break;

				case 3:
					Toast.makeText(TaxiMap.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 5:
					// A nonzero arg2, as sent after a compared route is drawn, leaves the overlay
					// untouched.
					if(msg.arg2 == 0 ){
						secondaryOverlay.clear();
					}
					break;
				// Sent by the apply-extra broadcast; forces the extra charge on and locks the
				// button.
				case 9004:
					extraCharge = 1;
					extraButton.setEnabled(false);
					applyExtraChargeState();
					break;
				case 9005:
					extraCharge = 0;
					// The button is re-enabled even for meter types other than "NO", but
					// applyExtraChargeState then disables it again for them.
					extraButton.setEnabled(true);
					applyExtraChargeState();
					break;
			}
		}
	};
}
