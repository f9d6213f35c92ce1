/*
 * Lists fare regions from the database, one RegionItemView per row. reload copies every row from
 * getMeterUnits into maps and closes the cursor. bindRegionView turns one map into a star flag, a
 * region name and an optional description, both looked up as string resources, plus a one-line
 * fare guide. The database connection opened in the constructor stays open until release().
 */
package com.lorsalin.taximeter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiRegionList;
import com.lorsalin.taximeter.b.RegionItemView;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegionAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> regions;
	private TaxiRegionList activity;
	private Context context;
	private TaxiMeterDbAdapter db;
	private DecimalFormat integerFormat = new DecimalFormat("#,###");
	private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
	private Cursor cursor;
	
	public RegionAdapter(TaxiRegionList activity) {
		super();
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.db = new TaxiMeterDbAdapter(this.context);
		db.open();
		// Fills regions before the adapter is attached to a list.
		reload();
	}
	
	/**
	 * 지역 리스트 화면 셋팅
	 * 
	 * @param view
	 * @param position
	 */
	private void bindRegionView(RegionItemView view, int position) {
		HashMap<String, Object> row = regions.get(position);
		// Stores the row id on the view, because getItemId returns only the position.
		view.set_id((Long) row.get("_id"));
		String favorite = (String) row.get("favorite");
		String code = (String) row.get("code");
		String base = (String) row.get("base");
		String time = (String) row.get("time");
		String distance = (String) row.get("distance");
		String desc = (String) row.get("desc");
		
		// favorite must not be null, and only exactly "Y" turns the star on.
		if(favorite.equals("Y")) view.setStar(true);
		else view.setStar(false);
		
		// code holds a string resource name, not display text. It must name an existing resource:
		// getIdentifier otherwise returns 0, and getString then throws
		// Resources.NotFoundException.
		int idx = activity.getResources().getIdentifier(code, "string", activity.getPackageName());
		String regionName = activity.getResources().getString(idx);
		if(desc != null) {
			idx = activity.getResources().getIdentifier(desc, "string", activity.getPackageName());
			String regionDesc = activity.getResources().getString(idx);
			
			int descLength = regionDesc.length();
			
			view.setRegionDesc(regionDesc);
			// A non-empty description switches on the description marker and appends "+" to the
			// region name. An empty one is still set but left unmarked.
			if(descLength > 0) {
				view.setRegionDesc(true);
				regionName = regionName+"+";
			}
			else
				view.setRegionDesc(false);
		} else {
			view.setRegionDesc("");
			view.setRegionDesc(false);
		}
		view.setRegionName(regionName);
		
		String guide = "";
		// Example: base "3800/1600", time "31/100" and distance "132/100" give 3,800
		// wonchar/1.6km, then 31 word_second/100 wonchar, then 132m/100 wonchar. Here time shows
		// seconds before the amount.
		String[] meterBaseInfo = base.split("/");
		guide += integerFormat.format(Integer.parseInt(meterBaseInfo[0])) + context.getString(R.string.wonchar)+"/";
		guide += decimalFormat.format(Long.parseLong(meterBaseInfo[1]) / 1000.0) + "km, ";
		
		String[] meterTimeInfo = time.split("/");
		guide += integerFormat.format(Integer.parseInt(meterTimeInfo[0])) + context.getString(R.string.word_second)+"/";
		guide += integerFormat.format(Integer.parseInt(meterTimeInfo[1])) + context.getString(R.string.wonchar)+", ";

		String[] meterDistanceInfo = distance.split("/");
		guide += integerFormat.format(Integer.parseInt(meterDistanceInfo[0])) + "m/";
		guide += integerFormat.format(Integer.parseInt(meterDistanceInfo[1])) + context.getString(R.string.wonchar);
		
		view.setRegionDetail(guide);
	}

	/**
	 * Called when the cursor has at least one row. Copies every row into regions under the keys
	 * bindRegionView reads.
	 */
	public void loadRows() {
		while(!cursor.isAfterLast()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The column order must match getMeterUnits: id, favorite, code, base, time, distance,
			// desc.
			map.put("_id", cursor.getLong(0));
			map.put("favorite", cursor.getString(1));
			map.put("code", cursor.getString(2));
			map.put("base", cursor.getString(3));
			map.put("time", cursor.getString(4));
			map.put("distance", cursor.getString(5));
			map.put("desc", cursor.getString(6));
			regions.add(map);
			cursor.moveToNext();
		}
	}
	
	/**
	 * DB cursor 해제 및 DB 연결 해제
	 */
	public void release() {
		cursor.close();
		db.close();
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return regions.get(position);
	}
	
	/**
	 * DB에서 커서 얻기
	 */
	public void reload() {
		// Clears and refills the same list object, so views already attached see the new rows
		// after the notify.
		if(regions!=null) {
			regions.clear();
		} else {
			regions = new ArrayList<HashMap<String, Object>>();
		}
		
		cursor = db.getMeterUnits();
		if(cursor.moveToFirst())
			loadRows();
		
		// All rows are copied before notifying, so the cursor can be closed right after.
		notifyDataSetChanged();
		cursor.close();
	}
	
	@Override
	public int getCount() {
		if(regions==null) 
			return 0;
		else
			return regions.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is rebound in place; only new views are created, and they use the
		// activity as context.
		if(view==null)
			view = new RegionItemView(activity);
		bindRegionView((RegionItemView) view, position);
		return view;
	}
	
}
