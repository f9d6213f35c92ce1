/*
 * Shows a searchable list of trips for picking one to compare against the trip whose id arrives as
 * the "mainPathId" extra. A FilteredTripAdapter built from that id fills the list, and typing, the
 * search button and the clear button all pass text to its setFilter. Tapping a row puts that row's
 * "_id" into the launching intent and returns it with RESULT_OK, while Back returns
 * RESULT_CANCELED. The SOS receiver is registered in onResume and removed in onPause, so it only
 * runs while the screen is in front.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorsalin.taximeter.adapter.FilteredTripAdapter;

import java.util.HashMap;

public class ComparePathList extends Activity {
	private ListView pathList;
	private FilteredTripAdapter adapter;
	private EditText searchText;
	private Button searchButton;
	private ImageButton cancelButton;
	
	@Override
	public void onBackPressed() {
		setResult( RESULT_CANCELED );
		finish();
	}

	/**
	 * Handles broadcasts from registerSosReceiver: the SOS action opens SosActivity over this
	 * screen, and "TESTALARM", the only other registered action, closes this screen.
	 */
	private BroadcastReceiver sosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);
				startActivity(new Intent().setClass(ComparePathList.this,SosActivity.class));
			}else{
				finish();
			}
		}
	};

	private long mainPathId;

	private void registerSosReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		
		// The permission argument limits delivery to senders holding OWN_BROADCAST, and the null
		// handler runs onReceive on the main thread.
		this.registerReceiver(this.sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);				
	}
	private void unregisterSosReceiver(){
		this.unregisterReceiver(this.sosReceiver);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare_path_list);
		
		pathList = (ListView)findViewById(R.id.compare_path_list);
		pathList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are maps, and the "_id" value must be a Long or the cast below throws.
				HashMap<String, Object> data = adapter.getItem( position );
				
				// Reuses the launching intent, so the extras it came with, such as "mainPathId",
				// travel back with the chosen id.
				Intent intent = ComparePathList.this.getIntent();
				intent.putExtra( "_id", (Long)data.get( "_id" ));
				
				ComparePathList.this.setResult( RESULT_OK, intent );
				ComparePathList.this.finish();
			}
		});
		searchButton = (Button)findViewById( R.id.btn_search );
		searchButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				adapter.setFilter( searchText.getText().toString() );
			}
		});
		
		cancelButton = (ImageButton)findViewById( R.id.btn_cancel);
		cancelButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the field already fires afterTextChanged with an empty string, and the
				// null filter is then applied on top of it.
				searchText.setText("");
				adapter.setFilter( null );
			}
		});
		
		
		searchText = (EditText)findViewById( R.id.et_search_str );
		searchText.addTextChangedListener( new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				adapter.setFilter( s.toString() );
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
		
		// Becomes -1 when the caller sends no id.
		mainPathId =  getIntent().getLongExtra("mainPathId", -1);
		
		adapter = new FilteredTripAdapter(this, mainPathId);
		pathList.setAdapter(adapter);
	}
	

	@Override
	protected void onDestroy() {
		this.adapter.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterSosReceiver();
		setResult( RESULT_CANCELED );
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerSosReceiver();	
	}
	
	

}
