/*
 * Dialog-style activity that stores the SOS SMS number under sso_sms_num_preference, the key
 * SmsSettingActivity shows as its summary. OK writes the text and closes, and Cancel closes
 * without writing. Sms_setting opens it from its number button.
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

public class Sms_number_setting_popup extends Activity {
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as window features must be; FLAG_DIM_BEHIND with
		// dimAmount 0 leaves the screen behind undimmed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0;
		getWindow().setAttributes(layoutParams);

		setContentView(R.layout.popup_sms_number_setting);

		// final so the OK listener can read it at click time.
		final EditText editSmsNum = (EditText) findViewById(R.id.input_sms_number);
		Button btnSmsNumOk = (Button) findViewById(R.id.btn_setting_sms_number_ok);
		btnSmsNumOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is saved in the default preferences under its key, exactly as typed. An
				// empty field is saved as an empty string.
				preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				preferencesEditor = preferences.edit();
				String smsNum = editSmsNum.getText().toString();
				// save value to preferences
				preferencesEditor.putString("sso_sms_num_preference", smsNum);
				// commit writes synchronously, so the number is stored before finish hands control
				// back.
				preferencesEditor.commit();
				
				finish();
			}
		});
		
		Button btnSmsNumCancel = (Button) findViewById(R.id.btn_setting_sms_number_cancel);
		btnSmsNumCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any number saved earlier stays as it was.
				finish();
			}
		});
		
	}
}
