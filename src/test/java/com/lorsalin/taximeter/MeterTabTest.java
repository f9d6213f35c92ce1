/*
 * Tests the meter tab, TaxiMeter, against a local fare server. The server is started from
 * FareServer data on a free port before each test and stopped after it, and its URL is written to
 * preferences so the activity fetches regions and fares from it. The tests cover the one-time fare
 * table fill, the region list and fare gallery, the rotating notice, the company-user variant,
 * refused and unreachable requests, the start button's intent with its night charge, and the
 * backup menu item. The helpers idle the main looper so server replies are applied before anything
 * is asserted.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fareserver.FareServer;

import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeterTabTest {
    private final TaxiMeterApplication app = (TaxiMeterApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * These are the properties the server answers from. Changing them after the server starts
     * changes later replies, as the refused-request test does with api_keys.
     */
    private Properties data;
    private HttpServer server;

    @Before
    public void startFareServer() throws Exception {
        data = FareServer.load();
        // Port 0 lets the OS pick a free port, which is read back from getAddress for the URL.
        server = FareServer.start(0, data);
        // commit writes synchronously, so the URL is stored before any activity reads it.
        prefs.edit().putString("fare_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fare_server/").commit();
    }

    @After
    public void stopFareServer() {
        server.stop(0);
    }

    private static TaxiMeter meter() {
        TaxiMeter meter = Robolectric.buildActivity(TaxiMeter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return meter;
    }

    private static String page(TaxiMeter meter, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads a text from the gallery page that is currently selected. The looper is idled first
        // so that arrow clicks have taken effect.
        return ((TextView) meter.<Gallery>findViewById(R.id.taxigallery).getSelectedView().findViewById(id)).getText().toString();
    }

    private static int count(SQLiteDatabase db, String table) {
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void firstStartFillsFareTableOnceForAVersion() {
        meter();
        // The app's database file is opened directly, so rows can be counted without going through
        // the app's adapter.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("taximeter.db").getPath(), null, 0);
        assertEquals(1, count(db, "country_info"));
        assertEquals(5, count(db, "region_info"));
        assertEquals(10, count(db, "meter_unit"));
        // The VERSION preference records that the fare tables were filled for version "1".
        assertEquals("1", app.getSharedPreferences("VERSION", 0).getString("VERSION", null));
        // After meter_unit is emptied and the meter starts again, the table stays empty. This
        // shows the fill is skipped once the version is recorded, even when a table is empty.
        db.delete("meter_unit", null, null);
        meter();
        assertEquals(0, count(db, "meter_unit"));
    }

    @Test
    public void regionsAndFaresFromTheServerAndTheChosenRegionIsRemembered() {
        TaxiMeter meter = meter();
        LinearLayout regions = meter.findViewById(R.id.inner_view);
        String[] names = {"Seoul", "Busan", "Daegu", "Gyeonggi", "Gangwon"};
        assertEquals(names.length, regions.getChildCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) regions.getChildAt(i)).getText().toString());
        // With no region stored yet, the first region is selected.
        assertTrue(regions.getChildAt(0).isSelected());
        Gallery gallery = meter.findViewById(R.id.taxigallery);
        assertEquals(2, gallery.getCount());
        assertEquals("3,800 won - 2km", page(meter, R.id.taxibase1value));
        // buright moves to the second gallery page and buleft moves back; each page shows its own
        // fare values.
        gallery.getSelectedView().findViewById(R.id.buright).performClick();
        assertEquals("6,500 won - 3km", page(meter, R.id.taxibase2value));
        gallery.getSelectedView().findViewById(R.id.buleft).performClick();
        assertEquals("100 won / 31 sec", page(meter, R.id.taxitime1value));

        // Tapping the second region reloads its fares. A new TaxiMeter built afterwards also shows
        // that region selected, so the choice outlives the activity.
        regions.getChildAt(1).performClick();
        assertEquals("100 won / 34 sec", page(meter, R.id.taxitime1value));
        TaxiMeter again = meter();
        assertTrue(again.<LinearLayout>findViewById(R.id.inner_view).getChildAt(1).isSelected());
        assertEquals("100 won / 34 sec", page(again, R.id.taxitime1value));
    }

    @Test
    public void noticeSwitcherShowsTheNextLineOnEachAlarm() {
        TaxiMeter meter = meter();
        String[] lines = meter.getResources().getStringArray(R.array.raw_list);
        TextSwitcher notice = meter.findViewById(R.id.test_switcher);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (int i : new int[] {1, 2, 3, 0}) {
            assertTrue(lines[i], (((TextView) notice.getChildAt(0)).getText() + "|" + ((TextView) notice.getChildAt(1)).getText()).contains(lines[i]));
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
                if ("com.grock.taximeter.textswicher".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                    alarms.fireAlarm(a);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void companyUserGetsGreyScreenAndCompanyFares() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting phone state and setting this line number puts the meter into its company mode
        // below: a grey background, a single region and that region's fares.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821099998888");
        TaxiMeter meter = meter();
        assertEquals(Color.LTGRAY, ((ColorDrawable) meter.findViewById(R.id.taximain).getBackground()).getColor());
        LinearLayout regions = meter.findViewById(R.id.inner_view);
        assertEquals(1, regions.getChildCount());
        assertEquals("Gangwon", ((TextView) regions.getChildAt(0)).getText().toString());
        assertEquals("100 won / 35 sec", page(meter, R.id.taxitime1value));
        assertEquals(2, meter.<Gallery>findViewById(R.id.taxigallery).getCount());
    }

    @Test
    public void refusedRequestToastsAndClosesTheScreen() {
        // Changing the key the server accepts makes it refuse the app's request. The activity then
        // shows the network toast and finishes.
        data.setProperty("api_keys", "some-other-key");
        TaxiMeter meter = meter();
        assertEquals("네트워크에 연결할 수 없습니다. 인터넷 환경을 확인해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(meter.isFinishing());
    }

    @Test
    public void unreachableServerToastsAndClosesCleanly() {
        server.stop(0);
        // Only create is run, because the activity finishes during creation. Calling destroy
        // afterwards checks that tearing down a screen that never resumed does not throw.
        ActivityController<TaxiMeter> c = Robolectric.buildActivity(TaxiMeter.class).create();
        assertEquals("네트워크에 연결할 수 없습니다. 인터넷 환경을 확인해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    private Intent start(TaxiMeter meter, int page, int hour) {
        TimeZone zone = TimeZone.getDefault();
        // Shifts the default zone so that the local hour equals hour. The expression takes the
        // current UTC hour and gives offset = (hour - utcHour) mod 24. For example, at UTC 20 with
        // hour 2, offset = (2 - 20) mod 24 = 6, giving GMT+6 and 20 + 6 = 26, which is 2 o'clock.
        // An offset above 12, say 18, is written as GMT-6 instead.
        int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3600000 % 24), 24);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
        try {
            meter.selectGalleryItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            meter.findViewById(R.id.btn_start).performClick();
        } finally {
            // The zone is restored in finally, so later code sees the real zone even if the click
            // throws.
            TimeZone.setDefault(zone);
        }
        return shadowOf(meter).getNextStartedActivity();
    }

    @Test
    public void startOpensTaxiMapWithThePageAndTheNightCharge() {
        TaxiMeter meter = meter();
        // Page 0 at 2 o'clock gets extra_charge 1, at 4 o'clock it gets 0, and page 1 ("PR") at 2
        // o'clock also gets 0. The night charge therefore applies at 2 but not at 4, and never to
        // the premium page.
        Intent trip = start(meter, 0, 2);
        assertEquals(TaxiMap.class.getName(), trip.getComponent().getClassName());
        assertEquals("KR1100", trip.getStringExtra("code"));
        // The base fare puts the amount first (3800 won for 2000 m, shown as "3,800 won - 2km").
        // Distance and time put the unit first, so "31/100" means 31 seconds per 100 won, matching
        // "100 won / 31 sec".
        assertEquals("3800/2000", trip.getStringExtra("base"));
        assertEquals("132/100", trip.getStringExtra("distance"));
        assertEquals("31/100", trip.getStringExtra("time"));
        assertEquals("NO", trip.getStringExtra("type"));
        assertEquals(Color.WHITE, trip.getIntExtra("bgColor", 0));
        assertEquals(1, trip.getIntExtra("extra_charge", -1));
        assertEquals(0, start(meter, 0, 4).getIntExtra("extra_charge", -1));
        Intent premium = start(meter, 1, 2);
        assertEquals("PR", premium.getStringExtra("type"));
        assertEquals(0, premium.getIntExtra("extra_charge", -1));

        // TaxiMap, built from the same trip intent, offers History and Settings as menu items 1
        // and 2.
        Menu menu = shadowOf(Robolectric.buildActivity(TaxiMap.class, trip).setup().get()).getOptionsMenu();
        assertEquals("History", menu.findItem(1).getTitle().toString());
        assertEquals("Settings", menu.findItem(2).getTitle().toString());
    }

    @Test
    public void menuFourRunsTheDatabaseBackup() {
        TaxiMeter meter = meter();
        Menu menu = shadowOf(meter).getOptionsMenu();
        assertEquals(4, menu.size());
        assertEquals("Back up database", menu.findItem(4).getTitle().toString());
        // The last log entry under tag HHHH shows the backup routine ran to its end.
        meter.onOptionsItemSelected(menu.findItem(4));
        assertEquals("DB backup end....", ShadowLog.getLogsForTag("HHHH").get(ShadowLog.getLogsForTag("HHHH").size() - 1).msg);
        // Robolectric has no /data/data/com.grock.taximeter/databases/taximeter.db, so nothing is copied.
        assertEquals(0, Environment.getExternalStorageDirectory().list((d, n) -> n.startsWith("copy_taximeter")).length);
    }
}
