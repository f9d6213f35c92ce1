// Stand-in for the Google Maps / Play services class BitmapDescriptorFactory (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory(){
	}

	/**
	 * An image from a drawable resource. The resource is not loaded.
	 */
	public static BitmapDescriptor fromResource(int resourceId){
		// Needs no Maps initialisation; the real factory throws first.
		return new BitmapDescriptor(resourceId);
	}
}
