// Stand-in for the Google Maps / Play services class GooglePlayServicesUtil (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public final class GooglePlayServicesUtil {
	private static final String TAG = "MapStandIn";

	private GooglePlayServicesUtil(){
	}

	/**
	 * Always 0 (ConnectionResult.SUCCESS), since the stand-in needs no Play services.
	 */
	public static int isGooglePlayServicesAvailable(Context context){
		return 0;
	}

	/**
	 * There is no error to resolve, so this logs and returns null, as the real method does for an
	 * error it has no dialog for.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode){
		// Null for every code; Play services gives a dialog for resolvable codes.
		Log.i(TAG, "getErrorDialog " + errorCode + " request " + requestCode + ": no dialog");
		return null;
	}
}
