// Stand-in for the Google Maps / Play services class CameraUpdateFactory (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory(){
	}

	/**
	 * Centres the camera on latLng at the given zoom level.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom){
		// Works with no Maps initialisation; the Play services factory throws until initialised.
		return new CameraUpdate(latLng, zoom);
	}
}
