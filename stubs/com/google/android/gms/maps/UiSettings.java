// Stand-in for the Google Maps / Play services class UiSettings (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps;

import android.util.Log;

/**
 * The map's UI controls. Get it from GoogleMap.getUiSettings().
 */
public final class UiSettings {
	UiSettings(){
	}

	/**
	 * Logs the zoom buttons being shown or hidden.
	 */
	public void setZoomControlsEnabled(boolean enabled){
		Log.i(GoogleMap.TAG, "setZoomControlsEnabled " + enabled);
	}
}
