/*
 * Tests the shake-to-SOS path by passing accelerometer samples straight to the application's
 * onSensorChanged and counting the SOS broadcasts and vibration that follow. Two strong changes in
 * a row trigger one SOS, such as x going 0, 100, 0, and a calm sample between them cancels it.
 * After one SOS, further shakes stay silent until an SosActivity has been created and destroyed.
 * The last test sends the SOS broadcast to each screen and checks that each one starts
 * SosActivity.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.lorsalin.taximeter.setting.LockSettingActivity;
import com.lorsalin.taximeter.setting.MailSettingActivity;
import com.lorsalin.taximeter.setting.SmsSettingActivity;
import com.lorsalin.taximeter.setting.SosSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeSosTest {
    /**
     * The application object itself takes the sensor events, so the tests call it directly instead
     * of registering through SensorManager.
     */
    private final TaxiMeterApplication app = (TaxiMeterApplication) RuntimeEnvironment.getApplication();
    /**
     * Used only to build events; no SensorManager registration is involved.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    // The app times samples with System.currentTimeMillis, which Robolectric leaves real: 120 ms apart,
    // a change of 100 on x is a strong sample (over 500) and no change a calm one.
    private void feed(int... xs) throws InterruptedException {
        for (int x : xs) {
            // A real sleep, not a Robolectric clock advance, because the app reads wall-clock
            // time.
            Thread.sleep(120);
            app.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
    }

    /**
     * The shadow keeps every broadcast sent during the test, so this count only grows; that is why
     * the first test expects 1, then 1 again, then 2.
     */
    private long sosBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.grock.taximeter.SOS".equals(i.getAction())).count();
    }

    /**
     * commit writes synchronously, so the app sees the value on the very next sample.
     */
    private void sosShaking(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sos_shaking_preference", on).commit();
    }

    @Test
    public void shakeVibratesAndBroadcastsSosOnceUntilSosActivityClearsIt() throws InterruptedException {
        sosShaking(true);
        // 0 then 100 then 0 gives two strong changes in a row, which fires the SOS.
        feed(0, 100, 0);
        assertEquals(1, sosBroadcasts());
        // The shadow vibrator records the duration of the last vibration, here 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Two more strong changes (0 to 100, then 100 to 0) while an SOS is pending add no
        // broadcast.
        feed(100, 0);
        assertEquals(1, sosBroadcasts());
        // Running a whole SosActivity lifecycle is what re-arms the shake; the count of 2 below
        // shows it.
        Robolectric.buildActivity(SosActivity.class).setup().destroy();
        feed(0, 100, 0);
        assertEquals(2, sosBroadcasts());
    }

    @Test
    public void shakeWithSosOffDoesNothing() throws InterruptedException {
        sosShaking(false);
        // Three strong changes in a row, yet with the preference off there is neither a broadcast
        // nor a vibration.
        feed(0, 100, 0, 100);
        assertEquals(0, sosBroadcasts());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aCalmSampleBetweenTwoStrongOnesIsNoShake() throws InterruptedException {
        sosShaking(true);
        // The changes run strong, calm, strong, so no two strong ones are adjacent.
        feed(0, 100, 100, 0);
        assertEquals(0, sosBroadcasts());
    }

    @Test
    public void everyScreenListeningForSosOpensSosActivity() {
        // TaxiMeter listens too but is left out: it asks an outside fare server for fares on create.
        Class<?>[] screens = {TaxiMap.class, TaxiRegionList.class, TaxiHistoryList.class,
                ComparePathList.class, HtmlPageView.class, MemoActivity.class, SettingActivity.class,
                SettingActivity2.class, TaxiMeterDialogActivity.class, LockSettingActivity.class,
                MailSettingActivity.class, SmsSettingActivity.class, SosSettingActivity.class};
        // The extras the app starts the screens with (TaxiMap, HtmlPageView and MemoActivity read them).
        Intent start = new Intent().putExtra("bgColor", 0).putExtra("url", "file:///android_asset/index.html")
                .putExtra("code", "seoul").putExtra("base", "3000/2000").putExtra("distance", "142/100")
                .putExtra("time", "35/100").putExtra("type", "NO");
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen, start).setup();
            // Sent from the screen's own context; each screen must react itself by starting
            // SosActivity.
            c.get().sendBroadcast(new Intent("com.grock.taximeter.SOS"));
            // Broadcasts are delivered through the paused main looper, so it has to run first.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Skips activities the screen started during setup and stops at the first SosActivity;
            // null means the queue ran out without one.
            do next = shadowOf(c.get()).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(SosActivity.class.getName()));
            // The message names the screen that failed to react.
            assertTrue(screen.getSimpleName(), next != null);
            // Runs the full pause, stop and destroy sequence before the next screen is built.
            c.pause().stop().destroy();
        }
    }
}
