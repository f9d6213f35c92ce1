// Stand-in for the Google Maps / Play services class MarkerOptions (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps.model;

/**
 * The position and icon of a marker to draw. A null icon means the default marker.
 */
public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions(){
	}

	public MarkerOptions position(LatLng position){
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon){
		this.icon = icon;
		return this;
	}

	public LatLng getPosition(){
		return position;
	}

	public BitmapDescriptor getIcon(){
		return icon;
	}
}
