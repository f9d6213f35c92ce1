/*
 * Offers five radio buttons whose ids name 2 to 6 minutes, checks the one that matches the stored
 * value, and on a tap stores that choice under "sos_fequency_preference" in the default
 * preferences, then closes. The stored string is the minute count times 60, so every_4min writes
 * "240". Cancel closes without writing.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorsalin.taximeter.R;

public class Frequency_setting extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Opens a fresh editor on each call and commits synchronously, so the value is written before
	 * the caller's finish() runs.
	 */
	protected void saveFrequency(String frequency){
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = preferences.edit();
		editor.putString("sos_fequency_preference", frequency);
		editor.commit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dim-behind at amount 0 leaves the content behind this window undimmed.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.setting_page_frequency);
        
        RadioButton radio_2min = (RadioButton) findViewById(R.id.every_2min);
        RadioButton radio_3min = (RadioButton) findViewById(R.id.every_3min);
        RadioButton radio_4min = (RadioButton) findViewById(R.id.every_4min);
        RadioButton radio_5min = (RadioButton) findViewById(R.id.every_5min);
        RadioButton radio_6min = (RadioButton) findViewById(R.id.every_6min);
        Button cancelButton = (Button) findViewById(R.id.frequency_setting_cancel);

        /*
       fequency 값을 가져온다
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Log.d("realmadrid", "frequency_time : " + preferences.getString("sos_fequency_preference", ""));

        // Only the exact strings "120" to "360", in steps of 60, check a button. A missing key
        // reads as "" and leaves all five unchecked, and so does any other stored value.
        if (preferences.getString("sos_fequency_preference", "").equals("120")) {
            radio_2min.setChecked(true);
        } else if (preferences.getString("sos_fequency_preference", "").equals("180")) {
            radio_3min.setChecked(true);
        } else if (preferences.getString("sos_fequency_preference", "").equals("240")) {
            radio_4min.setChecked(true);
        } else if (preferences.getString("sos_fequency_preference", "").equals("300")) {
            radio_5min.setChecked(true);
        } else if (preferences.getString("sos_fequency_preference", "").equals("360")) {
            radio_6min.setChecked(true);
        }

        // Maps the tapped id to its value, for example every_5min gives 5 × 60 = 300, saves it and
        // falls through to finish().
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.every_2min) {
                    saveFrequency("120");
                } else if (v.getId() == R.id.every_3min) {
                    saveFrequency("180");
                } else if (v.getId() == R.id.every_4min) {
                    saveFrequency("240");
                } else if (v.getId() == R.id.every_5min) {
                    saveFrequency("300");
                } else if (v.getId() == R.id.every_6min) {
                    saveFrequency("360");
                } else if (v.getId() == R.id.frequency_setting_cancel) {

                } else {
                    // Ids not handled here return early and keep the screen open; cancel reaches
                    // finish() with nothing saved.
                    return;
                }
                finish();
            }
        };
        // Listeners are attached after the restore above, so checking the stored option cannot
        // trigger a save.
        radio_2min.setOnClickListener(listener);
        radio_3min.setOnClickListener(listener);
        radio_4min.setOnClickListener(listener);
        radio_5min.setOnClickListener(listener);
        radio_6min.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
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
