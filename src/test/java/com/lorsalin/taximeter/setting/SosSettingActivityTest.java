/*
 * Checks the SOS preference screens by clicking their ListView rows and dialogs as a user would,
 * then reading the default SharedPreferences. tap clicks a preference's row and returns the intent
 * that click started; set taps and then picks a list entry or types text and confirms, so the
 * preference's own change handling updates its summary. On the main screen the mail and SMS
 * summaries follow their stored flags only after a result comes back from a sub-screen, whatever
 * the result code.
 */
package com.lorsalin.taximeter.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SosSettingActivityTest {
    /**
     * The preference screens save here, so the test reads the stored strings and flags from it.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Taps the preference's row; returns what it started, or null. */
    private static Intent tap(PreferenceActivity a, String key) {
        // Rows are matched by identity with the Preference object; a key with no row clicks
        // nothing.
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == a.findPreference(key))
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next recorded start, so the same intent is never returned twice; null when the
        // tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the preference and then item index, or types text and presses OK, in its dialog. */
    private static Preference set(PreferenceActivity a, String key, Object choice) {
        tap(a, key);
        // Taken right after the tap, so it is the list or edit-text dialog that tap opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (choice instanceof Integer) {
            shadowOf(d).clickOnItem((Integer) choice);
        } else {
            ((EditTextPreference) a.findPreference(key)).getEditText().setText((String) choice);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up after idling so the caller sees the summary the change left behind.
        return a.findPreference(key);
    }

    private static String summary(PreferenceActivity a, String key) {
        // valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(a.findPreference(key).getSummary());
    }

    @Test
    public void showsDelayAndFrequencyOpensMailAndSmsAndRefreshesOnReturn() {
        SosSettingActivity a = Robolectric.buildActivity(SosSettingActivity.class).setup().get();
        // With nothing stored the summaries show the defaults: a 10 second delay, a 2 minute
        // frequency and mail off.
        assertEquals("10 seconds", summary(a, "sos_delay_time_preference"));
        assertEquals("2 minutes", summary(a, "sos_fequency_preference"));
        assertEquals("Off", summary(a, "sos_mail_preferences"));
        // Entry index 3 of the delay list shows 45 seconds and stores the seconds as the string
        // "45".
        assertEquals("45 seconds", set(a, "sos_delay_time_preference", 3).getSummary());
        // Index 4 of the frequency list shows 6 minutes and stores seconds, 6 × 60 = "360".
        assertEquals("6 minutes", set(a, "sos_fequency_preference", 4).getSummary());
        assertEquals("45", prefs.getString("sos_delay_time_preference", null));
        assertEquals("360", prefs.getString("sos_fequency_preference", null));

        Intent mail = tap(a, "sos_mail_preferences");
        assertEquals(MailSettingActivity.class.getName(), mail.getComponent().getClassName());
        Intent sms = tap(a, "sms_preference");
        assertEquals(SmsSettingActivity.class.getName(), sms.getComponent().getClassName());
        // Both flags are written straight to the file before any result arrives.
        prefs.edit().putBoolean("mail_preference", true).putBoolean("sos_sms_preference", true).commit();
        shadowOf(a).receiveResult(mail, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The mail result refreshed the mail summary, but the SMS one still shows Off although its
        // flag is already true.
        assertEquals("On", summary(a, "sos_mail_preferences"));
        assertEquals("Off", summary(a, "sms_preference"));
        // A cancelled result still refreshes, so the summary follows the stored flag, not the
        // result code.
        shadowOf(a).receiveResult(sms, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", summary(a, "sms_preference"));
    }

    @Test
    public void smtpPresetFillsHostPortSslAndTypedFieldsShow() {
        MailSettingActivity a = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
        set(a, "smtp_list_preferences", 1);
        assertEquals("Naver", summary(a, "smtp_list_preferences"));
        assertEquals("smtp.naver.com", summary(a, "host_name_preferences"));
        assertEquals("465", summary(a, "port_name_preferences"));
        assertEquals("smtp.naver.com", prefs.getString("host_name_preferences", null));
        assertEquals("465", prefs.getString("port_name_preferences", null));
        assertTrue(prefs.getBoolean("use_ssl_checkbox_preference", false));
        // Each key is the assertion message, so a failure names the field.
        for (String k : new String[] {"host_name_preferences", "port_name_preferences",
                "use_ssl_checkbox_preference"})
            assertFalse(k, a.findPreference(k).isEnabled());

        set(a, "smtp_list_preferences", 4);
        // Preset index 4 clears the host, both in the summary and the stored value, and unlocks
        // the fields for typing.
        assertEquals("", summary(a, "host_name_preferences"));
        assertEquals("", prefs.getString("host_name_preferences", null));
        assertTrue(a.findPreference("host_name_preferences").isEnabled());
        assertTrue(a.findPreference("use_ssl_checkbox_preference").isEnabled());

        assertEquals("me@mail.example", set(a, "my_mail_preferences", "me@mail.example").getSummary());
        assertEquals("me@mail.example", prefs.getString("my_mail_preferences", null));
    }

    @Test
    public void smsNumberShowsAsTyped() {
        SmsSettingActivity a = Robolectric.buildActivity(SmsSettingActivity.class).setup().get();
        // Tapping the check box row turns sos_sms_preference on before the number is typed.
        tap(a, "sos_sms_preference");
        // The number is shown exactly as typed, dashes kept.
        assertEquals("010-1234-5678", set(a, "sso_sms_num_preference", "010-1234-5678").getSummary());
        assertTrue(prefs.getBoolean("sos_sms_preference", false));
        assertEquals("010-1234-5678", prefs.getString("sso_sms_num_preference", null));
    }
}
