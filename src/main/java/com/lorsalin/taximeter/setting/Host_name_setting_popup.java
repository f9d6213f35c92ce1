/*
 * Small popup that stores whatever is typed in its text field under "host_name_preferences" in the
 * default preferences when OK is tapped, then closes. Cancel closes without writing.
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

public class Host_name_setting_popup extends Activity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the dim flag with amount 0 below leaves the screen
        // behind undimmed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.popup_host_name_setting);

        // Declared final so the anonymous OK listener can read it.
        final EditText host_name = (EditText) findViewById(R.id.input_host_name);
        Button ok = (Button) findViewById(R.id.btn_host_name_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are fetched on each tap rather than in onCreate, so both fields stay
                // unset until OK is pressed.
                preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                editor = preferences.edit();

                // Stored exactly as typed, with no trimming or check; an empty field writes ""
                // over any earlier host name.
                String input_host_name = host_name.getText().toString(); //get host name

                editor.putString("host_name_preferences", input_host_name);
                // commit() writes synchronously, so the value is saved before finish() runs.
                editor.commit();

                finish();
            }
        });
        Button cancel = (Button) findViewById(R.id.btn_host_name_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the previously stored host name untouched.
                finish();
            }
        });
    }
}
