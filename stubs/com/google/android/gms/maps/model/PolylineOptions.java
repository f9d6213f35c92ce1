// Stand-in for the Google Maps / Play services class PolylineOptions (no renderer; keeps and logs what it is asked to draw).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points and colour of a line to draw. The colour defaults to opaque black.
 */
public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xff000000;

	public PolylineOptions(){
	}

	/**
	 * Appends point to the end of the line.
	 */
	public PolylineOptions add(LatLng point){
		points.add(point);
		return this;
	}

	/**
	 * Sets the line colour as an ARGB int.
	 */
	public PolylineOptions color(int color){
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints(){
		return points;
	}

	public int getColor(){
		return color;
	}
}
