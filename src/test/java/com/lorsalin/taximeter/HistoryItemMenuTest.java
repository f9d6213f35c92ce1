/*
 * Drives the trip details popup, History_item_menu, the way the history list opens it. A trip is
 * stored through the TaxiHistoryListTest helpers, its list row is tapped, and the intent that tap
 * starts is used to build the popup. The tests check the formatted fields, the route, delete,
 * cancel and edit buttons, and that memo and place text containing commas and equals signs reaches
 * the popup unchanged. Each test stores its own trip, and open only ever taps the first row, so
 * each test relies on that trip being the list's first row.
 */
package com.lorsalin.taximeter;

import static com.lorsalin.taximeter.TaxiHistoryListTest.YEAR;
import static com.lorsalin.taximeter.TaxiHistoryListTest.count;
import static com.lorsalin.taximeter.TaxiHistoryListTest.idle;
import static com.lorsalin.taximeter.TaxiHistoryListTest.text;
import static com.lorsalin.taximeter.TaxiHistoryListTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsalin.taximeter.popup.History_item_menu;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryItemMenuTest {

    /** Opens the details the way the records tab does: tapping the trip's row. */
    static History_item_menu open() {
        TaxiHistoryList a = Robolectric.buildActivity(TaxiHistoryList.class).setup().visible().get();
        // Queued main-looper work runs before the list is read, and visible() attaches the window
        // so getChildAt(0) finds a laid-out row.
        idle();
        ListView list = a.findViewById(R.id.history_list);
        // Position 0 fires the list's item click listener for the first row. The activity it
        // starts is only recorded by the shadow, which is why the popup is built by hand below.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(History_item_menu.class.getName(), it.getComponent().getClassName());
        // Building the popup from the captured intent gives it exactly the extras the list put
        // there.
        return Robolectric.buildActivity(History_item_menu.class, it).setup().get();
    }

    @Test
    public void showsTheTripAndOpensRouteDeletesAndCloses() {
        // The amounts 5200 and 5000 show up below as the real fare "5,200 won" and the difference
        // 5200 - 5000 = 200.
        long id = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true, 37.5, 127.0);
        History_item_menu m = open();
        View root = m.getWindow().getDecorView();
        // The stored seconds are dropped, so "10:00:00" is shown as "10:00".
        assertEquals(YEAR + "-03-05 10:00", text(root, R.id.history_menu_date));
        assertEquals("Distance:1,234m, ", text(root, R.id.history_menu_distance));
        assertEquals("7 min, ", text(root, R.id.history_menu_driving_time));
        assertEquals("Diff:200 won", text(root, R.id.history_menu_gap_amount));
        // The start and end labels include this trip's id, which shows that they come from the row
        // this trip() call stored.
        assertEquals("Start " + id, text(root, R.id.history_menu_start_location));
        assertEquals("End " + id, text(root, R.id.history_menu_end_location));
        assertEquals("5,200 won", text(root, R.id.history_menu_real_fare));

        m.findViewById(R.id.btn_history_menu_show_route).performClick();
        Intent route = shadowOf(m).getNextStartedActivity();
        assertEquals(TaxiMapPath.class.getName(), route.getComponent().getClassName());
        // The route screen receives the trip id as a long under "_id".
        assertEquals(id, route.getLongExtra("_id", 0));

        m.findViewById(R.id.btn_history_menu_show_delete).performClick();
        // Delete removes the trip from both record sets that count reads, the false and the true
        // one.
        assertEquals(0, count(id, false));
        assertEquals(0, count(id, true));
        m.findViewById(R.id.btn_history_menu_show_cancel).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void editSavesMemoAndRealFareToTheTrip() {
        long id = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true);
        String before = "memo " + id;
        // Both passes edit the same trip. The memo expected in the second pass is the one the
        // first pass saved, so this checks that the edit screen always receives the trip's current
        // memo.
        for (String fare : new String[] {"0", "9000"}) {
            History_item_menu m = open();
            m.findViewById(R.id.btn_history_menu_show_edit).performClick();
            Intent edit = shadowOf(m).getNextStartedActivity();
            assertEquals(before, edit.getStringExtra("memo"));
            before = "airport " + fare;
            MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, edit).setup().get();
            ((EditText) memo.findViewById(R.id.memo_real_fare)).setText(fare);
            ((EditText) memo.findViewById(R.id.memo)).setText(before);
            memo.findViewById(R.id.memo_ok).performClick();
            // Robolectric does not deliver activity results on its own. The memo screen's result
            // code and intent are therefore passed to the popup by hand, and only after that is
            // the database checked.
            shadowOf(m).receiveResult(edit, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());

            TaxiMeterDbAdapter db = new TaxiMeterDbAdapter(RuntimeEnvironment.getApplication()).open();
            Cursor c = db.getMeter(id);
            c.moveToFirst();
            assertEquals(before, c.getString(c.getColumnIndex("memo")));
            // A real fare entered as 0 is stored as 3000, while 9000 is stored as typed.
            assertEquals(fare.equals("0") ? 3000 : 9000, c.getInt(c.getColumnIndex("real_fare")));
            db.close();
        }
    }

    @Test
    public void aMemoAndPlaceWithCommasAndEqualsReachTheDetailsWhole() {
        long id = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true);
        TaxiMeterDbAdapter db = new TaxiMeterDbAdapter(RuntimeEnvironment.getApplication()).open();
        ContentValues v = new ContentValues();
        // Commas and equals signs are the characters a key=value or comma-separated encoding would
        // split on; the assertions below show both values arrive whole.
        v.put("memo", "tip=1000, airport");
        v.put("end_name", "Gate 3, Terminal=2");
        db.updateMeter(v, id);
        db.close();
        History_item_menu m = open();
        assertEquals("tip=1000, airport", m.getIntent().getStringExtra("memo"));
        assertEquals("Gate 3, Terminal=2", text(m.getWindow().getDecorView(), R.id.history_menu_end_location));
        // The popup receives the id as a String extra, unlike the long "_id" it sends to the route
        // screen.
        assertEquals(String.valueOf(id), m.getIntent().getStringExtra("id"));
    }
}
