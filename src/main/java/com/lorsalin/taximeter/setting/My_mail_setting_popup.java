/*
 * Dialog-style activity that saves one typed address. OK stores it under my_mail_preferences, the
 * key MailSettingActivity's address field also uses, and then closes. Cancel closes without
 * writing.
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

public class My_mail_setting_popup extends Activity {
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; dimAmount 0 keeps
		// FLAG_DIM_BEHIND from darkening the screen behind.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0;
		getWindow().setAttributes(layoutParams);

		setContentView(R.layout.popup_my_mail_setting);

		// final so the click listener below can read the field's text when OK is pressed.
		final EditText editMyMail = (EditText) findViewById(R.id.input_my_mail);
		Button btnMyMailOk = (Button) findViewById(R.id.btn_my_mail_ok);
		btnMyMailOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address is saved in the default preferences under its key. An empty field is saved
				// as an empty string.
				preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				preferencesEditor = preferences.edit();
				String my_mail = editMyMail.getText().toString();
				// save value to preferences
				preferencesEditor.putString("my_mail_preferences", my_mail);
				// commit finishes the write before finish returns to the calling page.
				preferencesEditor.commit();
				finish();
			}
		});
		
		Button btnMyMailCancel = (Button) findViewById(R.id.btn_my_mail_cancel);
		btnMyMailCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves any earlier stored address unchanged.
				finish();
			}
		});
		
	}

}
