/*
 * Shows the saved SOS delay as a checked radio button, then saves a new choice and closes on a
 * single tap. onCreate reads the default preferences once to mark the current option. One shared
 * click listener maps each button id to its string, calls saveDelayTime and then finish(). Cancel
 * closes without writing, so the old value stays.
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

/**
 * Dialog-style screen for picking the SOS delay from 10, 20, 30, 45 or 60. The choice is stored as
 * a string under the key "sos_delay_time_preference", in the default preferences.
 */
public class Delay_time_setting extends Activity {
	/**
	 * Reassigned on every save and in onCreate; always the default preferences of the app's
	 * package.
	 */
	private SharedPreferences preferences;
	/**
	 * Each save opens a fresh editor here, so no pending edit carries over between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Writes synchronously with commit(), so the value is on disk before finish() closes the
	 * screen.
	 */
	protected void saveDelayTime(String delay){
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = preferences.edit();
		editor.putString("sos_delay_time_preference", delay);
		editor.commit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dim-behind is turned on but with amount 0, so the screen under this dialog is not
        // darkened.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.setting_page_delay_time);
        RadioButton radio_sec_10 = (RadioButton) findViewById(R.id.sec_10);
        RadioButton radio_sec_20 = (RadioButton) findViewById(R.id.sec_20);
        RadioButton radio_sec_30 = (RadioButton) findViewById(R.id.sec_30);
        RadioButton radio_sec_45 = (RadioButton) findViewById(R.id.sec_45);
        RadioButton radio_sec_60 = (RadioButton) findViewById(R.id.sec_60);
        Button cancelButton = (Button) findViewById(R.id.delay_time_setting_cancel);

        /*
       delay_time 값을 가져온다
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Log.d("realmadrid", "delay_time : " + preferences.getString("sos_delay_time_preference", ""));

        // Each branch reads the key again. A missing key gives "", and that or any value other
        // than the five listed leaves every button unchecked. setChecked here does not fire the
        // click listener, which is attached only below, so restoring never saves or closes.
        if (preferences.getString("sos_delay_time_preference", "").equals("10")) {
            radio_sec_10.setChecked(true);
        } else if (preferences.getString("sos_delay_time_preference", "").equals("20")) {
            radio_sec_20.setChecked(true);
        } else if (preferences.getString("sos_delay_time_preference", "").equals("30")) {
            radio_sec_30.setChecked(true);
        } else if (preferences.getString("sos_delay_time_preference", "").equals("45")) {
            radio_sec_45.setChecked(true);
        } else if (preferences.getString("sos_delay_time_preference", "").equals("60")) {
            radio_sec_60.setChecked(true);
        }

        // One listener serves all six views and tells them apart by id; a tap on sec_45, for
        // example, saves "45" and then reaches finish().
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.sec_10) {
                    saveDelayTime("10");
                } else if (v.getId() == R.id.sec_20) {
                    saveDelayTime("20");
                } else if (v.getId() == R.id.sec_30) {
                    saveDelayTime("30");
                } else if (v.getId() == R.id.sec_45) {
                    saveDelayTime("45");
                } else if (v.getId() == R.id.sec_60) {
                    saveDelayTime("60");
                } else if (v.getId() == R.id.delay_time_setting_cancel) {

                } else {
                    // Any other id leaves without finish(), so the screen stays open. Cancel falls
                    // through its empty branch to finish() with nothing written.
                    return;
                }
                // Shared exit, reached after a save or on cancel.
                finish();
            }
        };

        // These are click listeners, not checked-change listeners, so tapping the option that is
        // already checked still saves it again and closes.
        radio_sec_10.setOnClickListener(listener);
        radio_sec_20.setOnClickListener(listener);
        radio_sec_30.setOnClickListener(listener);
        radio_sec_45.setOnClickListener(listener);
        radio_sec_60.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * onPause and onResume only call through to Activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
