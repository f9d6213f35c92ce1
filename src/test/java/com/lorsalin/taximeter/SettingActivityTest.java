/*
 * Tests the preference-based settings screen, SettingActivity. It covers list summaries and stored
 * list choices, the language switch with its restart prompt, and rescheduling the time-limit alarm
 * while the meter runs. It also covers info pages chosen by locale, the contact mail, the SOS and
 * lock sub-screens whose On/Off summaries are refreshed on return, and clearing the terms flag.
 * The helpers tap a preference's row in the list view and pick dialog items, idling the main
 * looper after each step. The default locale is captured when the test object is created and
 * restored after every test, because several tests change it.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lorsalin.taximeter.setting.LockSettingActivity;
import com.lorsalin.taximeter.setting.SosSettingActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Locale saved = Locale.getDefault();
    private SettingActivity act;
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private SettingActivity open() {
        return act = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks the row of the preference with this key, as a tap on the list does. */
    private Intent click(String key) {
        ListView list = act.getListView();
        // Rows are matched by identity with findPreference. If no row matches, nothing is clicked,
        // and the method returns whatever activity was started before, or null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == act.findPreference(key))
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    private void choose(String key, int index) {
        click(key);
        // Picks the nth entry of the list dialog that the preference opened. Index 2 gives 150 m
        // for GPS and Japanese for language.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsShowSummariesAndLanguageChangeAppliesLocaleAndAsksForRestart() {
        open();
        // Summaries show the entry labels rather than the stored values, so "50" appears as "50
        // m".
        assertEquals("English", act.findPreference("language_preferences").getSummary());
        assertEquals("50 m", act.findPreference("gps_preferences").getSummary());
        assertEquals("No limit", act.findPreference("time_limite_preferences").getSummary());

        choose("gps_preferences", 2);
        assertEquals("150 m", act.findPreference("gps_preferences").getSummary());
        assertEquals("150", prefs.getString("gps_preferences", null));

        choose("language_preferences", 2);
        assertEquals("日本語", act.findPreference("language_preferences").getSummary());
        // The choice changes both the JVM default locale and the activity's resource
        // configuration, and stores the code "ja".
        assertEquals("ja", Locale.getDefault().getLanguage());
        assertEquals("ja", act.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ja", prefs.getString("language_preferences", null));
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart.isShowing());
        // Confirming the restart prompt finishes the settings screen.
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void timeLimitChangeWhileMeterRunsReschedulesAlarm() {
        TaxiMeterApplication app = (TaxiMeterApplication) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        open();
        choose("time_limite_preferences", 1);
        // While the meter is not running, changing the limit schedules no alarm.
        assertTrue("meter not running: no alarm", alarms.getScheduledAlarms().isEmpty());

        app.start(true);
        long before = System.currentTimeMillis();
        choose("time_limite_preferences", 2);
        assertEquals("2 hours", act.findPreference("time_limite_preferences").getSummary());
        assertEquals("7200", prefs.getString("time_limite_preferences", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Index 2 stores "7200" seconds. The alarm must fall between before + 7,200,000 ms and
        // before + 7,201,000 ms, which is two hours after the change with one second allowed for
        // the test's own run time.
        assertTrue(alarm.getTriggerAtMs() - before >= 7200_000L
                && alarm.getTriggerAtMs() - before < 7201_000L);
        assertEquals("TESTALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
        app.start(false);
    }

    @Test
    public void infoPagesFollowLocaleContactMailsSupport() throws Exception {
        // Each pair is a locale and the file suffix it selects. Korean uses the bare name, such as
        // guide.html.
        String[][] pages = {{"en", "-en"}, {"ja", "-ja"}, {"zh", "-zh"}, {"ko", ""}};
        for (String[] p : pages) {
            Locale.setDefault(new Locale(p[0]));
            open();
            for (String[] kp : new String[][] {{"help_preferences", "guide"},
                    {"about_preferences", "index"}, {"thanks_preferences", "thanksto"}}) {
                Intent page = click(kp[0]);
                assertEquals(HtmlPageView.class.getName(), page.getComponent().getClassName());
                String file = kp[1] + p[1] + ".html";
                assertEquals("file:///android_asset/" + file, page.getStringExtra("url"));
                // Opening the asset proves the chosen file exists; a missing one throws and fails
                // the test.
                act.getAssets().open(file).close();
            }
        }
        // This runs with the locale still set to Korean from the last loop pass.
        Intent mail = click("contact_preferences");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@mail.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void sosAndLockOpenTheirScreensAndSummariesFollowOnReturnTermsClearsFlag() {
        open();
        assertEquals("Off", act.findPreference("lock_preferences").getSummary());
        Intent sos = click("sos_setting_preferences");
        assertEquals(SosSettingActivity.class.getName(), sos.getComponent().getClassName());
        Intent lock = click("lock_preferences");
        assertEquals(LockSettingActivity.class.getName(), lock.getComponent().getClassName());

        // The preferences are changed behind the open screen. The summaries that follow therefore
        // show they are re-read when a result arrives, not only when the screen opens.
        prefs.edit().putBoolean("lock_checkbox_preferences", true)
                .putBoolean("sos_shaking_preference", true).commit();
        shadowOf(act).receiveResult(lock, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", act.findPreference("lock_preferences").getSummary());
        // The lock result refreshes only the lock summary; the SOS summary stays Off until its own
        // result arrives.
        assertEquals("Off", act.findPreference("sos_setting_preferences").getSummary());
        shadowOf(act).receiveResult(sos, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", act.findPreference("sos_setting_preferences").getSummary());

        prefs.edit().putBoolean("terms_and_conditions", true).commit();
        click("terms_and_conditions");
        // Tapping terms clears the stored consent and finishes the settings screen.
        assertFalse(prefs.getBoolean("terms_and_conditions", true));
        assertTrue(act.isFinishing());
    }

    @Test
    public void lockScreenCanBePausedAndResumedAgain() {
        // Passes as long as the pause, resume and pause cycle throws nothing.
        Robolectric.buildActivity(LockSettingActivity.class).setup().pause().resume().pause();
    }
}
