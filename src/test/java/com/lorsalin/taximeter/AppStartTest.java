/*
 * Checks under Robolectric that the application object, once created, has written the defaults
 * from each of its preference files into the default shared preferences. It also checks that the
 * digital font asset loads and that the splash activity can be built through its full lifecycle.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;


import com.lorsalin.taximeter.popup.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsDefaultsFromEveryPreferenceFileAndSplashOpens() {
        TaxiMeterApplication app = (TaxiMeterApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each read uses a fallback opposite to the expected value: null for strings and true for
        // booleans. A missing key therefore fails the assertion instead of passing by chance.
        assertEquals("50", prefs.getString("gps_preferences", null));
        assertEquals("0", prefs.getString("time_limite_preferences", null));
        assertEquals(false, prefs.getBoolean("lock_checkbox_preferences", true));
        assertNotNull(prefs.getString("host_name_preferences", null));
        assertEquals(false, prefs.getBoolean("sos_sms_preference", true));
        assertEquals("10", prefs.getString("sos_delay_time_preference", null));
        assertNotNull(Typeface.createFromAsset(app.getAssets(), "fonts/DS-DIGI.TTF"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.getWindow().getDecorView());
    }
}
