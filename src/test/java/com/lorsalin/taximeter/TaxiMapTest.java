/*
 * Drives the running meter screen TaxiMap under Robolectric. The Geo shadow names places, GPS is
 * enabled, and fake fixes are pushed through the shadow LocationManager. The meter's own timer is
 * stopped so that fix() can run its tick task by hand after each delivery. Tests then check the
 * screen text, the trip row and geodata saved through TaxiMeterDbAdapter, the map's polylines and
 * the alarms left in the shadow AlarmManager. These cover fare growth, extra-charge switching, the
 * end-of-trip memo flow, the trip menu, and the time-limit and shift alarms; tests that change the
 * default time zone rely on tearDown to restore it.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lorsalin.taximeter.popup.Gps_check_popup;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaxiMapTest.Geo.class)
public class TaxiMapTest {
    /** Names each place "Road <longitude>". */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Ignores everything but the longitude and always returns one address, so a fix at
         * longitude 0.5 saves its place as "Road 0.5".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setThoroughfare("Road");
            a.setFeatureName(String.valueOf(lon));
            return Collections.singletonList(a);
        }
    }

    /**
     * Base time for fix timestamps; deliver adds whole seconds to it, so the seconds passed to fix
     * are the trip's elapsed times.
     */
    static final long T0 = 1_700_000_000_000L;
    final TaxiMeterApplication app = (TaxiMeterApplication) RuntimeEnvironment.getApplication();
    final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Captured once so tearDown can undo the zones that localHour installs.
     */
    final TimeZone zone = TimeZone.getDefault();
    TaxiMeterDbAdapter db;

    @Before
    public void setUp() {
        // Every test starts with GPS on; gpsOffOpensTheGpsCheckPopup turns it off again before
        // opening the meter.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        db = new TaxiMeterDbAdapter(app).open();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Type "NO" gets the lower base, distance and time pairs and any other type the higher ones;
     * extra_charge is stored on the trip, and a value of 1 starts the fare 1.2 times higher, so
     * 3,800 becomes 4,560.
     */
    Intent meter(String type, int extra) {
        boolean no = type.equals("NO");
        return new Intent(app, TaxiMap.class).putExtra("code", "KR1100").putExtra("type", type)
                .putExtra("base", no ? "3800/2000" : "6500/3000").putExtra("distance", no ? "132/100" : "164/200")
                .putExtra("time", no ? "31/100" : "39/200").putExtra("extra_charge", extra).putExtra("bgColor", Color.WHITE);
    }

    /** Starts the meter and stops its real timer from the timer's own thread, so no tick is left
     *  running; fix() then runs the timer's task itself. */
    ActivityController<TaxiMap> open(String type, int extra) throws Exception {
        ActivityController<TaxiMap> c = Robolectric.buildActivity(TaxiMap.class, meter(type, extra)).setup();
        Timer timer = (Timer) field(c.get(), "timer");
        CountDownLatch stopped = new CountDownLatch(1);
        // Delay 0 queues this task behind any tick already due; a Timer runs its tasks one at a
        // time on its own thread, so the cancel never cuts into a running tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                stopped.countDown();
            }
        }, 0);
        // Fails the test instead of hanging if the timer thread never reaches the cancel task
        // within 10 seconds.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        return c;
    }

    /**
     * Reads a private TaxiMap field by reflection; a renamed field fails here with
     * NoSuchFieldException.
     */
    static Object field(TaxiMap m, String name) throws Exception {
        Field f = TaxiMap.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m);
    }

    /**
     * Only longitude, accuracy and time are set, so every fix lies at latitude 0 and distances
     * follow from the longitude change alone; idling the main looper lets the listener receive the
     * fix before this returns.
     */
    Location deliver(double lon, int sec, float acc) {
        Location l = new Location("gps");
        l.setLongitude(lon);
        l.setAccuracy(acc);
        l.setTime(T0 + sec * 1000L);
        shadowOf(lm).simulateLocation(l);
        idle();
        return l;
    }

    void fix(TaxiMap m, double lon, int sec, float acc) throws Exception {
        deliver(lon, sec, acc);
        ((TimerTask) field(m, "timerTask")).run();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares the four readouts in order: distance, elapsed time, the tv_to_distance value and
     * the total fare.
     */
    static void screen(TaxiMap m, String... expected) {
        assertEquals(Arrays.asList(expected), Arrays.asList(text(m, R.id.str_distance_value),
                text(m, R.id.str_movetime_value), text(m, R.id.tv_to_distance), text(m, R.id.tv_total_amt)));
    }

    /**
     * The tests treat the first row of db.getMeter(0) as the trip the meter just saved.
     */
    Cursor trip() {
        Cursor c = db.getMeter(0);
        c.moveToFirst();
        return c;
    }

    static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** Drives MemoActivity as started by the given screen and hands its result back. */
    static void memo(Activity from, String memo, String fare, boolean ok) {
        // Takes the start request off the queue, so a later call sees the next MemoActivity
        // started by the same screen.
        Intent req = shadowOf(from).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), req.getComponent().getClassName());
        MemoActivity a = Robolectric.buildActivity(MemoActivity.class, req).setup().get();
        ((EditText) a.findViewById(R.id.memo)).setText(memo);
        // A null fare leaves the field untouched, unlike "", which empties it.
        if (fare != null) ((EditText) a.findViewById(R.id.memo_real_fare)).setText(fare);
        a.findViewById(ok ? R.id.memo_ok : R.id.memo_cancel).performClick();
        // Feeds MemoActivity's result code and intent back to the caller's onActivityResult, as
        // the system would after it finishes.
        shadowOf(from).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    /**
     * Matches on the action of the intent saved in each alarm's PendingIntent; returns null when
     * no alarm has that action, which the tests use to check cancellation.
     */
    ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getAction().equals(action)) return a;
        return null;
    }

    /** Picks a default time zone in which the local hour is now h. */
    static void localHour(int h) {
        // The hour difference is folded into 0..23 and then mapped to -11..+12 for a GMT zone id.
        // For example, with UTC hour 20 and h 12, (-8 % 24 + 24) % 24 is 16, which becomes -8,
        // giving "GMT-08:00".
        int off = ((h - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", off > 12 ? off - 24 : off)));
    }

    @Test
    public void firstRealTimerTickAfterAFixStartsTheTrip() throws Exception {
        // Unlike open, this keeps the real timer, so the trip is started by a genuine tick after
        // the first fix.
        ActivityController<TaxiMap> c = Robolectric.buildActivity(TaxiMap.class, meter("NO", 1)).setup();
        TaxiMap m = c.get();
        deliver(0.5, 0, 5);
        // Polls up to 100 times at 100 ms, about 10 s, until a real tick has shown a distance.
        for (int i = 0; i < 100 && !text(m, R.id.str_distance_value).equals("0m"); i++) {
            Thread.sleep(100);
            idle();
        }
        screen(m, "0m", "00:00:00", "2,000", "4,560");
        Cursor t = trip();
        assertEquals("KR1100", col(t, "meter_code"));
        assertEquals("0", col(t, "finished"));
        assertEquals("1", col(t, "extra_charge"));
        assertEquals("Road 0.5", col(t, "start_name"));
        assertTrue(col(t, "timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Cursor g = db.getGeoData(t.getLong(0));
        assertEquals(1, g.getCount());
        g.moveToFirst();
        assertEquals("0.5", col(g, "longitude"));
        c.pause().stop().destroy();
    }

    @Test
    public void eachGoodFixChargesTheLargerOfDistanceAndTimeAndDrawsTheRoute() throws Exception {
        TaxiMap m = open("NO", 0).get();
        View warning = m.findViewById(R.id.gps_ment);
        // The GPS warning is still up after the first fix and goes away once the second fix moves
        // the meter.
        fix(m, 0, 0, 5);
        assertTrue(warning.isShown());
        fix(m, 0.017, 10, 5); // 1892 m in 10 s: the distance counts
        screen(m, "1,892m", "00:00:10", "107", "3,800");
        assertFalse(warning.isShown());
        fix(m, 0.01705, 40, 5); // 5 m in 30 s: 127.7 m of time uses up one unit
        // 127.7 m is 30 s priced at 31 s per 100 won and converted at 132 m per 100 won: 30 / 31 ×
        // 132. It uses up one unit and adds 100 to the fare.
        screen(m, "1,897m", "00:00:40", "111", "3,900");
        fix(m, 0.02, 41, 5); // 328 m: two units
        screen(m, "2,225m", "00:00:41", "47", "4,100");
        // With gps_preferences at 20, the 30 m fix below is rejected: it shows the warning and
        // leaves every readout unchanged, elapsed time included. The 20 m fix that follows is
        // accepted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gps_preferences", "20").commit();
        fix(m, 0.02, 42, 30);
        assertTrue(warning.isShown());
        screen(m, "2,225m", "00:00:41", "47", "4,100");
        fix(m, 0.02, 43, 20);
        assertFalse(warning.isShown());
        screen(m, "2,225m", "00:00:43", "38", "4,100");
        assertEquals(3, db.getGeoData(trip().getLong(0)).getCount());
        List<PolylineOptions> lines = ((GoogleMap) field(m, "googleMap")).getPolylines();
        assertEquals(1, lines.size());
        LatLng from = lines.get(0).getPoints().get(0), to = lines.get(0).getPoints().get(1);
        assertEquals("0.0 0.0 0.0 0.02", from.latitude + " " + from.longitude + " " + to.latitude + " " + to.longitude);
    }

    @Test
    public void extraChargeTogglesOnlyForDaytimeNoAndFollowsTheShiftBroadcasts() throws Exception {
        // Noon local time, so the daytime extra button starts enabled.
        localHour(12);
        TaxiMap m = open("NO", 0).get();
        View extra = m.findViewById(R.id.btn_extra2);
        assertTrue(extra.isEnabled());
        // Clicking before the first fix turns the 1.2 surcharge on, so the trip starts at 4,560;
        // the second click turns it off again, so the next unit adds 100.
        extra.performClick();
        fix(m, 0, 0, 5);
        assertEquals("4,560", text(m, R.id.tv_total_amt));
        extra.performClick();
        fix(m, 0.018, 10, 5); // 2004 m: one unit at 1.0
        assertEquals("4,660", text(m, R.id.tv_total_amt));
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent("com.grock.taximeter.imageswicher"));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount()); // the car picture turns without a toast
        // At 1 o'clock local time the extra button is disabled for a new NO meter and for a PR
        // meter; PR's 6,500 base shows without the 1.2 factor even with extra_charge 1.
        localHour(1);
        TaxiMap night = open("NO", 1).get();
        TaxiMap premium = open("PR", 1).get();
        assertFalse(night.findViewById(R.id.btn_extra2).isEnabled());
        assertFalse(premium.findViewById(R.id.btn_extra2).isEnabled());
        assertEquals("6,500", text(premium, R.id.tv_total_amt));
        // The applyextra broadcast reaches every open meter: m's button is disabled and its next
        // unit costs 120, taking 4,660 to 4,780. Afterwards applynormal re-enables the NO meters
        // only, and units fall back to 100.
        app.sendBroadcast(new Intent("com.grock.taximeter.applyextra"));
        idle();
        assertFalse(extra.isEnabled());
        fix(m, 0.0192, 20, 5); // 134 m: one unit at 1.2
        assertEquals("4,780", text(m, R.id.tv_total_amt));
        app.sendBroadcast(new Intent("com.grock.taximeter.applynormal"));
        idle();
        assertTrue(extra.isEnabled());
        assertTrue(night.findViewById(R.id.btn_extra2).isEnabled());
        assertFalse(premium.findViewById(R.id.btn_extra2).isEnabled());
        fix(m, 0.0205, 30, 5); // 145 m: one unit at 1.0
        assertEquals("4,880", text(m, R.id.tv_total_amt));
    }

    @Test
    public void gpsOffOpensTheGpsCheckPopup() throws Exception {
        // Turned off before opening, so TaxiMap's start-up check finds GPS disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TaxiMap m = open("NO", 0).get();
        assertEquals(Gps_check_popup.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endOfTripAsksForMemoAndFareAndSavesTheTrip() throws Exception {
        TaxiMap early = open("NO", 0).get();
        // Back before any fix gives the unknown-location toast and closes the meter without asking
        // for a memo.
        early.onBackPressed();
        assertEquals(app.getString(R.string.toast_unknown_location), ShadowToast.getTextOfLatestToast());
        assertTrue(early.isFinishing());

        TaxiMap m = open("NO", 0).get();
        fix(m, 0, 0, 5);
        fix(m, 0.017, 10, 5);
        m.findViewById(R.id.btn_stop).performClick();
        // The stop button starts MemoActivity with the current 3,800 fare as meter_fare.
        assertEquals(3800, shadowOf(m).peekNextStartedActivity().getIntExtra("meter_fare", 0));
        memo(m, "", "", true); // an emptied fare field returns no fare
        assertFalse(m.isFinishing());
        m.onBackPressed();
        // A fare of "0" saves the memo but leaves the trip unfinished with no real_fare, and the
        // meter stays open; the 4000 fare below is what ends it.
        memo(m, "airport", "0", true);
        Cursor t = trip();
        assertEquals("airport", col(t, "memo"));
        assertEquals("0", col(t, "finished"));
        assertNull(col(t, "real_fare"));
        assertFalse(m.isFinishing());
        m.onBackPressed();
        // The next memo screen is prefilled with the memo saved last time.
        assertEquals("airport", shadowOf(m).peekNextStartedActivity().getStringExtra("memo"));
        memo(m, "airport, tip", "4000", true);
        t = trip();
        // The finished row holds 10 s stored as 10000 ms, the 1,892 m distance, the meter fare,
        // the entered fare and the Geo name of the last fix.
        assertEquals(Arrays.asList("10000", "1892", "3800", "4000", "Road 0.017", "airport, tip", "1"),
                Arrays.asList(col(t, "time"), col(t, "distance"), col(t, "meter_fare"), col(t, "real_fare"),
                        col(t, "end_name"), col(t, "memo"), col(t, "finished")));
        assertTrue(m.isFinishing());

        TaxiMap cancelled = open("NO", 0).get();
        fix(cancelled, 0, 0, 5);
        cancelled.onBackPressed();
        // Cancelling the memo screen closes the meter as well.
        memo(cancelled, "", null, false);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void menuOpensTheTripMenuWhoseMemoIsSavedOnTheTrip() throws Exception {
        TaxiMap m = open("NO", 0).get();
        // The menu also needs a fix first; without one it only toasts and starts nothing.
        m.findViewById(R.id.btn_menu).performClick();
        assertEquals(app.getString(R.string.toast_unknown_location), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        fix(m, 0.5, 0, 7);
        m.findViewById(R.id.btn_menu).performClick();
        // The menu request carries the trip id and the last fix's position and accuracy.
        Intent i = shadowOf(m).getNextStartedActivity();
        long id = trip().getLong(0);
        assertEquals(TaxiMeterDialogActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getLongExtra("_id", 0));
        assertEquals(0.5, i.getDoubleExtra("longitude", 0), 0);
        assertEquals(7f, i.getFloatExtra("ACCURACY", 0), 0);
        TaxiMeterDialogActivity d = Robolectric.buildActivity(TaxiMeterDialogActivity.class, i).setup().get();
        d.findViewById(R.id.btn_taxi_map_do_memo).performClick();
        memo(d, "left an umbrella", null, true);
        assertEquals("left an umbrella", db.getMemo(id));
        assertTrue(d.isFinishing());

        // A second trip stands for the one picked in ComparePathList. Handing its id back as an OK
        // result makes the meter draw that route as a red line, last among the polylines.
        long other = TaxiHistoryListTest.trip("2024-05-01 09:00:00", 5200, 5000, true, 37.5, 127.0, 37.53, 127.05);
        shadowOf(m).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("_id", other));
        List<PolylineOptions> lines = ((GoogleMap) field(m, "googleMap")).getPolylines();
        PolylineOptions compared = lines.get(lines.size() - 1);
        assertEquals(Color.RED, compared.getColor());
        assertEquals(2, compared.getPoints().size());
        assertEquals("37.53,127.05", TaxiMapPathTest.s(compared.getPoints().get(1)));
    }

    @Test
    public void timeLimitAlarmClosesTheMeterAndItsScreens() throws Exception {
        // With no time_limite_preferences set, no TESTALARM is scheduled. The car picture alarm
        // repeats every 100 ms while the meter is resumed and is cancelled on pause.
        ActivityController<TaxiMap> free = open("NO", 0);
        assertNull(alarm("TESTALARM"));
        assertEquals(100, alarm("com.grock.taximeter.imageswicher").interval);
        free.pause();
        assertNull(alarm("com.grock.taximeter.imageswicher"));
        free.stop().destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time_limite_preferences", "600").commit();
        long before = System.currentTimeMillis();
        ActivityController<TaxiMap> c = open("NO", 0);
        // A limit of 600 s puts the alarm 600,000 ms after opening, so subtracting that must land
        // between the time before open and now.
        long at = alarm("TESTALARM").triggerAtTime - 600_000;
        assertTrue(at >= before && at <= System.currentTimeMillis());
        c.pause().stop().destroy();
        // Destroying the meter cancels the limit alarm.
        assertNull(alarm("TESTALARM"));
        c = open("NO", 0);
        // Screens that can sit above the meter; firing the alarm must finish each of them as well
        // as the meter.
        Activity[] screens = {
            Robolectric.buildActivity(MemoActivity.class, new Intent().putExtra("memo", "")).setup().get(),
            Robolectric.buildActivity(ComparePathList.class).setup().get(),
            Robolectric.buildActivity(TaxiMeterDialogActivity.class).setup().get() };
        shadowOf(am).fireAlarm(alarm("TESTALARM"));
        idle();
        assertTrue(c.get().isFinishing());
        assertEquals(app.getString(R.string.toast_alarm_force_close), ShadowToast.getTextOfLatestToast());
        for (Activity a : screens) assertTrue(a.getClass().getName(), a.isFinishing());
    }

    @Test
    public void shiftAlarmsFallOnTheNextMidnightAndFourOClockDaily() {
        // At hour 2 the 4 o'clock alarm falls later today and midnight falls tomorrow; at hour 12
        // both fall tomorrow, so both cases of picking the next occurrence are covered.
        for (int h : new int[] {2, 12}) {
            localHour(h);
            long now = System.currentTimeMillis();
            app.scheduleDailyAlarms();
            for (String[] s : new String[][] {{"applyextra", "0"}, {"applynormal", "4"}}) {
                ScheduledAlarm a = alarm("com.grock.taximeter." + s[0]);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(a.triggerAtTime);
                assertEquals(s[0], Integer.parseInt(s[1]), c.get(Calendar.HOUR_OF_DAY));
                assertEquals(0, c.get(Calendar.MINUTE));
                // Each alarm must be the next occurrence, after now and no more than one day
                // ahead, and must repeat daily.
                assertTrue(s[0] + " at " + h, a.triggerAtTime > now && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
                assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
            }
        }
        app.scheduleTextSwitcher();
        // The text switcher alarm repeats every 5000 ms until cancelTextSwitcher removes it.
        assertEquals(5000, alarm("com.grock.taximeter.textswicher").interval);
        app.cancelTextSwitcher();
        assertNull(alarm("com.grock.taximeter.textswicher"));
    }
}
