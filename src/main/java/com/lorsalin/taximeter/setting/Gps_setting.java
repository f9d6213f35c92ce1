/*
 * Offers five radio buttons for the value stored under "gps_preferences" (50, 100, 150, 200 or
 * 250, kept as strings) and checks the one that matches what is saved. On a tap the shared click
 * listener picks the string by view id, calls saveGpsRange and then finish(). Cancel closes
 * without writing.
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

public class Gps_setting extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Commits synchronously through a new editor, so the range is stored before finish() closes
	 * the screen.
	 */
	protected void saveGpsRange(String range){
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = preferences.edit();
		editor.putString("gps_preferences", range);
		editor.commit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // The amount of 0 keeps the screen behind the dialog at full brightness despite the dim
        // flag.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.setting_page_gps);

        RadioButton radio_gps_50 = (RadioButton) findViewById(R.id.radio_gps_50);
        RadioButton radio_gps_100 = (RadioButton) findViewById(R.id.radio_gps_100);
        RadioButton radio_gps_150 = (RadioButton) findViewById(R.id.radio_gps_150);
        RadioButton radio_gps_200 = (RadioButton) findViewById(R.id.radio_gps_200);
        RadioButton radio_gps_250 = (RadioButton) findViewById(R.id.radio_gps_250);
        Button cancelButton = (Button) findViewById(R.id.gps_setting_cancel);

        /*
        gps 값을 가져온다
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Writes the stored value to the debug log; reading does not change it.
        Log.d("realmadrid", "language : " + preferences.getString("gps_preferences", ""));

        // An unset key reads as "", which matches none of the five strings, so no button starts
        // checked.
        if (preferences.getString("gps_preferences", "").equals("50")) {
            radio_gps_50.setChecked(true);
        } else if (preferences.getString("gps_preferences", "").equals("100")) {
            radio_gps_100.setChecked(true);
        } else if (preferences.getString("gps_preferences", "").equals("150")) {
            radio_gps_150.setChecked(true);
        } else if (preferences.getString("gps_preferences", "").equals("200")) {
            radio_gps_200.setChecked(true);
        } else if (preferences.getString("gps_preferences", "").equals("250")) {
            radio_gps_250.setChecked(true);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a tap on radio_gps_150 stores "150" and then closes.
                if (v.getId() == R.id.radio_gps_50) {
                    saveGpsRange("50");
                } else if (v.getId() == R.id.radio_gps_100) {
                    saveGpsRange("100");
                } else if (v.getId() == R.id.radio_gps_150) {
                    saveGpsRange("150");
                } else if (v.getId() == R.id.radio_gps_200) {
                    saveGpsRange("200");
                } else if (v.getId() == R.id.radio_gps_250) {
                    saveGpsRange("250");
                } else if (v.getId() == R.id.gps_setting_cancel) {

                } else {
                    // Unknown ids return without closing; cancel skips the save but still reaches
                    // finish().
                    return;
                }
                finish();
            }
        };

        // Attached after the restore, so the programmatic setChecked above never runs the save.
        radio_gps_50.setOnClickListener(listener);
        radio_gps_100.setOnClickListener(listener);
        radio_gps_150.setOnClickListener(listener);
        radio_gps_200.setOnClickListener(listener);
        radio_gps_250.setOnClickListener(listener);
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
