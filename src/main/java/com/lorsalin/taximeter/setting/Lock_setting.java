/*
 * Keeps a checkbox, its saved boolean "lock_checkbox_preferences" and a button in step. Every
 * change of the box writes the new state, enables or disables the button and recolors its text.
 * While the box is checked, the button opens Lock_setting_popup.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.popup.Lock_setting_popup;

public class Lock_setting extends Activity {
    /**
     * Reassigned inside the change listener on every toggle.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page_lock);

        final CheckBox checkbox = (CheckBox) findViewById(R.id.lock_setting_check_box);
        final Button lock_setting_button = (Button) findViewById(R.id.lock_setting_button);

        // Read once here to restore the box; the listener fetches the preferences again on each
        // change.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Runs only when the checked state actually changes, whether by a tap or by
                // setChecked below.
                if (isChecked) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putBoolean("lock_checkbox_preferences", true);
                    editor.commit();
                    lock_setting_button.setEnabled(true);
                    // A dark text color marks the enabled state and a light one the disabled
                    // state.
                    lock_setting_button.setTextColor(Color.parseColor("#151515"));
                    // Each check sets a new click listener, replacing the earlier one.
                    lock_setting_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Lock_setting.this, Lock_setting_popup.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putBoolean("lock_checkbox_preferences", false);
                    editor.commit();
                    // A disabled button gets no clicks, so the listener from an earlier check
                    // stays set but cannot fire.
                    lock_setting_button.setEnabled(false);
                    lock_setting_button.setTextColor(Color.parseColor("#dddddd"));
                }
            }
        });

        // The stored state is restored after the change listener is attached, so a box stored on
        // runs it once and the button gets its click listener.
        if (preferences.getBoolean("lock_checkbox_preferences", false)) {
            checkbox.setChecked(true);
        } else if (preferences.getBoolean("lock_checkbox_preferences", false) == false) {
            checkbox.setChecked(false);
        }
    }

    /**
     * Both lifecycle overrides only call through to Activity.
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
