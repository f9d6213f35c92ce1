// Stand-in for the Google Maps / Play services class UiSettings (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import android.util.Log;

/**
 * The map's UI controls. Get it from GoogleMap.d() (getUiSettings).
 */
public final class UiSettings {
	UiSettings(){
	}

	/**
	 * setZoomControlsEnabled: logs the zoom buttons being shown or hidden.
	 */
	public void a(boolean enabled){
		Log.i(GoogleMap.TAG, "setZoomControlsEnabled " + enabled);
	}
}
