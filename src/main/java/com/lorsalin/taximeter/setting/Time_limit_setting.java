/*
 * Shows a popup that lets the user pick one of five time-limit values or cancel. onCreate checks
 * the radio button whose value equals the stored "time_limite_preferences" string. Any click on a
 * radio button saves its value through saveTimeLimit and closes the popup, while cancel closes
 * without saving.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorsalin.taximeter.R;

public class Time_limit_setting extends Activity{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * This writes the same key that onCreate and the meter read. The stored values "0", "3600",
	 * "7200", "10800" and "14400" must match the strings compared there.
	 */
	protected void saveTimeLimit(String timeLimit) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		this.editor = preferences.edit();
		this.editor.putString("time_limite_preferences", timeLimit);
		this.editor.commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// With dimAmount 0, the dim flag leaves the content behind the popup undarkened.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0;
		getWindow().setAttributes(layoutParams);
		
		
		setContentView(R.layout.setting_page_timelimit);
		
		RadioButton limit_0=(RadioButton)findViewById(R.id.radio_time_nolimit);
		RadioButton limit_1=(RadioButton)findViewById(R.id.radio_time_limit1);
		RadioButton limit_2=(RadioButton)findViewById(R.id.radio_time_limit2);
		RadioButton limit_3=(RadioButton)findViewById(R.id.radio_time_limit3);
		RadioButton limit_4=(RadioButton)findViewById(R.id.radio_time_limit4);
		
		Button cancel=(Button)findViewById(R.id.timelimit_setting_cancel);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
		
		// A missing key reads as "", and any value outside the five leaves every button unchecked.
		// Example: a stored "7200" checks limit_2.
		if(preferences.getString("time_limite_preferences", "").equals("0")){
			limit_0.setChecked(true);
		}else if(preferences.getString("time_limite_preferences", "").equals("3600")){
			limit_1.setChecked(true);
		}else if(preferences.getString("time_limite_preferences", "").equals("7200")){
			limit_2.setChecked(true);
		}else if(preferences.getString("time_limite_preferences", "").equals("10800")){
			limit_3.setChecked(true);
		}else if(preferences.getString("time_limite_preferences", "").equals("14400")){
			limit_4.setChecked(true);
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: tapping radio_time_limit2 stores "7200", which onCreate maps back to
				// limit_2 the next time.
				if(v.getId()==R.id.radio_time_nolimit){
					saveTimeLimit("0");
				}else if(v.getId()==R.id.radio_time_limit1){
					saveTimeLimit("3600");
				}else if(v.getId()==R.id.radio_time_limit2){
					saveTimeLimit("7200");
				}else if(v.getId()==R.id.radio_time_limit3){
					saveTimeLimit("10800");
				}else if(v.getId()==R.id.radio_time_limit4){
					saveTimeLimit("14400");
				}else if(v.getId()==R.id.timelimit_setting_cancel){
				}else{
					return;
				}
				// Reached by every radio button after its save and by cancel with nothing saved;
				// other ids have already returned.
				Time_limit_setting.this.finish();
			}
		};
		
		limit_0.setOnClickListener(clickListener);
		limit_1.setOnClickListener(clickListener);
		limit_2.setOnClickListener(clickListener);
		limit_3.setOnClickListener(clickListener);
		limit_4.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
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
