/*
 * Settings page with one checkbox that turns SOS SMS on or off and a button that opens
 * Sms_number_setting_popup. The box's listener stores sos_sms_preference and recolors the button,
 * and it attaches the button's click handler when the box is on. The stored flag is read before
 * the listener is attached and applied after it.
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

public class Sms_setting extends Activity {
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page_sms);
		
		final CheckBox smsCheckBox = (CheckBox) findViewById(R.id.use_sms_check_box);
		final Button btnCallNumber = (Button) findViewById(R.id.sms_number_setting_button);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Read before the listener exists; gives false when the flag was never saved.
		boolean sosSmsPreference = preferences.getBoolean("sos_sms_preference", false);
		
		smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					// The flag lives in the default preferences, where SosActivity reads it.
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean("sos_sms_preference", true);
					preferencesEditor.commit();
					
					btnCallNumber.setEnabled(true);
					btnCallNumber.setTextColor(Color.parseColor("#151515"));
					View.OnClickListener btnPhoneNum = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Sms_setting.this, Sms_number_setting_popup.class);
							startActivity(intent);
						}
					};
					// Attached anew on each check, replacing the earlier handler.
					btnCallNumber.setOnClickListener(btnPhoneNum);
				} else {
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean("sos_sms_preference", false);
					preferencesEditor.commit();
					
					// The click handler from an earlier check stays, and disabling the button is
					// what stops it opening the popup.
					btnCallNumber.setEnabled(false);
					btnCallNumber.setTextColor(Color.parseColor("#dddddd"));
				}
			}
		});
		
		// The box is set after its listener is attached, so a box stored on runs it once and the
		// button gets its click handler.
		if(sosSmsPreference == true) {
			smsCheckBox.setChecked(true);
		}else if(sosSmsPreference == false) {
			// If the box already shows unchecked, this fires no listener, so the button keeps the
			// state the layout gives it.
			smsCheckBox.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		// Nothing is re-read here, so a number saved in the popup does not change this page.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
