/*
 * A popup that takes a lock password from a text box and saves it to the app's default shared
 * preferences. OK writes the text and closes; cancel closes without writing anything.
 */
package com.lorsalin.taximeter.popup;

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

public class Lock_setting_popup extends Activity {

	/**
	 * Assigned on the first OK click rather than in onCreate, so both fields stay null until then.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    /**** 팝업창 이외의 화면 포커스 없애기 ****/
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0f;
		getWindow().setAttributes(lpWindow);
    /**** 팝업창 이외의 화면 포커스 없애기 ****/

		setContentView(R.layout.popup_lock_setting);

		final EditText passwordBox = (EditText)findViewById(R.id.lock_input_password);

		Button okButton = (Button)findViewById(R.id.btn_lock_password_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stored in the default preferences under "lock_text_preferences", where the
				// readers look.
				preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				preferencesEditor = preferences.edit();

				// Length and content are not checked: an empty box stores the empty string and
				// replaces any earlier value.
				String password = passwordBox.getText().toString();

				preferencesEditor.putString("lock_text_preferences", password);
				// commit writes to storage before it returns, so the value is saved by the time
				// finish runs.
				preferencesEditor.commit();

				finish();
			}
		});

		Button cancelButton = (Button)findViewById(R.id.btn_lock_password_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
}
