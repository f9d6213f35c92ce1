/*
 * Tests the trip history screen against trips written straight into the database with
 * TaxiMeterDbAdapter, using the same calls TaxiMap makes. The tests check that opening the screen
 * removes unfinished trips, that totals and rows follow the chosen month, that a lock password
 * guards the screen, and that a long press opens the route, the memo and fare editor, or deletes
 * the trip. Each helper opens and closes its own adapter, so checks read the database as the
 * screen left it. Static helpers keep the looper and view access short.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TaxiHistoryListTest {
    /**
     * Trips are dated in the current year, so they appear in the screen's default view; one dated
     * a year earlier must not count.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** Records a trip with TaxiMap's calls: start row, start name, route points, then the finish update. */
    static long trip(String timestamp, int realFare, int meterFare, boolean finished, double... latLng) {
        TaxiMeterDbAdapter db = new TaxiMeterDbAdapter(RuntimeEnvironment.getApplication()).open();
        ContentValues v = new ContentValues();
        v.put("timestamp", timestamp);
        v.put("meter_code", "KR1100NO20190216");
        v.put("finished", 0);
        v.put("extra_charge", 0);
        // The returned row id is used as the route points' meter_id and in the start and end
        // names.
        long id = db.insertMeter(v);
        v = new ContentValues();
        v.put("start_name", "Start " + id);
        db.updateMeter(v, id);
        for (int i = 0; i < latLng.length; i += 2) {
            v = new ContentValues();
            v.put("extra_charge", 0);
            v.put("meter_id", id);
            v.put("latitude", latLng[i]);
            v.put("longitude", latLng[i + 1]);
            v.put("altitude", 0.0);
            // Keeps "YYYY-MM-DD HH:MM:" and appends a seconds value: 10 + i, so the first point
            // gets :10 and the second (i = 2) :12.
            v.put("timestamp", timestamp.substring(0, 17) + (10 + i));
            db.insertGeoData(v);
        }
        if (finished) {
            v = new ContentValues();
            v.put("memo", "memo " + id);
            // 420000 ms is the "7 min" the row shows.
            v.put("time", 420000L);
            v.put("real_fare", realFare);
            v.put("distance", 1234);
            v.put("meter_fare", meterFare);
            v.put("end_name", "End " + id);
            v.put("finished", 1);
            db.updateMeter(v, id);
        }
        db.close();
        return id;
    }

    static int count(long id, boolean route) {
        TaxiMeterDbAdapter db = new TaxiMeterDbAdapter(RuntimeEnvironment.getApplication()).open();
        // Counts route points when route is true, otherwise the trip's own row (0 or 1).
        int n = route ? db.getGeoData(id).getCount() : db.getMeter(id).getCount();
        db.close();
        return n;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index n picks month n: 3 is March, 12 is December, and 0 shows the whole year.
     */
    static void month(TaxiHistoryList a, int index) {
        ((ViewGroup) a.findViewById(R.id.month_inner_view)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void opensWithoutUnfinishedTripsAndFiltersByMonth() {
        long march = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true, 37.5, 127.0);
        long may = trip(YEAR + "-05-01 09:30:00", 7000, 7100, true);
        trip((YEAR - 1) + "-03-05 10:00:00", 9000, 9000, true);
        // Unfinished, with two route points; opening the screen must remove both the trip and its
        // points.
        long open = trip(YEAR + "-06-01 08:00:00", 0, 0, false, 37.5, 127.0, 37.6, 127.1);

        // visible() makes the list lay out its rows, so getChildAt returns them.
        TaxiHistoryList a = Robolectric.buildActivity(TaxiHistoryList.class).setup().visible().get();
        idle();
        View root = a.getWindow().getDecorView();
        assertEquals(0, count(open, false));
        assertEquals(0, count(open, true));
        // The March trip is finished, so its single route point stays.
        assertEquals(1, count(march, true));
        // March and May count; last year's trip does not.
        assertEquals("2 trips", text(root, R.id.use_count_value));
        // The total sums the real fares, 5,200 + 7,000 = 12,200, not the meter fares (12,100).
        assertEquals("12,200 won", text(root, R.id.total_fare_value));

        ListView list = a.findViewById(R.id.history_list);
        // Rows run newest first, so May comes before March.
        View row = list.getChildAt(0);
        assertEquals(YEAR + "-05-01 09:30", text(row, R.id.item_date));
        // 1234 m is shown with a separator, and the difference is real minus meter fare: 7,000 −
        // 7,100 = −100.
        assertEquals("Distance:1,234m  7 min  Diff:-100 won", text(row, R.id.item_info));
        assertEquals("Start " + may, text(row, R.id.start_name));
        assertEquals("End " + may, text(row, R.id.end_name));
        assertEquals("7,000 won", text(row, R.id.item_amount));

        // Choosing March leaves one trip with a total of 5,200.
        month(a, 3);
        assertEquals("1 trips", text(root, R.id.use_count_value));
        assertEquals("5,200 won", text(root, R.id.total_fare_value));
        assertEquals("Start " + march, text(list.getChildAt(0), R.id.start_name));
        month(a, 12);
        assertEquals("0 trips", text(root, R.id.use_count_value));
        assertEquals("0 won", text(root, R.id.total_fare_value));
        month(a, 0);
        assertEquals("2 trips", text(root, R.id.use_count_value));
    }

    @Test
    public void lockAsksForThePasswordFirst() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("lock_checkbox_preferences", true).putString("lock_text_preferences", "1234").commit();
        // The right password, a wrong one, and null for pressing cancel.
        String[] typed = {"1234", "99", null};
        for (String pw : typed) {
            TaxiHistoryList a = Robolectric.buildActivity(TaxiHistoryList.class).setup().get();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The list stays hidden while the password dialog is open.
            assertEquals(View.GONE, a.findViewById(R.id.history_list).getVisibility());
            if (pw == null) {
                d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                // The password field is the second child of the dialog's view.
                EditText input = (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(1);
                input.setText(pw);
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
            boolean right = "1234".equals(pw);
            // A wrong password and cancel both finish the screen; only the right one shows the
            // list.
            assertEquals(!right, a.isFinishing());
            assertEquals(right ? View.VISIBLE : View.GONE, a.findViewById(R.id.history_list).getVisibility());
            if ("99".equals(pw)) assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        }
        // Unlocked once, the screen asks again when the user comes back to it.
        ActivityController<TaxiHistoryList> c = Robolectric.buildActivity(TaxiHistoryList.class).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(first).getView()).getChildAt(1)).setText("1234");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A pause and resume must bring up a new password dialog.
        c.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static void menu(TaxiHistoryList a, int item) {
        ((ListView) a.findViewById(R.id.history_list)).getChildAt(0).performLongClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void longPressOpensRouteEditsMemoAndFareAndDeletes() {
        long id = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true, 37.5, 127.0);
        TaxiHistoryList a = Robolectric.buildActivity(TaxiHistoryList.class).setup().visible().get();
        idle();
        View root = a.getWindow().getDecorView();
        menu(a, 0);
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(TaxiMapPath.class.getName(), route.getComponent().getClassName());
        // The route screen gets the trip id as the _id extra.
        assertEquals(id, route.getLongExtra("_id", 0));

        String memo = "memo " + id;
        for (String fare : new String[] {"0", "9000"}) {
            menu(a, 1);
            Intent edit = shadowOf(a).getNextStartedActivity();
            // The memo passed in is the one saved last: first the stored "memo <id>", then "late
            // night 0".
            assertEquals(memo, edit.getStringExtra("memo"));
            // Updated before the edit, so the next pass expects the memo saved in this one.
            memo = "late night " + fare;
            MemoActivity m = Robolectric.buildActivity(MemoActivity.class, edit).setup().get();
            ((EditText) m.findViewById(R.id.memo_real_fare)).setText(fare);
            ((EditText) m.findViewById(R.id.memo)).setText(memo);
            m.findViewById(R.id.memo_ok).performClick();
            // Robolectric does not return results by itself, so MemoActivity's result is handed
            // back to the list.
            shadowOf(a).receiveResult(edit, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
            idle();
            // A real fare of 0 shows a total of 3,000 won, and 9000 shows 9,000 won.
            assertEquals(fare.equals("0") ? "3,000 won" : "9,000 won", text(root, R.id.total_fare_value));
        }
        menu(a, 2);
        // Deleting removes the trip row and its route points.
        assertEquals(0, count(id, false));
        assertEquals(0, count(id, true));
        assertEquals("0 trips", text(root, R.id.use_count_value));
    }

    /** Sends SOS to a screen that was left and resumed: it opens one SOS screen, and none while paused. */
    static void oneSosScreenPerBroadcast(ActivityController<?> c) {
        // Leaving and coming back first checks that resuming listens again without doubling up.
        c.pause().resume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.grock.taximeter.SOS"));
        idle();
        assertEquals(SosActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // No second start proves one broadcast opened exactly one SOS screen.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.grock.taximeter.SOS"));
        idle();
        // While paused, the broadcast starts nothing.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.stop().destroy();
    }

    @Test
    public void sosOpensOneSosScreenAfterReturningToTheRecords() {
        oneSosScreenPerBroadcast(Robolectric.buildActivity(TaxiHistoryList.class).setup());
    }
}
