/*
 * A list row view for one saved trip that inflates history_item into itself and keeps the five
 * text fields it shows. Next to the text it holds the row id, the memo and the real fare as a
 * number. The text setters ignore null and cut input to 80 characters. setRealAmt formats the
 * number with thousands separators and the won suffix. copyTo moves only the visible text to
 * another row, not the hidden values.
 */
package com.lorsalin.taximeter.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.taximeter.R;

import java.text.DecimalFormat;

public class HistoryItemView extends LinearLayout {
	protected long rowId;
	protected TextView infoView;
	protected TextView dateView;
	protected TextView amountView;
	
	protected TextView startNameView;
	protected TextView endNameView;
	
	protected long realAmount;
	/**
	 * Groups digits by thousands with no decimals, so 12500 shows as 12,500.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#,###");
	
	protected String meterMemo;
	
	private Context mContext;

	public HistoryItemView(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater.from(context).inflate(R.layout.history_item, this);

		dateView = (TextView)findViewById(R.id.item_date);
		amountView = (TextView)findViewById(R.id.item_amount);
		infoView = (TextView)findViewById(R.id.item_info);
		
		startNameView = (TextView)findViewById(R.id.start_name);
		endNameView = (TextView)findViewById(R.id.end_name);
	}
	
	/**
	 * Copies displayed text only; rowId, meterMemo and realAmount on v keep their old values.
	 */
	public void copyTo(HistoryItemView v) {
		v.infoView.setText(infoView.getText());
		v.dateView.setText(dateView.getText());
		v.amountView.setText(amountView.getText());
		v.startNameView.setText(startNameView.getText());
		v.endNameView.setText(endNameView.getText());
	}

	public long get_id() {
		return rowId;
	}
	
	public String getMeterMemo() {
		return this.meterMemo;
	}
	
	/**
	 * A narrowing cast, so an amount outside int range wraps around instead of raising an error.
	 */
	public int getRealAmt() {
		return (int)realAmount;
	}

	public void setEndName(String name) {
		if (name == null) return;
			// Limit size to the 80 first characters
		if (name.length() > 80) name = name.substring(0, 80);

		endNameView.setText(name);
	}

	public void setItemAmt(String amt) {
		amountView.setText(amt);
	}

	public void setItemDate(String date) {
		if (date == null) return;
		// Limit size to the 80 first characters
		if (date.length() > 80) date = date.substring(0, 80);

		dateView.setText(date);
	}

	public void setItemInfo(String title) {
		if (title == null) return;
		// Limit size to the 80 first characters
		if (title.length() > 80) title = title.substring(0, 80);

		infoView.setText(title);
	}

	public void setMeterMemo(String memo) {
		this.meterMemo = memo;
	}

	public void setProgress(boolean show) {
	}

	/**
	 * realAmt is unboxed before the assignment, so a null argument throws NullPointerException and
	 * nothing is set. The text written here replaces any text from setItemAmt; 12500 becomes
	 * 12,500 followed by the wonchar string.
	 */
	public void setRealAmt(Long realAmt) {
		this.realAmount = realAmt;
		
		String realAmtStr = amountFormat.format(realAmt);
		this.amountView.setText(realAmtStr + mContext.getString(R.string.wonchar));
	}

	public void setStartName(String name) {
		if (name == null) return;
		// Limit size to the 80 first characters
		if (name.length() > 80) name = name.substring(0, 80);

		startNameView.setText(name);
	}

	public void set_id(long rowId) {
		this.rowId = rowId;
	}
}
