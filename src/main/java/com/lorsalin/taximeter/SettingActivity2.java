/*
 * Shows a settings menu from R.layout.setting_layout in which five rows open the language, lock,
 * GPS, time-limit and SOS setting screens. One shared click listener maps the tapped row's id to
 * the screen to open and starts it without asking for a result. Back starts Finish_popup instead
 * of closing the menu. The SOS receiver is registered in onResume and removed in onPause.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsalin.taximeter.popup.Finish_popup;
import com.lorsalin.taximeter.setting.Gps_setting;
import com.lorsalin.taximeter.setting.Language_setting;
import com.lorsalin.taximeter.setting.Lock_setting;
import com.lorsalin.taximeter.setting.Sos_setting;
import com.lorsalin.taximeter.setting.Time_limit_setting;

public class SettingActivity2 extends Activity {
	
	/**
	 * The SOS action opens SosActivity over the menu, and "TESTALARM", the other registered
	 * action, closes it.
	 */
	private BroadcastReceiver sosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);
				startActivity(new Intent().setClass(SettingActivity2.this,SosActivity.class));
			}else{
				finish();
			}
		}
	};

	private void registerSosReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		
		// Delivery requires the sender to hold OWN_BROADCAST, and the null handler runs onReceive
		// on the main thread.
		this.registerReceiver(this.sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);				
	}
	private void unregisterSosReceiver(){
		this.unregisterReceiver(this.sosReceiver);	
	}

	
	@Override
	public void onBackPressed() {
		// Back leaves this menu open and starts Finish_popup.
		startActivity( new Intent( this , Finish_popup.class ));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		
		View.OnClickListener settingClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent intent;
				// Ids are checked in turn, and a view whose id matches none of the five returns
				// before any launch. Adding a row therefore needs both a branch here and a
				// listener below.
				if( v.getId() == R.id.language_setting )
				{
					intent = new Intent( SettingActivity2.this , Language_setting.class );
				}
				else if( v.getId() == R.id.lock_setting )
				{
					intent = new Intent( SettingActivity2.this , Lock_setting.class );
				}
				else if( v.getId() == R.id.gps_setting )
				{
					intent = new Intent( SettingActivity2.this , Gps_setting.class );
				}
				else if( v.getId() == R.id.time_limit_setting )
				{
					intent = new Intent( SettingActivity2.this , Time_limit_setting.class );
				}
				else if( v.getId() == R.id.sos_setting )
				{
					intent = new Intent( SettingActivity2.this , Sos_setting.class );
				}
				else
				{
					return;
				}
				// Uses plain startActivity, so the opened screen returns no result and
				// onActivityResult receives nothing from it.
				SettingActivity2.this.startActivity( intent );
			}
		};
		// Every row must exist in the layout, because a missing id makes findViewById return null
		// and the setOnClickListener call then throws.
		LinearLayout setting_language = (LinearLayout)findViewById( R.id.language_setting);

		setting_language.setOnClickListener(settingClickListener);

		LinearLayout setting_lock = (LinearLayout)findViewById( R.id.lock_setting);		
		setting_lock.setOnClickListener(settingClickListener);

		LinearLayout setting_gps = (LinearLayout)findViewById( R.id.gps_setting);		
		setting_gps.setOnClickListener(settingClickListener);		

		LinearLayout setting_time_limit = (LinearLayout)findViewById( R.id.time_limit_setting);		
		setting_time_limit.setOnClickListener(settingClickListener);	

		LinearLayout setting_sos = (LinearLayout)findViewById( R.id.sos_setting);		
		setting_sos.setOnClickListener(settingClickListener);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterSosReceiver();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.registerSosReceiver();		
	}
}
