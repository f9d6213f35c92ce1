/*
 * Lets the user pick Korean, English, Japanese or Chinese and stores the code "ko", "en", "ja" or
 * "zh" under "language_preferences". It then applies the code to the default Locale and to the
 * base context's resource configuration, starts Locale_change_popup and closes. onCreate checks
 * the radio button for the stored code, and one click listener handles all five views; cancel only
 * closes.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.popup.Locale_change_popup;

import java.util.Locale;

public class Language_setting extends Activity {
    /**
     * Reassigned on each language tap; set first in onCreate to restore the checked button.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup must precede setContentView. Dim-behind at amount 0 keeps the screen behind
        // undimmed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.setting_page_language);

        RadioButton radio_kor = (RadioButton) findViewById(R.id.radio_locale_kor);
        RadioButton radio_eng = (RadioButton) findViewById(R.id.radio_locale_eng);
        RadioButton radio_jpn = (RadioButton) findViewById(R.id.radio_locale_jpn);
        RadioButton radio_chn = (RadioButton) findViewById(R.id.radio_locale_chn);
        Button cancelButton = (Button) findViewById(R.id.language_setting_cancel);

        /*
        Language 값을 가져온다
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A missing key reads as "", and any code other than the four listed leaves every button
        // unchecked. setChecked does not fire the click listener, so restoring does not switch
        // language.
        if (preferences.getString("language_preferences", "").equals("ko")) {
            radio_kor.setChecked(true);
        } else if (preferences.getString("language_preferences", "").equals("en")) {
            radio_eng.setChecked(true);
        } else if (preferences.getString("language_preferences", "").equals("ja")) {
            radio_jpn.setChecked(true);
        } else if (preferences.getString("language_preferences", "").equals("zh")) {
            radio_chn.setChecked(true);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on every click but started only in the four language branches; cancel and
                // unknown ids discard it.
                Intent intent = new Intent(Language_setting.this, Locale_change_popup.class);
                // Each language branch runs the same steps in the same order: commit the code, set
                // the default Locale, put it into the resource configuration, push that with
                // updateConfiguration, then start the popup and finish. Because commit() is
                // synchronous, the code is stored before the next screen starts.
                if (v.getId() == R.id.radio_locale_kor) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putString("language_preferences", "ko");
                    editor.commit();

                    // Locale.setDefault changes what Locale.getDefault() returns in this process,
                    // which locale-aware formatting uses.
                    Locale koLocale = new Locale("ko");
                    // Local 객체 정의
                    Locale.setDefault(koLocale);
                    Configuration config = getBaseContext().getResources()
                            .getConfiguration();
                    config.locale = koLocale;
                    // updateConfiguration makes later resource lookups through this context use
                    // the new locale; views already on screen keep the text they were inflated
                    // with.
                    getBaseContext().getResources().updateConfiguration(config,
                            getApplicationContext().getResources()
                                    .getDisplayMetrics());

                    startActivity(intent);
                    // Finishing after startActivity closes this screen while the popup takes its
                    // place.
                    finish();
                } else if (v.getId() == R.id.radio_locale_eng) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putString("language_preferences", "en");
                    editor.commit();
                    // Reads the value back after the commit and logs it.
                    Log.d("after","after : " + preferences.getString("language_preferences", ""));
                    Locale engLocale = new Locale("en");
                    // Local 객체 정의
                    Locale.setDefault(engLocale);
                    Configuration config = getBaseContext().getResources()
                            .getConfiguration();
                    config.locale = engLocale;
                    // Same configuration update as the Korean branch, here with the English
                    // locale.
                    getBaseContext().getResources().updateConfiguration(config,
                            getApplicationContext().getResources()
                                    .getDisplayMetrics());
                    startActivity(intent);
                    finish();
                } else if (v.getId() == R.id.radio_locale_jpn) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putString("language_preferences", "ja");
                    editor.commit();
                    Locale jaLocale = new Locale("ja");
                    // Local 객체 정의
                    Locale.setDefault(jaLocale);
                    Configuration config = getBaseContext().getResources()
                            .getConfiguration();
                    config.locale = jaLocale;
                    // Same configuration update, here with the Japanese locale.
                    getBaseContext().getResources().updateConfiguration(config,
                            getApplicationContext().getResources()
                                    .getDisplayMetrics());
                    startActivity(intent);
                    finish();
                } else if (v.getId() == R.id.radio_locale_chn) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    editor = preferences.edit();
                    editor.putString("language_preferences", "zh");
                    editor.commit();

                    Locale zhLocale = new Locale("zh");
                    // Local 객체 정의
                    Locale.setDefault(zhLocale);
                    Configuration config = getBaseContext().getResources()
                            .getConfiguration();
                    config.locale = zhLocale;
                    // Same configuration update, here with the Chinese locale.
                    getBaseContext().getResources().updateConfiguration(config,
                            getApplicationContext().getResources()
                                    .getDisplayMetrics());
                    startActivity(intent);
                    finish();
                } else if (v.getId() == R.id.language_setting_cancel) {
                    // Cancel closes without writing and without starting the popup.
                    finish();
                } else {
                    // Any other id returns and leaves the screen open.
                    return;
                }
            }
        };


        // Attached after the restore, so checking the stored button cannot trigger a change.
        radio_kor.setOnClickListener(listener);
        radio_eng.setOnClickListener(listener);
        radio_jpn.setOnClickListener(listener);
        radio_chn.setOnClickListener(listener);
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
