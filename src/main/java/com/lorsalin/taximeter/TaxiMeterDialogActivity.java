/*
 * Shows a title-less popup of actions for one trip, whose row id, coordinates and accuracy arrive
 * as intent extras. The memo and compare-path buttons open sub-screens for a result.
 * onActivityResult then either stores the returned memo on the trip through the database adapter
 * or hands the compare result back to this popup's caller, and then closes the popup. The SMS
 * button builds a message from the stored memo and the position and opens a message composer.
 * While resumed, a receiver listens for two broadcasts: the SOS action opens SosActivity, and the
 * other one finishes the popup.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorsalin.taximeter.util.TaxiMeterDbAdapter;

/**
 * 팝업 메뉴 화면.
 */
public class TaxiMeterDialogActivity extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy, so it serves every click and result handler in
     * between.
     */
    private TaxiMeterDbAdapter db;
    /**
     * Set to -1 when the launching intent has no "_id" extra; the SMS button then does nothing.
     */
    private long tripId;
    private Double latitude, longitude;
    private float accuracy;
    
    /**
     * Registered only between onResume and onPause. The filter lets through just the two actions
     * added in registerSosReceiver, so the else branch runs for "TESTALARM".
     */
    private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")) {
				Log.i("HHHH","TaxiMap get action : " + action);
				startActivity(new Intent().setClass(TaxiMeterDialogActivity.this, SosActivity.class));
			} else {
				finish();
			}
		}
    };
    
    private void registerSosReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("TESTALARM");
    	filter.addAction("com.grock.taximeter.SOS");
    	// Only broadcasts from senders holding the OWN_BROADCAST permission are delivered, and the
    	// null handler runs onReceive on the main thread.
    	registerReceiver(sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
    }

    private void unregisterSosReceiver() {
    	// Must stay paired with registerSosReceiver, because unregistering a receiver that is not
    	// registered throws IllegalArgumentException.
    	unregisterReceiver(sosReceiver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled sub-screen skips the switch and reaches finish(), so backing out of the memo
        // or compare screen also closes this popup.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 1002:
                // The memo screen returns the edited text under the "memo" extra, and it replaces
                // the memo stored for the current trip.
                final String memo = data.getStringExtra("memo");
                final ContentValues cv = new ContentValues();
                cv.put("memo", memo);
                db.updateMeter(cv, tripId);
                break;
            case 1003:
                // Passes the compare screen's result intent unchanged to whoever started this
                // popup.
                setResult(RESULT_OK, data);
                break;
            default:
                // An unknown request code with a non-cancel result leaves the popup open.
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_menu_taximap);
        tripId = getIntent().getLongExtra("_id", -1);
        // Latitude, longitude and accuracy default to 0 when their extras are missing, and these
        // values go unchanged into the SMS text.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        accuracy =  getIntent().getFloatExtra("ACCURACY", 0);
        db = new TaxiMeterDbAdapter(this);
        db.open();

        final Button memoButton = (Button) findViewById(R.id.btn_taxi_map_do_memo);
        memoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent memoIntent = new Intent();
                memoIntent.setClass(getBaseContext(), MemoActivity.class);
                // Prefills the memo screen with the memo currently stored for this trip.
                final String memo = db.getMemo(tripId);
                memoIntent.putExtra("memo", memo);
                TaxiMeterDialogActivity.this.startActivityForResult(memoIntent, 1002);
            }
        });

        final Button comparePathButton = (Button) findViewById(R.id.btn_taxi_map_compare_path);
        comparePathButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent comparePathIntent = new Intent();
                comparePathIntent.setClass(getBaseContext(), ComparePathList.class);
                comparePathIntent.putExtra("mainPathId", tripId);
                TaxiMeterDialogActivity.this.startActivityForResult(comparePathIntent, 1003);
            }
        });

        final Button sendSmsButton = (Button) findViewById(R.id.btn_taxi_map_send_sms);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (tripId == -1)
                    return;
                String smsMsg = getString(R.string.Memo) + ": " + db.getMemo(tripId) + "\n";
                // Example: an accuracy of 12.5 gives the sos_geo_text string followed by ":12.5m)
                // : " and a line break, then a map query line built from latitude and longitude.
                smsMsg += getString(R.string.sos_geo_text) + ":"+accuracy+"m) : \n";			          		
                smsMsg += "http://maps.google.com/maps?q="+latitude+","+longitude;
                Intent smsViewIntent = new Intent(Intent.ACTION_VIEW);
                smsViewIntent.putExtra("sms_body", smsMsg);
                // ACTION_VIEW with this MIME type and the sms_body extra opens a message composer
                // prefilled with the text, and the popup then finishes.
                smsViewIntent.setType("vnd.android-dir/mms-sms");
                startActivity(smsViewIntent);
                finish();
            }
        });

        final Button cancelButton = (Button) findViewById(R.id.btn_taxi_map_calcel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Tells the caller that nothing was chosen before closing.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSosReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSosReceiver();
    }
}
