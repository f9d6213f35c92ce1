// Stand-in for the Google Maps / Play services class LocationSource (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import android.location.Location;

/**
 * A source of my-location fixes. The map calls activate when it starts using the source and
 * deactivate when it stops.
 */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
