// Stand-in for the Google Maps / Play services class CameraUpdate (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: where to look and at which zoom level. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom){
		this.target = target;
		this.zoom = zoom;
	}
}
