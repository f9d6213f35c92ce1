// Stand-in for the Google Maps / Play services class LatLng (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude){
		// Stored as given; the real LatLng clamps latitude to ±90 and wraps longitude into
		// -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
