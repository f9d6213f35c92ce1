// Stand-in for the Google Maps / Play services class GoogleMap (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing. It keeps the camera, the polylines and the markers it is given, and
 * logs each change, my-location included, under the tag "MapStandIn".
 */
public final class GoogleMap {
	static final String TAG = "MapStandIn";

	private final UiSettings uiSettings = new UiSettings();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng cameraTarget;
	private float cameraZoom;
	private LocationSource locationSource;
	private LocationSource.OnLocationChangedListener sourceListener;

	public GoogleMap(){
	}

	public UiSettings getUiSettings(){
		return uiSettings;
	}

	/**
	 * Logs the my-location layer being turned on or off.
	 */
	public void setMyLocationEnabled(boolean enabled){
		// Only logs; on a device, turning the layer on without a location permission throws
		// SecurityException.
		Log.i(TAG, "setMyLocationEnabled " + enabled);
	}

	/**
	 * Jumps the camera to the update's target and zoom.
	 */
	public void moveCamera(CameraUpdate update){
		setCamera(update);
		Log.i(TAG, "moveCamera " + format(cameraTarget) + " zoom " + cameraZoom);
	}

	/**
	 * Moves the camera to the update's target and zoom. Without a renderer the move is immediate.
	 */
	public void animateCamera(CameraUpdate update){
		setCamera(update);
		Log.i(TAG, "animateCamera " + format(cameraTarget) + " zoom " + cameraZoom);
	}

	/**
	 * Keeps a copy of the options, so later changes to them do not change this polyline.
	 */
	public void addPolyline(PolylineOptions options){
		// Returns nothing, where GoogleMap.addPolyline returns the Polyline it drew.
		PolylineOptions copy = new PolylineOptions();
		for(LatLng point : options.getPoints())
			copy.add(point);
		copy.color(options.getColor());
		polylines.add(copy);

		StringBuilder points = new StringBuilder();
		for(LatLng point : copy.getPoints())
			points.append(' ').append(format(point));
		Log.i(TAG, "addPolyline color #" + Integer.toHexString(copy.getColor()) + " points" + points);
	}

	/**
	 * Keeps a copy of the options, so later changes to them do not change this marker.
	 */
	public void addMarker(MarkerOptions options){
		// Returns nothing, where GoogleMap.addMarker returns the Marker it drew.
		MarkerOptions copy = new MarkerOptions();
		copy.position(options.getPosition());
		copy.icon(options.getIcon());
		markers.add(copy);

		String icon = copy.getIcon() == null ? "default" : "resource 0x" + Integer.toHexString(copy.getIcon().getResourceId());
		Log.i(TAG, "addMarker " + format(copy.getPosition()) + " icon " + icon);
	}

	/**
	 * Deactivates the previous source, if any, then activates the new one with a listener that
	 * logs the my-location fix. A null source only deactivates.
	 */
	public void setLocationSource(LocationSource source){
		if(locationSource != null){
			sourceListener = null;
			locationSource.deactivate();
			Log.i(TAG, "setLocationSource: deactivated previous source");
		}
		locationSource = source;
		if(source == null)
			return;

		LocationSource.OnLocationChangedListener listener = new LocationSource.OnLocationChangedListener(){
			@Override
			public void onLocationChanged(Location location){
				// A listener from a source that has since been replaced is ignored.
				if(sourceListener != this)
					return;
				// Only logs the fix, while the real map moves its my-location dot to it.
				Log.i(TAG, "my location " + (location == null ? "null" : location.getLatitude() + "," + location.getLongitude()));
			}
		};
		sourceListener = listener;
		Log.i(TAG, "setLocationSource: activating source");
		source.activate(listener);
	}

	public List<PolylineOptions> getPolylines(){
		return Collections.unmodifiableList(polylines);
	}

	public List<MarkerOptions> getMarkers(){
		return Collections.unmodifiableList(markers);
	}

	private void setCamera(CameraUpdate update){
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	private static String format(LatLng point){
		if(point == null)
			return "null";
		return point.latitude + "," + point.longitude;
	}
}
