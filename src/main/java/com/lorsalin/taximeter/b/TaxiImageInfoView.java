/*
 * A fare panel for TaxiMeter that shows a taxi picture, one of two info blocks (normal or
 * premium), and left and right arrow images. setTaxiInfo picks the block by type, swaps the
 * picture and fills in the base, time and distance text. Arrow clicks call back into the owning
 * TaxiMeter's selectGalleryItem with 0 or 1. setBuLeft and setBuRight each toggle one arrow
 * together with the padding views that stand in for it.
 */
package com.lorsalin.taximeter.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeter;

public class TaxiImageInfoView extends FrameLayout{

	private Context context;
	/**
	 * The owning screen; arrow clicks are forwarded to it.
	 */
	private TaxiMeter meter;
	private ImageView image;
	private ImageView leftButton;
	private ImageView rightButton;
	/**
	 * Showing an arrow hides its own padding and shows the padding on the opposite side, which
	 * keeps the picture placed to match.
	 */
	private View leftPadding;
	private View rightPadding;
	
	private LinearLayout pos1Layout;
	private TextView type1View;
	private TextView base1View;
	private TextView time1View;
	private TextView distance1View;
	
	private LinearLayout pos2Layout;
	private TextView type2View;
	private TextView base2View;
	private TextView time2View;
	private TextView distance2View;
	
	public TaxiImageInfoView(TaxiMeter meter) {
		super(meter.getBaseContext());
		this.meter = meter;
		this.context = meter.getBaseContext();
		
		LayoutInflater.from(context).inflate(R.layout.taxi_image_info, this);
		
		image = (ImageView) findViewById(R.id.taxiimage);
		leftButton = (ImageView) findViewById(R.id.buleft);
		rightButton = (ImageView) findViewById(R.id.buright);
		
		leftPadding = findViewById(R.id.buleft_padding);
		rightPadding = findViewById(R.id.buright_padding);
		
		
		pos1Layout = (LinearLayout) findViewById(R.id.taxipos1);
		type1View = (TextView) findViewById(R.id.taxitype1);
		base1View = (TextView) findViewById(R.id.taxibase1value);
		time1View = (TextView) findViewById(R.id.taxitime1value);
		distance1View = (TextView) findViewById(R.id.taxidistance1value);
		
		pos2Layout = (LinearLayout) findViewById(R.id.taxipos2);
		type2View = (TextView) findViewById(R.id.taxitype2);
		base2View = (TextView) findViewById(R.id.taxibase2value);
		time2View = (TextView) findViewById(R.id.taxitime2value);
		distance2View = (TextView) findViewById(R.id.taxidistance2value);
		
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The left arrow always selects gallery item 0 and the right arrow always selects
				// item 1.
				TaxiImageInfoView.this.meter.selectGalleryItem(0);
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TaxiImageInfoView.this.meter.selectGalleryItem(1);
			}
		});
	}

	// Shows the fare info for the given taxi type ("NO" is the normal taxi)
	public void setTaxiInfo(String type, String base, String time, String distance, String desc){
		
		TextView distView;
		// type must not be null. Any value other than "NO" takes the premium panel. Only one
		// panel is visible at a time.
		if(type.equals("NO")){
			pos1Layout.setVisibility(View.VISIBLE);
			pos2Layout.setVisibility(View.GONE);
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_normal_taxi));
			type1View.setText(context.getString(R.string.word_taxi_normal));
			base1View.setText(base);
			time1View.setText(time);
			// distView points at the distance field of the visible panel, so one setText below
			// covers both branches. desc is not shown.
			distView =  distance1View;
		}else{
			pos2Layout.setVisibility(View.VISIBLE);
			pos1Layout.setVisibility(View.GONE);
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_special_taxi));
			type2View.setText(context.getString(R.string.word_taxi_premium));
			base2View.setText(base);
			time2View.setText(time);
			distView =  distance2View;
		}
		distView.setText(distance);
	}
	
	/**
	 * Only the showing branch touches the paddings, and hiding leaves them as they were. For
	 * example, setBuLeft(true) followed by setBuRight(false) leaves the right padding visible
	 * where the right arrow was.
	 */
	public void setBuLeft(boolean left){
		if(left){
			leftButton.setVisibility(View.VISIBLE);
			leftPadding.setVisibility(View.GONE);
			rightPadding.setVisibility(View.VISIBLE);
		}else{
			leftButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Mirrors setBuLeft. When both are called with true, the later call decides which padding
	 * stays visible: left then right ends with the left padding shown and the right one gone.
	 */
	public void setBuRight(boolean right){
		if(right){
			rightButton.setVisibility(View.VISIBLE);
			rightPadding.setVisibility(View.GONE);
			leftPadding.setVisibility(View.VISIBLE);
		}else{
			rightButton.setVisibility(View.GONE);
		}
	}
}
