/*
 * Dialog-style activity that stores a typed port under port_name_preferences, the key
 * MailSettingActivity also overwrites when a server is picked from its list. OK writes and closes;
 * Cancel closes with nothing stored.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorsalin.taximeter.R;

public class Port_name_setting_popup extends Activity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, and the dim flag with amount 0
		// gives no visible dimming.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0;
		getWindow().setAttributes(layoutParams);

		setContentView(R.layout.popup_port_name_setting);
		
		final EditText editPortName = (EditText) findViewById(R.id.input_port_name);
		Button btnPortNameOk = (Button) findViewById(R.id.btn_port_name_ok);
		btnPortNameOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				preferencesEditor = preferences.edit();
				// The port is kept as a string exactly as typed, with no number check; an empty
				// field is stored as an empty string.
				String portName = editPortName.getText().toString();
				// save value to preferences
				preferencesEditor.putString("port_name_preferences", portName);
				preferencesEditor.commit();
				// commit has already written the value, so the caller sees it once this closes.
				finish();
			}
		});
		
		Button btnPortNameCancel = (Button) findViewById(R.id.btn_port_name_cancel);
		btnPortNameCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
