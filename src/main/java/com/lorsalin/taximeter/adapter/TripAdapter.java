/*
 * Backs the full trip history list and keeps the sum of real fares over the loaded trips. The
 * constructor opens the database and calls deleteUnfinishedMeters, but it loads nothing until
 * setFilter, deleteTrip or updateTrip runs requery; until then getCount returns 0. Each requery
 * fetches trips for the current filter, copies them into maps, adds column 3 into totalFare,
 * notifies the view and closes the cursor. Writes made through deleteTrip and updateTrip are
 * followed by a requery, so the list and the total match the database.
 */
package com.lorsalin.taximeter.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.b.HistoryItemView;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 주행 기록용 어댑터
 * 
 */
public class TripAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> items;
	private Context context;
	private TaxiMeterDbAdapter db;
	private DecimalFormat distanceFormat = new DecimalFormat("#,###");
	private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat displayFormat;
	private String filter;
	private Cursor cursor;
	/**
	 * The sum of real fares from the last requery, or 0 when that query returned no rows.
	 */
	private int totalFare;

	public TripAdapter(Context context) {
		super();
		this.context = context;
		db = new TaxiMeterDbAdapter(this.context);
		db.open();
		displayFormat = new SimpleDateFormat(this.context.getResources().getString(R.string.date_pattern));
		filter = null;
		// Runs once per adapter, before any trip is read.
		db.deleteUnfinishedMeters();
	}

	/**
	 * 주행 기록 화면 셋팅
	 * 
	 * @param view
	 * @param position
	 */
	private void bindTripView(HistoryItemView view, int position) {
		HashMap<String, Object> row = items.get(position);
		Log.i(TripAdapter.class.getSimpleName(), "position : " + position + "  " + row.get("timestamp"));
		// Keeps the database row id on the view, because getItemId returns only the position.
		view.set_id((Long) row.get("_id"));
		
		Date date = null;
		try {
			date = parseFormat.parse((String) row.get("timestamp"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The info line below shows time divided by 60000 with integer division, so 150000 gives 2
		// minutes, and real fare minus meter fare, which is negative when the real fare is lower.
		view.setItemDate(displayFormat.format(date));
		// 거리/시간/오차
		view.setItemInfo(context.getString(R.string.word_trip) + ":" + distanceFormat.format((Long) row.get("distance")) + "m" + "  " 
				+ (Long) row.get("time") / 60000 + context.getString(R.string.word_minute) + "  " 
				+ context.getString(R.string.word_error) + ":" + distanceFormat.format((Long) row.get("real_fare") - (Long) row.get("meter_fare"))
				+ context.getString(R.string.wonchar));
		view.setStartName((String) row.get("start_name"));
		view.setEndName((String) row.get("end_name"));
		view.setRealAmt((Long) row.get("real_fare"));
		view.setMeterMemo((String) row.get("memo"));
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
		return items.get(position);
	}

	/**
	 * Meaningful only after a requery, that is, after setFilter, deleteTrip or updateTrip has run.
	 */
	public int getTotalFare() {
		return totalFare;
	}

	/**
	 * 커서에서 DB로부터 Rows 읽어 오기
	 */
	public void loadRows() {
		// Reset here as well as in requery, so a direct call also starts from 0.
		totalFare = 0;
		if(cursor.getCount()<=0)
			return;
		
		while(!cursor.isAfterLast()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", cursor.getLong(0));
			map.put("distance", cursor.getLong(1));
			map.put("extra_charge", cursor.getLong(2));
			map.put("real_fare", cursor.getLong(3));
			map.put("timestamp", cursor.getString(4));
			map.put("time", cursor.getLong(5));
			map.put("memo", cursor.getString(6));
			map.put("meter_fare", cursor.getLong(7));
			map.put("meter_code", cursor.getString(8));
			// The start name is read from column 11 and the end name from column 10; column 9 is
			// not read.
			map.put("start_name", cursor.getString(11));
			map.put("end_name", cursor.getString(10));
			// The compound assignment narrows the long sum back to int. Three trips of 12000, 8500
			// and 4300 give 24800.
			totalFare += cursor.getLong(3);
			items.add(map);
			cursor.moveToNext();
		}
	}

	/**
	 * DB에서 커서 얻기
	 */
	public void requery() {
		if(items!=null) {
			items.clear();
		} else {
			items = new ArrayList<HashMap<String, Object>>();
		}
		
		// filter stays null until setFilter is called, and the matching is done inside
		// getMetersByDate.
		cursor = db.getMetersByDate(filter);
		totalFare = 0;
		Log.i("HHHH", "CustomerAdapter cursor count : " + cursor.getCount());
		
		if(cursor.moveToFirst())
			loadRows();
		
		notifyDataSetChanged();
		cursor.close();
	}
	
	public void deleteTrip(long id) {
		// Deletes the row, then rebuilds items and totalFare so the removed trip leaves both the
		// list and the sum.
		db.deleteMeter(id);
		requery();
	}

	@Override
	public int getCount() {
		if(items==null) 
			return 0;
		else
			return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null)
			view = new HistoryItemView(this.context);
		bindTripView((HistoryItemView) view, position);
		return view;
	}

	public void setFilter(String filter) {
		this.filter = filter;
		requery();
	}
		
	public void updateTrip(long id, ContentValues values) {
		// values holds the columns to change; the list is rebuilt afterward so bound views show
		// the new values.
		db.updateMeter(values, id);
		requery();
	}
}
