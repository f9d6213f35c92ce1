/*
 * Sets up the paints used to draw map pins: a dark grey anti-aliased fill, a white two-pixel
 * outline stroke and white text at size 12.5. The constructor also decodes the blue and red pin
 * images from resources into local variables.
 */
package com.lorsalin.taximeter.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.lorsalin.taximeter.R;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class MapPinPainter  {
	private Context context ;
	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private Paint fillPaint;
	private TextPaint textPaint;
	private Paint strokePaint;
	
	public MapPinPainter(Context ctxt, Drawable mapPath){
		this.context = ctxt;
		fillPaint = new Paint();
		fillPaint.setARGB(255, 75, 75, 75);
		fillPaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setARGB(255, 255, 255, 255);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Stroke width is in pixels, so the outline keeps the same width on every screen density.
		strokePaint.setStrokeWidth(2f);
		
		textPaint = new TextPaint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setAntiAlias(true);
		// Text size is in pixels as well, not scaled by density.
		textPaint.setTextSize(12.5f);
		
		Bitmap bluePin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.blue_pin);
		Bitmap redPin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.red_pin);
		
		
	}
}
