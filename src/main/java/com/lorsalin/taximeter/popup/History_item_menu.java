/*
 * A detail popup for one saved trip, filled entirely from string extras in the launching intent.
 * It reformats the stored date with the date_pattern resource and shows the distance with
 * separators. It also shows the driving time in whole minutes, the gap between real and meter
 * fare, both locations and the formatted real fare. Its buttons open TaxiMapPath for the route,
 * open MemoActivity to edit the memo and fare, delete the trip row, or close. The MemoActivity
 * result comes back through onActivityResult, which writes the memo and real fare to the same row.
 */
package com.lorsalin.taximeter.popup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalin.taximeter.MemoActivity;
import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMapPath;
import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class History_item_menu extends Activity {
	/**
	 * Built with this activity as context when the field is initialized; each use pairs open with
	 * close, so no connection stays open between clicks.
	 */
	TaxiMeterDbAdapter database = new TaxiMeterDbAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	  /**** 팝업창 이외의 화면 포커스 없애기 ****/
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0f;
		getWindow().setAttributes(lpWindow);
	  /**** 팝업창 이외의 화면 포커스 없애기 ****/
		
		setContentView(R.layout.popup_history_item_menu);

		// Every extra is read as a String and the numeric ones are parsed further down. A missing
		// extras bundle, or a missing or non-numeric value, throws and stops onCreate.
		Intent intent = getIntent();
		String historyDateStr = intent.getExtras().getString("date");
		String historyDrivingTimeStr = intent.getExtras().getString("driving_time");
		String historyEndLocationStr = intent.getExtras().getString("end_location");
		String historyStartLocationStr = intent.getExtras().getString("start_location");
		String historyDistanceStr = intent.getExtras().getString("distance");
		String historyMeterFareStr = intent.getExtras().getString("meter_fare");
		String historyRealFareStr = intent.getExtras().getString("real_fare");
		
		final String id = intent.getExtras().getString("id");
		final String memo = intent.getExtras().getString("memo");
		// Keeps the raw fare, because the variable is reassigned below with separators.
		// Integer.parseInt on "12,500" would throw.
		final String rawRealFareStr = historyRealFareStr;

		// Parses with the storage pattern and writes with the localized one. On a parse failure
		// the date view keeps its layout text and the rest of onCreate still runs.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat writeFormat;
		String strDate;
		Date date;
		try {
			date = formatter.parse(historyDateStr);
			String pattern = getResources().getString(R.string.date_pattern);
			writeFormat = new SimpleDateFormat(pattern);
			strDate = writeFormat.format(date);

			TextView dateView = (TextView)findViewById(R.id.history_menu_date);
			dateView.setText(strDate);  
		} catch (ParseException e) {
			e.printStackTrace();
		}       


		DecimalFormat decimalFormat = new DecimalFormat("#,###");

		// A stored distance of 12345 shows as 12,345m.
		String historyDistanceStrTemp = decimalFormat.format(Long.valueOf(historyDistanceStr));

		TextView distanceView = (TextView)findViewById(R.id.history_menu_distance);
		distanceView.setText(getResources().getString(R.string.word_trip)+":" +historyDistanceStrTemp +"m, " );

		// time is stored in ms; integer division drops the remainder, e.g. 479999 gives 7 and 480000 gives 8.
		Long drivingTime = Long.valueOf(historyDrivingTimeStr) / 60000;

		TextView drivingTimeView = (TextView)findViewById(R.id.history_menu_driving_time);
		drivingTimeView.setText(drivingTime.toString()+getResources().getString(R.string.word_minute)+", " );

		// The gap is real minus meter. A real fare of 12000 and a meter fare of 11500 give 500,
		// and a real fare below the meter fare shows as a negative number. Both strings must still
		// be plain integers here, before separators are added below.
		int gapAmount = Integer.parseInt(historyRealFareStr) - Integer.parseInt(historyMeterFareStr);

		String gapAmountTemp = String.valueOf(gapAmount);

		TextView gapAmountView = (TextView)findViewById(R.id.history_menu_gap_amount);
		gapAmountView.setText(getResources().getString(R.string.word_error)+":"+gapAmountTemp+ getResources().getString(R.string.wonchar));

		TextView endLocationView = (TextView)findViewById(R.id.history_menu_end_location);
		endLocationView.setText(historyEndLocationStr);

		TextView startLocationView = (TextView)findViewById(R.id.history_menu_start_location);
		startLocationView.setText(historyStartLocationStr);

		// From here on historyRealFareStr holds display text only.
		historyRealFareStr = decimalFormat.format(Long.valueOf(historyRealFareStr));

		TextView realFareView = (TextView)findViewById(R.id.history_menu_real_fare);
		realFareView.setText(historyRealFareStr + getResources().getString(R.string.wonchar));

		Button showRouteButton = (Button)findViewById(R.id.btn_history_menu_show_route);
		showRouteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(History_item_menu.this, TaxiMapPath.class);
				// The id travels in as a string but is passed to TaxiMapPath as a long under _id.
				// Request code 1 gets no handling in onActivityResult, which acts only on 2001.
				intent.putExtra("_id", Long.valueOf(id));
				startActivityForResult(intent, 1);
			}
		});

		Button showEditButton = (Button)findViewById(R.id.btn_history_menu_show_edit);
		showEditButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent memoIntent = new Intent(History_item_menu.this , MemoActivity.class);
				// MemoActivity receives the trip's real fare as an int under the key meter_fare.
				memoIntent.putExtra("meter_fare", Integer.parseInt(rawRealFareStr));
				memoIntent.putExtra("memo", memo);
				// 2001 is the only request code that onActivityResult handles.
				startActivityForResult(memoIntent, 2001);
			}
		});

		Button showDeleteButton = (Button)findViewById(R.id.btn_history_menu_show_delete);
		showDeleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Deletes by the trip id parsed from the extra; the popup stays on screen
				// afterwards.
				database.open();
				database.deleteMeter(Long.parseLong(id));
				database.close();
			}
		});

		Button showCancelButton = (Button)findViewById(R.id.btn_history_menu_show_cancel);
		showCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Saves MemoActivity's memo and real fare to this trip as TaxiHistoryList does; a real
		// fare of 0 or less is stored as "3000".
		if(requestCode != 2001 || resultCode == Activity.RESULT_CANCELED)
			return;
		// A missing extra defaults to 0, so it is also stored as 3000.
		int real_amt = data.getIntExtra("real_fare", 0);
		ContentValues values = new ContentValues();
		values.put("memo", data.getStringExtra("memo"));
		if(real_amt <= 0) {
			values.put("real_fare", "3000");
		} else {
			values.put("real_fare", real_amt);
		}
		database.open();
		// The row id is read again from the launching intent, the same id the buttons use.
		database.updateMeter(values, Long.parseLong(getIntent().getExtras().getString("id")));
		database.close();
	}

}
