/*
 * Checks the region list built from the fare data that SyncUtils loads. Each row shows a name, an
 * optional description and a fare guide. Tapping a row's star stores favorite Y or N, after which
 * the adapter is reloaded. Row 0 stays starred whatever is tapped.
 */
package com.lorsalin.taximeter;

import static com.lorsalin.taximeter.TaxiHistoryListTest.idle;
import static com.lorsalin.taximeter.TaxiHistoryListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lorsalin.taximeter.adapter.RegionAdapter;
import com.lorsalin.taximeter.util.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxiRegionListTest {

    /** Read from the adapter, which each star tap reloads from the database. */
    static Object favorite(ListView list, int row) {
        return ((RegionAdapter) list.getAdapter()).getItem(row).get("favorite");
    }

    /** Loads the bundled fare table as TaxiMeter does at start, then opens the list. */
    static ListView open() {
        SyncUtils.syncTaximeterData(RuntimeEnvironment.getApplication());
        // visible() lets the ListView lay out its rows so getChildAt can return them; idle lets
        // queued main-thread work finish first.
        TaxiRegionList a = Robolectric.buildActivity(TaxiRegionList.class).setup().visible().get();
        idle();
        return a.findViewById(R.id.region_list);
    }

    /**
     * getChildAt counts laid-out children, which matches adapter rows here only while the list is
     * unscrolled.
     */
    static CompoundButton star(ListView list, int row) {
        return (CompoundButton) list.getChildAt(row).findViewById(R.id.star);
    }

    @Test
    public void listsTheBundledRegionsWithNameDescriptionAndFareGuide() {
        ListView list = open();
        assertEquals(5, list.getAdapter().getCount());
        View seoul = list.getChildAt(0), gyeonggi = list.getChildAt(3);
        assertEquals("Seoul", text(seoul, R.id.region_name));
        // Seoul has no description, so its description view is gone rather than blank.
        assertEquals(View.GONE, seoul.findViewById(R.id.region_desc).getVisibility());
        assertEquals("3,800 won/2km, 31 sec/100 won, 132m/100 won", text(seoul, R.id.region_detail));
        assertTrue(star(list, 0).isChecked());
        assertEquals("Busan", text(list.getChildAt(1), R.id.region_name));
        assertEquals("Gyeonggi+", text(gyeonggi, R.id.region_name));
        assertEquals(View.VISIBLE, gyeonggi.findViewById(R.id.region_desc).getVisibility());
        assertEquals("Suwon fares. Other cities may differ.", text(gyeonggi, R.id.region_desc));
        assertEquals("Gangwon+", text(list.getChildAt(4), R.id.region_name));
    }

    @Test
    public void starStoresFavoriteAndRefreshesButRowOneStaysStarred() {
        ListView list = open();
        // Row 1 starts unstarred: the first tap stores Y and the second stores N.
        for (String expected : new String[] {"Y", "N"}) {
            star(list, 1).performClick();
            idle();
            assertEquals(expected, favorite(list, 1));
        }
        // Row 0's star cannot be cleared: a tap leaves both the checkbox and the stored value at
        // Y.
        star(list, 0).performClick();
        idle();
        assertTrue(star(list, 0).isChecked());
        assertEquals("Y", favorite(list, 0));
    }
}
