/*
 * Holds a route as a list of GeoPoints together with a two-pixel paint whose color shows the
 * highlight state: red when highlighted, blue otherwise.
 */
package com.lorsalin.taximeter.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class RouteOverlay {
	private boolean highlighted;
	private Paint paint;
	private ArrayList<GeoPoint> points;
	
	public RouteOverlay(Context ctxt, ArrayList<GeoPoint> points, boolean highlighted){
		// A null list becomes an empty one, so clear never meets null.
		if(points == null)
			this.points = new ArrayList<GeoPoint>();
		else
			this.points = points;
		this.paint = new Paint();
		this.paint.setStrokeWidth(2.0f);
		this.highlighted = highlighted;
		this.paint.setARGB(255, 255, 0, 0);
		
		if(this.highlighted)
			this.paint.setColor(Color.RED);
		else
			this.paint.setColor(Color.BLUE);
	}
	
	/**
	 * The caller's list is stored by reference, so clearing here also empties the list that was
	 * passed in.
	 */
	public void clear(){
		this.points.clear();
	}
}
