/*
 * Feeds meter fare cards, one per map in fares, into TaxiImageInfoView. Each map holds
 * slash-separated strings under "base", "time" and "distance", plus a "type" and a "desc" image
 * name. bindFareView splits and formats these into fare, time and distance lines and decides which
 * side arrows show. The owning activity must be a TaxiMeter, because the constructor casts it.
 */
package com.lorsalin.taximeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeter;
import com.lorsalin.taximeter.b.TaxiImageInfoView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FareAdapter extends BaseAdapter {
	/** 미터기정보 */
	private ArrayList<HashMap<String, Object>> fares;
	
	/** TaxiMeter Activity */
	private TaxiMeter meter;
	
	/** Activity의 getBaseContext() */
	private Context context;
	
	/**
	 * Groups thousands and shows no decimals, so 3000.0 formats as "3,000".
	 */
	private DecimalFormat integerFormat = new DecimalFormat("#,###");
	/**
	 * Keeps up to two decimals and drops trailing zeros, so 1500 m shows as 1.5 and 2000 m as 2.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
	
	/** "NO" 미터기 요금 배율 */
	private float rateScale;
	
	public FareAdapter(Activity activity) {
		this.meter = (TaxiMeter)activity;
		this.context = activity.getBaseContext();
		this.fares = new ArrayList<HashMap<String, Object>>();
		this.rateScale = 1;
	}
	
	/** 미터기정보 셋팅 */
	private void bindFareView(TaxiImageInfoView view, int position) {
		// Expected formats are base "fare/meters", time "seconds/fare" and distance "meters/fare".
		// Each must split into at least two integer parts, or the parsing below throws.
		HashMap<String, Object> map = getItem(position);
		String meterType = (String) map.get("type");
		String meterBase = (String) map.get("base");
		String meterTime = (String) map.get("time");
		String meterDistance = (String) map.get("distance");
		String meterImageName = (String) map.get("desc");
		
		String fare, time, distance;
		String[] meterBaseInfo, meterTimeInfo, meterDistanceInfo;
		if(meterType.equals("NO")) {
			meterBaseInfo = meterBase.split("/");
			// Only the "NO" type multiplies amounts by rateScale, which the constructor sets to 1.
			// Example: base "3000/2000" at scale 1 shows 3,000, the wonchar string and " - 2km".
			fare  = integerFormat.format(Integer.parseInt(meterBaseInfo[0])*rateScale) +context.getString(R.string.wonchar)+" - ";
			fare += decimalFormat.format(Long.parseLong(meterBaseInfo[1]) / 1000.0) + "km";
			Log.d("check", fare);
			meterTimeInfo = meterTime.split("/");
			// The amount is displayed first even though it is the second field, so time "31/100"
			// shows 100, wonchar, " / ", 31 and word_second.
			time  = integerFormat.format(Integer.parseInt(meterTimeInfo[1])*rateScale) + context.getString(R.string.wonchar)+" / ";
			time += integerFormat.format(Integer.parseInt(meterTimeInfo[0])) + context.getString(R.string.word_second);

			meterDistanceInfo = meterDistance.split("/");
			distance  = integerFormat.format(Integer.parseInt(meterDistanceInfo[1])*rateScale) + context.getString(R.string.wonchar)+" / ";
			distance += integerFormat.format(Integer.parseInt(meterDistanceInfo[0])) + "m";
		}
		else {
			meterBaseInfo = meterBase.split("/");
			fare  = integerFormat.format(Integer.parseInt(meterBaseInfo[0])) + context.getString(R.string.wonchar)+" - ";
			fare += decimalFormat.format(Long.parseLong(meterBaseInfo[1]) / 1000.0) + "km";

			meterTimeInfo = meterTime.split("/");
			time  = integerFormat.format(Integer.parseInt(meterTimeInfo[1])) + context.getString(R.string.wonchar)+" / ";
			time += integerFormat.format(Integer.parseInt(meterTimeInfo[0])) + context.getString(R.string.word_second);

			meterDistanceInfo = meterDistance.split("/");
			distance  = integerFormat.format(Integer.parseInt(meterDistanceInfo[1])) + context.getString(R.string.wonchar)+" / ";
			distance += integerFormat.format(Integer.parseInt(meterDistanceInfo[0])) + "m";			
		}
		
		view.setTaxiInfo(meterType, fare, time, distance, meterImageName);

		/** 좌우 표시 활성화 셋팅 */
		if(getCount()>1) {
			if(meterType.equals("NO")) {
				view.setBuLeft(false);
				view.setBuRight(true);
				return;
			}
			view.setBuLeft(true);
		} else {
			view.setBuLeft(false);
		}
		view.setBuRight(false);
	}
	
	/**
	 * Returns the live list, so changes made through it appear on the next getView.
	 */
	public ArrayList<HashMap<String, Object>> getFares() {
		return fares;
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return fares.get(position);
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
	 * notify the view.
	 */
	public void setFares(ArrayList<HashMap<String, Object>> fares) {
		this.fares = fares;
	}

	/** 미터기 수만큼 return  */
	@Override
	public int getCount() {
		return fares.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if(v==null)
			v = new TaxiImageInfoView(meter);
		bindFareView((TaxiImageInfoView) v, position);
		return v;
	}
}
