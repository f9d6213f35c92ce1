/*
 * Lists fare regions from the database through RegionAdapter, and refresh() rebuilds that list.
 * While in the foreground, it reacts to the same two broadcasts as the trip popup: the SOS action
 * opens SosActivity, and the other action finishes the list.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.lorsalin.taximeter.adapter.RegionAdapter;

public class TaxiRegionList extends Activity {
	private ListView regionList;
	private RegionAdapter adapter;
	/**
	 * Reloads every region row from the database and notifies the list view.
	 */
	public void refresh() {
		adapter.reload();
	}
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_listt);
		
		regionList = (ListView) findViewById(R.id.region_list); 
		adapter = new RegionAdapter(this);
		regionList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the adapter's cursor and database connection each time the screen leaves the
		// foreground.
		adapter.release();
		unregisterSosReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerSosReceiver();
	}
	
	private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")) {
				Log.i("HHHH","TaxiMap get action : " + action);
				startActivity(new Intent().setClass(TaxiRegionList.this, SosActivity.class));
			} else {
				// Any action other than the SOS one that passes the filter, here "TESTALARM",
				// closes this screen.
				finish();
			}
		}
    };
    
    private void registerSosReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("TESTALARM");
    	filter.addAction("com.grock.taximeter.SOS");
    	// Delivery requires the sender to hold OWN_BROADCAST, and unregistering in onPause keeps
    	// register and unregister calls paired.
    	registerReceiver(sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
    }

    private void unregisterSosReceiver() {
    	unregisterReceiver(sosReceiver);
    }
}
