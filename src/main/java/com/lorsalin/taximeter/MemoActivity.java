/*
 * Lets the user edit a trip memo and, when the caller passes a non-zero "meter_fare", also the
 * fare actually paid. Both fields are filled from the launching intent's extras, with the cursor
 * placed at the end. OK writes "memo" and, when present, "real_fare" back into that intent and
 * returns RESULT_OK, while the cancel button and Back return RESULT_CANCELED. The SOS receiver is
 * registered in onResume and removed in onPause.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

public class MemoActivity extends Activity {

	private EditText memoText;
	private Button okButton;
	private RelativeLayout realFareLayout;
	private EditText realFareText;
	private Button cancelButton;
	private int meterFare;
	private String memo;
	private TaxiMeterDbAdapter fareHelper;

	/**
	 * The SOS action opens SosActivity, and "TESTALARM" closes the memo with no result set, which
	 * gives the default RESULT_CANCELED.
	 */
	private BroadcastReceiver sosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);
				startActivity(new Intent().setClass(MemoActivity.this,SosActivity.class));
			}else{
				finish();
			}
		}
	};

	private void registerSosReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");

		this.registerReceiver(this.sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);				
	}
	private void unregisterSosReceiver(){
		this.unregisterReceiver(this.sosReceiver);	
	}

	@Override
	public void onBackPressed() {
		setResult( RESULT_CANCELED );
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo);
		
		this.fareHelper = new TaxiMeterDbAdapter( this );
		this.fareHelper.open();
		
		this.realFareLayout = (RelativeLayout)findViewById( R.id.layout_real_fare );
		this.realFareText = (EditText)findViewById( R.id.memo_real_fare );
		
		this.cancelButton = (Button)findViewById( R.id.memo_cancel );
		cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemoActivity.this.setResult( RESULT_CANCELED );
				MemoActivity.this.finish();
			}
		});
		
		this.okButton = (Button)findViewById( R.id.memo_ok );
		okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the results to the launching intent, so the caller also gets back the
				// extras it sent.
				Intent intent = MemoActivity.this.getIntent();
			
				// "real_fare" is returned only when the fare row is visible, which means
				// meter_fare was non-zero, and holds a number. An emptied field returns none.
				if( MemoActivity.this.realFareLayout.isShown() && MemoActivity.this.realFareText.length() > 0){
					intent.putExtra("real_fare", Integer.parseInt(MemoActivity.this.realFareText.getText().toString()));	
				}
								
				intent.putExtra("memo", MemoActivity.this.memoText.getText().toString());				

				MemoActivity.this.setResult( RESULT_OK, intent );
				MemoActivity.this.finish();				
			}
		});
		
		memoText = (EditText)findViewById( R.id.memo );

		// getExtras() must not be null, so the caller has to send at least one extra or this line
		// throws.
		meterFare = this.getIntent().getExtras().getInt("meter_fare", 0);
		memo = this.getIntent().getExtras().getString("memo");
		
		// A zero fare, including a missing "meter_fare" extra, hides the fare row, and that also
		// keeps "real_fare" out of the result.
		if( meterFare  == 0 )
			realFareLayout.setVisibility(View.GONE);
		else{
			realFareText.setText(String.valueOf(this.meterFare ));
			// Puts the cursor after the last digit, so a fare of 3800 shows "3800" ready to edit
			// from the end.
			realFareText.setSelection( realFareText.length() );
		}
	
		// A missing "memo" extra is null, and the EditText shows that as empty.
		memoText.setText(memo);
		memoText.setSelection( memoText.length() );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		fareHelper.close();
		this.unregisterSosReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerSosReceiver();	
	}
	
}
