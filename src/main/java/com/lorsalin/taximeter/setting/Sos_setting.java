/*
 * Lets the user turn the SOS shake option on or off and, while it is on, opens separate screens
 * for delay time, frequency, mail and SMS. The stored boolean "sos_shaking_preference" in the
 * default preferences sets the enabled state and text colour of the four buttons at start. The
 * checkbox listener writes that boolean and repeats the same enabling. Click handlers for the
 * buttons are set only inside the listener's checked branch.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsalin.taximeter.R;

public class Sos_setting extends Activity{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_page_sos);
		
		CheckBox checkboxSOS = (CheckBox)findViewById(R.id.sos_setting_check_box);
		final Button delayTimeBtn = (Button)findViewById(R.id.sos_delay_time);
		final Button frequencyBtn = (Button)findViewById(R.id.sos_frequency);
		final Button mailBtn = (Button)findViewById(R.id.sos_mail);
		final Button smsBtn = (Button)findViewById(R.id.sos_sms);
		
		// Stored in the default preferences under "sos_shaking_preference".
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
	
		// The else-if test is the negation of this one, so exactly one branch runs.
		if(preferences.getBoolean("sos_shaking_preference",false)){
			delayTimeBtn.setEnabled(true);
			delayTimeBtn.setTextColor(Color.parseColor("#151515"));
			frequencyBtn.setEnabled(true);
			frequencyBtn.setTextColor(Color.parseColor("#151515"));
			mailBtn.setEnabled(true);
			mailBtn.setTextColor(Color.parseColor("#151515"));
			smsBtn.setEnabled(true);
			smsBtn.setTextColor(Color.parseColor("#151515"));
		}else if(!preferences.getBoolean("sos_shaking_preference",false)){
			// Unchecking the box here, before any listener is attached, keeps the stored off state
			// from being written again.
			checkboxSOS.setChecked(false);
			delayTimeBtn.setEnabled(false);
			delayTimeBtn.setTextColor(Color.parseColor("#aaaaaa"));
			frequencyBtn.setEnabled(false);
			frequencyBtn.setTextColor(Color.parseColor("#aaaaaa"));
			mailBtn.setEnabled(false);
			mailBtn.setTextColor(Color.parseColor("#aaaaaa"));
			smsBtn.setEnabled(false);
			smsBtn.setTextColor(Color.parseColor("#aaaaaa"));
		}
		
		// The box is checked after the listener is set (below), so a box stored on runs it once
		// and the buttons get their click handlers.
		checkboxSOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the boolean synchronously before the buttons change, so reopening
				// the screen right away reads the new state.
				if(isChecked){
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
					editor = preferences.edit();
					editor.putBoolean("sos_shaking_preference", true);
					editor.commit();
					
					delayTimeBtn.setEnabled(true);
					delayTimeBtn.setTextColor(Color.parseColor("#151515"));
					frequencyBtn.setEnabled(true);
					frequencyBtn.setTextColor(Color.parseColor("#151515"));
					mailBtn.setEnabled(true);
					mailBtn.setTextColor(Color.parseColor("#151515"));
					smsBtn.setEnabled(true);
					smsBtn.setTextColor(Color.parseColor("#151515"));
					
					
					// A new listener is made on each check and replaces the one on the buttons.
					// One instance serves all four buttons and branches on the view id; ids it
					// doesn't know start no activity.
					View.OnClickListener clickListener=new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = null;
							if(v.getId()==R.id.sos_delay_time){
								intent = new Intent(Sos_setting.this,Delay_time_setting.class);
							}else if(v.getId()==R.id.sos_frequency){
								intent = new Intent(Sos_setting.this,Frequency_setting.class);
							}else if(v.getId()==R.id.sos_mail){
								intent = new Intent(Sos_setting.this,Mail_setting.class);
							}else if(v.getId()==R.id.sos_sms){
								intent = new Intent(Sos_setting.this,Sms_setting.class);
							}else if(v.getId()==R.id.gps_setting_cancel){
								Sos_setting.this.finish();
								return;
							}else{
								return;
							}
							Sos_setting.this.startActivity(intent);
						}
					};
					delayTimeBtn.setOnClickListener(clickListener);
					frequencyBtn.setOnClickListener(clickListener);
					mailBtn.setOnClickListener(clickListener);
					smsBtn.setOnClickListener(clickListener);
				}else{
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
					editor = preferences.edit();
					editor.putBoolean("sos_shaking_preference", false);
					editor.commit();
					
					delayTimeBtn.setEnabled(false);
					delayTimeBtn.setTextColor(Color.parseColor("#aaaaaa"));
					frequencyBtn.setEnabled(false);
					frequencyBtn.setTextColor(Color.parseColor("#aaaaaa"));
					mailBtn.setEnabled(false);
					mailBtn.setTextColor(Color.parseColor("#aaaaaa"));
					smsBtn.setEnabled(false);
					smsBtn.setTextColor(Color.parseColor("#aaaaaa"));
				}
				
			}
		});
		checkboxSOS.setChecked(preferences.getBoolean("sos_shaking_preference",false));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

}
