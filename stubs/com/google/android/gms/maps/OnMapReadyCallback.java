// Stand-in for the Google Maps / Play services class OnMapReadyCallback (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
