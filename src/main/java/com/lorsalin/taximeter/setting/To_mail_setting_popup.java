/*
 * Shows a popup with a text box. OK stores the box's content as "to_mail_preferences" in the
 * default preferences and closes; Cancel closes without writing. The box is not filled from the
 * stored value.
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

public class To_mail_setting_popup extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0;
		getWindow().setAttributes(layoutParams);
		
		setContentView(R.layout.popup_to_mail_setting);
		
		final EditText inputBox = (EditText)findViewById(R.id.input_to_mail);
		Button ok_btn = (Button)findViewById(R.id.btn_to_mail_ok);
		Button cancel_btn = (Button)findViewById(R.id.btn_to_mail_cancel);
		
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				editor = preferences.edit();
				// Stored as typed; an empty box stores an empty string and replaces any earlier
				// address.
				String contentStr = inputBox.getText().toString();
				editor.putString("to_mail_preferences", contentStr);
				editor.commit();
				To_mail_setting_popup.this.finish();
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				To_mail_setting_popup.this.finish();
			}
		});
		
	}
}
