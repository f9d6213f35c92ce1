/*
 * Draws one trip's recorded route on a Google map. onCreate opens the database, reads the trip id
 * from the _id extra (0 if the extra is absent) and requests the map. onMapReady then reads that
 * trip's points, centres the camera on the first one at zoom 17, marks the start and the end, and
 * joins every point with a blue line. The database is closed in onDestroy.
 */
package com.lorsalin.taximeter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class TaxiMapPath extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;
    private TaxiMeterDbAdapter dba;
    private long _id;
   
    @Override
    public void onMapReady(GoogleMap googlemap) {
        map = googlemap;
        googlemap.getUiSettings().setZoomControlsEnabled(true);
        // In every row, column 4 is read as latitude and column 3 as longitude.
        Cursor points = dba.getGeoData(_id);
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(Color.BLUE);
        MarkerOptions marker1 = null;
        // There is no points
        if(points.getCount() <= 0) {
            points.close();
            return;
        }
        points.moveToFirst();
        double lat = points.getDouble(4);
        double lng = points.getDouble(3);
        LatLng latLng = new LatLng(lat, lng);
        map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, 17));
       
       //달리기 시작.
        marker1 = new MarkerOptions();
        marker1.icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
        marker1.position(latLng);
        map.addMarker(marker1);
        
        LatLng lastLatLng = null;
        // The loop starts again from the first row, so the line begins at the start marker.
        // Because at least one row exists, lastLatLng is always set afterwards, and a one-point
        // trip gets both markers at the same spot.
        while( !points.isAfterLast() ) {
            lat = points.getDouble(4);
            lng = points.getDouble(3);
            lastLatLng = new LatLng(lat, lng);
            lineOptions.add(lastLatLng);
            points.moveToNext();
        }
        
        points.close();
        
        if(lastLatLng != null) {
            marker1 = new MarkerOptions();
            marker1.icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
            marker1.position(lastLatLng);
            map.addMarker(marker1);
        }
        
        map.addPolyline(lineOptions);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_direct_map_next);
        
        dba = new TaxiMeterDbAdapter(this);
        dba.open();
        
        Intent intent = getIntent();
        _id = intent.getLongExtra("_id", 0);
        
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    
    }

    @Override
    protected void onDestroy() {
        dba.close();
        super.onDestroy();
    }
    
   
}
