/*
 * Popup with one text field. OK stores its text under "mail_lock_preferences" in the default
 * preferences and closes; Cancel closes without writing.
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

public class Lock_mail_setting_popup extends Activity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView. Dim-behind with amount 0 leaves the screen underneath
        // undimmed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.popup_lock_mail_setting);

        // Final so the OK listener can read it.
        final EditText password = (EditText) findViewById(R.id.input_mail_password);
        Button ok = (Button) findViewById(R.id.btn_mail_password_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched only when OK is tapped; until then both fields stay null.
                preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                editor = preferences.edit();

                // Taken as typed, with no check; an empty field stores "" and replaces any earlier
                // value.
                String input_mail_password = password.getText().toString(); //get mail password

                editor.putString("mail_lock_preferences", input_mail_password);
                // Synchronous commit, so the value is on disk before finish() closes the popup.
                editor.commit();

                finish();
            }
        });
        Button cancel = (Button) findViewById(R.id.btn_mail_password_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps whatever value was stored before.
                finish();
            }
        });
    }
}
