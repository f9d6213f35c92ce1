/*
 * Checks the saved-route map screen. Each test stores a trip through TaxiHistoryListTest.trip and
 * opens TaxiMapPath with that trip's row id as the "_id" extra. It then inspects the markers and
 * polylines recorded on the map that the screen's fragment hands back. A trip with points should
 * give a start marker, an end marker and one line through every point in saved order; a trip with
 * no points gives an empty map.
 */
package com.lorsalin.taximeter;

import static com.lorsalin.taximeter.TaxiHistoryListTest.YEAR;
import static com.lorsalin.taximeter.TaxiHistoryListTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaxiMapPathTest {

    /**
     * Returns whatever the getMapAsync callback stored before the call returned, so the tests need
     * that callback to run at once; otherwise they get null.
     */
    static GoogleMap show(long id) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TaxiMapPath.class).putExtra("_id", id);
        TaxiMapPath a = Robolectric.buildActivity(TaxiMapPath.class, it).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Joins the plain double strings, so 37.50 and 127.00 come out as "37.5,127.0", the form the
     * assertions compare.
     */
    static String s(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    @Test
    public void drawsStartAndEndMarkersAndOneLineThroughTheSavedPoints() {
        // The trailing numbers are latitude, longitude pairs; the first and last pairs should
        // become the start and end markers.
        long id = trip(YEAR + "-03-05 10:00:00", 5200, 5000, true, 37.50, 127.00, 37.51, 127.02, 37.53, 127.05);
        GoogleMap map = show(id);
        List<MarkerOptions> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("37.5,127.0", s(markers.get(0).getPosition()));
        assertEquals(R.drawable.start, markers.get(0).getIcon().getResourceId());
        assertEquals("37.53,127.05", s(markers.get(1).getPosition()));
        assertEquals(R.drawable.end, markers.get(1).getIcon().getResourceId());
        assertEquals(1, map.getPolylines().size());
        StringBuilder line = new StringBuilder();
        for (LatLng p : map.getPolylines().get(0).getPoints()) line.append(s(p)).append(' ');
        assertEquals("37.5,127.0 37.51,127.02 37.53,127.05 ", line.toString());
    }

    @Test
    public void tripWithoutPointsDrawsNothing() {
        GoogleMap map = show(trip(YEAR + "-03-05 10:00:00", 5200, 5000, true));
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }
}
