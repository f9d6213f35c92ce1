/*
 * Exercises the trip menu screen TaxiMeterDialogActivity and the ComparePathList it starts. Trips
 * are written straight into the database with the same insert and update the meter uses. The menu
 * is opened for one trip with position and accuracy extras. Results are handed back by hand
 * through receiveResult, so a trip picked in the list comes out as the menu's own OK result.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripMenuTest {
    final TaxiMeterDbAdapter db = new TaxiMeterDbAdapter(RuntimeEnvironment.getApplication()).open();

    /** Records a trip as TaxiMap does: started, named, and finished when end is given. */
    long trip(int day, String start, String end, int realFare) {
        ContentValues v = new ContentValues();
        // day must be 1 to 9 to fill the single remaining digit of the timestamp.
        v.put("timestamp", "2024-05-0" + day + " 09:00:00");
        v.put("meter_code", "KR1100");
        v.put("finished", 0);
        v.put("extra_charge", 0);
        long id = db.insertMeter(v);
        v = new ContentValues();
        v.put("start_name", start);
        v.put("memo", start + " ride");
        // Without an end, the row stays unfinished and has no fares, which keeps it out of the
        // compare list.
        if (end != null) {
            v.put("end_name", end);
            v.put("real_fare", realFare);
            v.put("meter_fare", 4000);
            v.put("distance", 3000);
            v.put("time", 600000);
            v.put("finished", 1);
        }
        db.updateMeter(v, id);
        return id;
    }

    static TaxiMeterDialogActivity menu(long id) {
        Intent i = new Intent().putExtra("_id", id).putExtra("latitude", 37.5).putExtra("longitude", 127.0)
                .putExtra("ACCURACY", 8f);
        return Robolectric.buildActivity(TaxiMeterDialogActivity.class, i).setup().get();
    }

    static Object idAt(ListAdapter a, int position) {
        return ((Map<?, ?>) a.getItem(position)).get("_id");
    }

    @Test
    public void comparePathListsOtherPaidTripsFiltersByNameAndReturnsThePick() {
        long main = trip(1, "Gangnam", "Airport", 9000);
        long other = trip(2, "Seoul Station", "Airport", 5000);
        trip(3, "Hongdae", null, 0);
        long hotel = trip(5, "Hotel", "Seoul Station", 7000);
        TaxiMeterDialogActivity d = menu(main);
        d.findViewById(R.id.btn_taxi_map_compare_path).performClick();
        Intent req = shadowOf(d).getNextStartedActivity();
        ComparePathList list = Robolectric.buildActivity(ComparePathList.class, req).setup().get();
        ListView view = list.findViewById(R.id.compare_path_list);
        ListAdapter a = view.getAdapter();
        // The main trip itself and the unfinished Hongdae trip are left out; the rest come newest
        // first, day 5 before day 2.
        assertEquals(2, a.getCount());
        assertEquals(hotel, idAt(a, 0));
        assertEquals(other, idAt(a, 1));
        // Hotel's row shows 3,000 m, 600,000 ms as 10 min, and the difference of real fare minus
        // meter fare, 7,000 − 4,000 = 3,000 won.
        assertEquals("Distance:3,000m  10 min  Diff:3,000 won",
                ((TextView) a.getView(0, null, view).findViewById(R.id.item_info)).getText().toString());
        EditText search = list.findViewById(R.id.et_search_str);
        // The filter matches both start and end names: "Hotel" finds the Hotel start and "Airport"
        // the Seoul Station trip that ends there.
        search.setText("Hotel");
        assertEquals(1, a.getCount());
        assertEquals(hotel, idAt(a, 0));
        search.setText("Airport");
        assertEquals(1, a.getCount());
        assertEquals(other, idAt(a, 0));
        // Position 0 of the filtered list is the Seoul Station trip, so its id is what comes back.
        view.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        shadowOf(d).receiveResult(req, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(other, shadowOf(d).getResultIntent().getLongExtra("_id", 0));
        assertTrue(d.isFinishing());

        // Reuses the same request; back gives RESULT_CANCELED instead of a pick.
        ComparePathList back = Robolectric.buildActivity(ComparePathList.class, req).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void smsCarriesMemoAccuracyAndMapLinkAndCancelCloses() {
        TaxiMeterDialogActivity d = menu(trip(1, "Gangnam", null, 0));
        d.findViewById(R.id.btn_taxi_map_send_sms).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body is built from the trip's memo, the ACCURACY extra, and the latitude and
        // longitude extras set in menu().
        assertEquals("Memo: Gangnam ride\nMy location (within :8.0m) : \nhttp://maps.google.com/maps?q=37.5,127.0",
                sms.getStringExtra("sms_body"));
        assertTrue(d.isFinishing());

        TaxiMeterDialogActivity c = menu(1);
        c.findViewById(R.id.btn_taxi_map_calcel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }

    @Test
    public void comparePathListOpensOneSosScreenAfterReturning() {
        // Reuses TaxiHistoryListTest's check that each broadcast opens exactly one SOS screen.
        TaxiHistoryListTest.oneSosScreenPerBroadcast(Robolectric.buildActivity(ComparePathList.class).setup());
    }
}
