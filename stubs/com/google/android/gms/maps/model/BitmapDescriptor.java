// Stand-in for the Google Maps / Play services class BitmapDescriptor (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps.model;

/**
 * An image for a marker, kept as the drawable resource id it was made from.
 */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId){
		this.resourceId = resourceId;
	}

	public int getResourceId(){
		return resourceId;
	}
}
