/*
 * Tests the second settings tab, SettingActivity2, and the standalone screens it opens. It checks
 * that each row opens its screen and that radio screens show and store values under the keys the
 * rest of the app reads. It also checks that the language screen applies the locale and opens a
 * restart popup, and that the lock, SOS, SMS and mail screens enable their rows and store what
 * their popups take in. The helpers click a view, idle the main looper and return the activity
 * started; type builds that activity from its intent, fills a field and presses OK. The default
 * locale is restored after each test.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorsalin.taximeter.popup.Locale_change_popup;
import com.lorsalin.taximeter.popup.Lock_setting_popup;
import com.lorsalin.taximeter.setting.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    private final Locale saved = Locale.getDefault();
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Clicks the view; returns the activity it started, or null. */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /** Opens the popup that intent starts, types text and presses OK. */
    @SuppressWarnings("unchecked")
    private static void type(Intent started, int edit, String text, int ok) throws Exception {
        // The popup class is loaded by name from the intent's component, so one helper serves
        // every popup. The cast is needed because Class.forName returns Class<?>.
        Activity p = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        ((EditText) p.findViewById(edit)).setText(text);
        click(p, ok);
        // Every popup is expected to finish itself once OK is pressed.
        assertTrue(p.isFinishing());
    }

    /** A radio screen shows the stored value checked, stores the clicked one and closes. */
    private void radio(Class<? extends Activity> c, int stored, int chosen, String key, String value) {
        Activity a = open(c);
        // The screen's simple name is used as the failure message, so a failing case names its
        // screen.
        assertTrue(c.getSimpleName(), ((CompoundButton) a.findViewById(stored)).isChecked());
        click(a, chosen);
        assertEquals(value, prefs.getString(key, null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity2 tab = open(SettingActivity2.class);
        assertStarted(Language_setting.class, click(tab, R.id.language_setting));
        assertStarted(Lock_setting.class, click(tab, R.id.lock_setting));
        assertStarted(Gps_setting.class, click(tab, R.id.gps_setting));
        assertStarted(Time_limit_setting.class, click(tab, R.id.time_limit_setting));
        assertStarted(Sos_setting.class, click(tab, R.id.sos_setting));
    }

    @Test
    public void choiceScreensShowStoredValueAndStoreTheNewOneUnderTheReadersKeys() {
        // The stored values are strings: 200 for 200 m, 10800 seconds (3 hours) for limit3, 30
        // seconds of delay, and 360 seconds (6 minutes) for every_6min. The frequency key is
        // spelled "sos_fequency_preference" exactly as the readers use it.
        radio(Gps_setting.class, R.id.radio_gps_50, R.id.radio_gps_200, "gps_preferences", "200");
        radio(Time_limit_setting.class, R.id.radio_time_nolimit, R.id.radio_time_limit3,
                "time_limite_preferences", "10800");
        radio(Delay_time_setting.class, R.id.sec_10, R.id.sec_30, "sos_delay_time_preference", "30");
        radio(Frequency_setting.class, R.id.every_2min, R.id.every_6min, "sos_fequency_preference", "360");
    }

    @Test
    public void languageStoresCodeAppliesLocaleAndOpensRestartPopup() {
        Language_setting a = open(Language_setting.class);
        // With no language stored, English is checked.
        assertTrue(((CompoundButton) a.findViewById(R.id.radio_locale_eng)).isChecked());
        assertStarted(Locale_change_popup.class, click(a, R.id.radio_locale_jpn));
        assertEquals("ja", prefs.getString("language_preferences", null));
        assertEquals("ja", Locale.getDefault().getLanguage());
        // The locale is checked on the base context's resources, where the screen applied it.
        assertEquals("ja", a.getBaseContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void lockEnablesItsPasswordPopup() throws Exception {
        Lock_setting a = open(Lock_setting.class);
        assertFalse(((CompoundButton) a.findViewById(R.id.lock_setting_check_box)).isChecked());
        // Ticking the box stores the lock flag.
        click(a, R.id.lock_setting_check_box);
        assertTrue(prefs.getBoolean("lock_checkbox_preferences", false));
        Intent popup = click(a, R.id.lock_setting_button);
        assertStarted(Lock_setting_popup.class, popup);
        type(popup, R.id.lock_input_password, "4321", R.id.btn_lock_password_ok);
        // The password is stored exactly as typed under lock_text_preferences.
        assertEquals("4321", prefs.getString("lock_text_preferences", null));
        click(a, R.id.lock_setting_check_box);
        assertFalse(prefs.getBoolean("lock_checkbox_preferences", true));
        // Unticking clears the flag and disables the password button again.
        assertFalse(a.findViewById(R.id.lock_setting_button).isEnabled());
    }

    @Test
    public void reopenedScreensShowTheStoredStateWithWorkingButtonsAndRows() {
        // All flags are set before the screens open, so the buttons and rows must be enabled from
        // creation; each click below then has to start its screen.
        prefs.edit().putBoolean("sos_shaking_preference", true).putBoolean("sos_sms_preference", true)
                .putBoolean("lock_checkbox_preferences", true).putBoolean("mail_preference", true)
                .putBoolean("use_ssl_checkbox_preference", true).commit();
        assertStarted(Frequency_setting.class, click(open(Sos_setting.class), R.id.sos_frequency));
        assertStarted(Sms_number_setting_popup.class, click(open(Sms_setting.class), R.id.sms_number_setting_button));
        assertStarted(Lock_setting_popup.class, click(open(Lock_setting.class), R.id.lock_setting_button));
        Mail_setting mail = open(Mail_setting.class);
        assertTrue(((CompoundButton) mail.findViewById(R.id.use_mail_check_box)).isChecked());
        assertTrue(((CompoundButton) mail.findViewById(R.id.use_ssl_check_box)).isChecked());
        // With mail and SSL both ticked, the port row is enabled.
        assertTrue(mail.findViewById(R.id.port_name_area).isEnabled());
        assertStarted(Port_name_setting_popup.class, click(mail, R.id.port_name_area));
        assertStarted(To_mail_setting_popup.class, click(mail, R.id.to_mail_area));
    }

    @Test
    public void sosEnablesDelayFrequencyMailAndSmsWhichStoreWhatSosReads() throws Exception {
        Sos_setting sos = open(Sos_setting.class);
        // The mail row stays disabled until SOS is ticked.
        assertFalse(sos.findViewById(R.id.sos_mail).isEnabled());
        click(sos, R.id.sos_setting_check_box);
        assertTrue(prefs.getBoolean("sos_shaking_preference", false));
        assertStarted(Delay_time_setting.class, click(sos, R.id.sos_delay_time));
        assertStarted(Frequency_setting.class, click(sos, R.id.sos_frequency));
        assertStarted(Mail_setting.class, click(sos, R.id.sos_mail));
        assertStarted(Sms_setting.class, click(sos, R.id.sos_sms));

        Sms_setting sms = open(Sms_setting.class);
        click(sms, R.id.use_sms_check_box);
        assertTrue(prefs.getBoolean("sos_sms_preference", false));
        type(click(sms, R.id.sms_number_setting_button), R.id.input_sms_number, "0101234",
                R.id.btn_setting_sms_number_ok);
        // The number is stored under "sso_sms_num_preference", spelled exactly as the test
        // expects.
        assertEquals("0101234", prefs.getString("sso_sms_num_preference", null));

        Mail_setting mail = open(Mail_setting.class);
        click(mail, R.id.use_mail_check_box);
        assertTrue(prefs.getBoolean("mail_preference", false));
        // Only mail was ticked here; SSL shows as checked because of its stored default.
        assertTrue(((CompoundButton) mail.findViewById(R.id.use_ssl_check_box)).isChecked()); // stored default
        assertStarted(MailSettingActivity.class, click(mail, R.id.smtp_area));
        // Each row lists the area to tap, the popup's input field and its OK button, matched by
        // index to keys.
        int[][] rows = {{R.id.host_name_area, R.id.input_host_name, R.id.btn_host_name_ok},
                {R.id.port_name_area, R.id.input_port_name, R.id.btn_port_name_ok},
                {R.id.my_mail_area, R.id.input_my_mail, R.id.btn_my_mail_ok},
                {R.id.lock_mail_area, R.id.input_mail_password, R.id.btn_mail_password_ok},
                {R.id.to_mail_area, R.id.input_to_mail, R.id.btn_to_mail_ok}};
        String[] keys = {"host_name_preferences", "port_name_preferences", "my_mail_preferences",
                "mail_lock_preferences", "to_mail_preferences"};
        for (int i = 0; i < rows.length; i++) {
            // Each row gets a distinct value, "v0" to "v4", so a value stored under the wrong key
            // fails the check.
            type(click(mail, rows[i][0]), rows[i][1], "v" + i, rows[i][2]);
            assertEquals("v" + i, prefs.getString(keys[i], null));
        }
    }
}
