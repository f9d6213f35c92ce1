/*
 * A list row for one region, inflated from region_item, whose star toggle writes a favorite flag
 * straight to the database. On each star click it opens a TaxiMeterDbAdapter, stores "Y" or "N"
 * for this row id, closes the adapter and asks the owning TaxiRegionList to refresh. Row id 1 is
 * exempt and is forced back to checked. The text setters skip null and cut input to 80 characters.
 */
package com.lorsalin.taximeter.b;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiRegionList;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

public class RegionItemView extends LinearLayout {

	protected long rowId;
	protected TextView nameView;
	protected TextView detailView;
	protected TextView descView;
	protected CompoundButton starButton;
	private Context context;
	/**
	 * Kept so the whole list can be redrawn after a favorite changes.
	 */
	private TaxiRegionList regionList;
	
	public RegionItemView(TaxiRegionList list) {
		super(list);
		context = list.getBaseContext();
		regionList = list;
		
		LayoutInflater.from(context).inflate(R.layout.region_item, this);
		
		nameView = (TextView)findViewById(R.id.region_name);
		detailView = (TextView)findViewById(R.id.region_detail);
		descView = (TextView)findViewById(R.id.region_desc);
		starButton = (CompoundButton)findViewById(R.id.star);
		
		starButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// rowId comes from set_id, so it must be set before the row is clicked; only id 1
				// is held fixed.
				if(get_id()!= 1L){
					TaxiMeterDbAdapter dbAdapter = new TaxiMeterDbAdapter(RegionItemView.this.context);
					dbAdapter.open();
					ContentValues cv = new ContentValues();
					// A CompoundButton toggles itself before its click listener runs, so isChecked
					// here is the new state and the stored flag matches what the user now sees.
					cv.put("favorite", (starButton.isChecked() ? "Y"  : "N"));
					Log.i("TaxiRegionItem", "selected row_id : "+get_id());
					dbAdapter.updateRegion(get_id(), cv);
					dbAdapter.close();
					regionList.refresh();
					
				}else{
					// Row 1 always stays starred
					starButton.setChecked(true);
				}
			}
		});
		
	}

	public long get_id() {
		return rowId;
	}
	
	public void setStar(boolean selected){
		starButton.setChecked(selected);
	}
	
	/**
	 * Overloaded on boolean to control visibility; GONE also frees the space the description took.
	 */
	public void setRegionDesc(boolean visible){
		descView.setVisibility((visible?View.VISIBLE:View.GONE));
	}
	
	public void setRegionDesc(String desc) {
		if (desc == null) return;
		// Limit size to the 80 first characters
			if (desc.length() > 80) desc = desc.substring(0, 80);
	
		descView.setText(desc);
	}

	public void setRegionDetail(String detail) {
		if (detail == null) return;
		// Limit size to the 80 first characters
			if (detail.length() > 80) detail = detail.substring(0, 80);
	
		detailView.setText(detail);
	}
	
	public void setRegionName(String name) {
		if (name == null) return;
		// Limit size to the 80 first characters
			if (name.length() > 80) name = name.substring(0, 80);
	
		nameView.setText(name);
	}

	public void set_id(long rowId) {
		this.rowId = rowId;
	}
}
