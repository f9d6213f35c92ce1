/*
 * Shows saved trips for one year, filtered by a row of month buttons, with a use count and a total
 * fare beside the list. onCreate connects the list to a TripAdapter and hides the list, the month
 * bar and both labels. onResume shows them either at once or after a password dialog, then
 * rebuilds the month buttons and selects month 0 of the current year. Choosing a month sets the
 * adapter's filter string and posts RELOAD, whose handler rewrites the totals from the adapter.
 * Long-press menu items open the route map, edit a memo (the result is written back for selectedId
 * in onActivityResult) or delete a trip, and a tap opens an item menu with the trip's fields.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalin.taximeter.adapter.TripAdapter;
import com.lorsalin.taximeter.b.HistoryItemView;
import com.lorsalin.taximeter.popup.Finish_popup;
import com.lorsalin.taximeter.popup.History_item_menu;
import com.lorsalin.taximeter.util.SyncUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;

public class TaxiHistoryList extends Activity {

    /**
     * Labels for the month buttons. Each label's index becomes its button's view id and the value
     * of month, and index 0 is used as the whole-year entry.
     */
    private String[] months;
    /**
     * Row id of the trip last chosen from the context menu; onActivityResult writes the edited
     * memo and fare to this row.
     */
    private long selectedId;
    private TripAdapter adapter;
    private ListView historyList;
    /**
     * One header view shared by every context menu; onCreateContextMenu refills it from the
     * pressed row each time.
     */
    private HistoryItemView headerView;  
    private LinearLayout monthContainer;
    private HorizontalScrollView monthsScroll;
    private SharedPreferences prefs;
    private TextView passwordHint,useCountValue, useCountLabel, totalFareValue, totalFareLabel;
    /**
     * Replaced on each createPasswordView call, so the confirm button reads the input of the
     * dialog currently on screen.
     */
    private EditText passwordInput;
    /**
     * Year and month that the adapter filter is built from; month 0 selects the whole year, and 1
     * and up select a single month.
     */
    private int year;
    private int month;
     
    /**
     * Builds the password dialog body as a vertical, full-width LinearLayout holding a label, the
     * password input and a centred hint. It also stores the new views in passwordInput and
     * passwordHint. All margins here are in pixels.
     */
    private View createPasswordView() {
        LinearLayout layout;
        LinearLayout.LayoutParams params;
        TextView label;
        
        params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        layout = new LinearLayout(this);

        //TextView Setting
        label = new TextView(this);
        passwordHint = new TextView(this);

        //EditText Setting
        passwordInput = new EditText(this);
        
        android.widget.LinearLayout.LayoutParams tvParams =
         new LinearLayout.LayoutParams(
             LayoutParams.FILL_PARENT,
             LayoutParams.WRAP_CONTENT);
        
     //Left Margin   
       tvParams.leftMargin = 10;
       tvParams.topMargin = 10;      
       label.setLayoutParams(tvParams);
       label.setText("비밀번호");
       label.setTextSize(20);
        
        layout.addView(label);
                
        android.widget.LinearLayout.LayoutParams etParam =
          new LinearLayout.LayoutParams(
           LayoutParams.FILL_PARENT,
           LayoutParams.WRAP_CONTENT);

        //패스워드 입력폼 좌우 여백 10
        etParam.leftMargin = 10;
        etParam.rightMargin = 10;
        etParam.topMargin = 5;
        etParam.bottomMargin = 20;
       
        passwordInput.setLayoutParams(etParam);
        layout.addView(passwordInput);
        
        android.widget.LinearLayout.LayoutParams tvParam =
                new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
           
        tvParam.setMargins(0, 10, 0, 0);
        
        //Hint 문구 TextView
        passwordHint.setGravity(Gravity.CENTER_HORIZONTAL);
        passwordHint.setLayoutParams(tvParam);      
        layout.addView(passwordHint);
               
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
              
        return layout;
    }


    /**
     * Centres the chosen month button in the scroll bar, marks only that button selected, then
     * filters the adapter and posts RELOAD. x adds width plus 4 (the 2 + 2 px side margins from
     * buildMonthButtons) for each button before month, then half the chosen button's width, which
     * gives its centre. For example, with 100 px buttons and month 3, x = 3 × 104 + 52 = 364, and
     * on a 720 px screen the bar scrolls to 4.
     */
    private void scrollToMonth() {
        int x = 0;
        int width = 0;
        View child;
        for(int i=0; i<monthContainer.getChildCount(); i++) {
            child = monthContainer.getChildAt(i);
            if(i<month) {
                x += child.getWidth() + 4;
            } else if(i == month) {
                width = child.getWidth() + 4;
                x += width/2;
                child.setSelected(true);
                // Skips the setSelected(false) below so the chosen button stays selected.
                continue;
            }
            child.setSelected(false);
        }
        
        Log.i("HHHH", "scroll total : "+x);
        monthsScroll.smoothScrollTo(x - (SyncUtils.getScreenWidth(this)/2), 0);
        // Month 0 filters on year + "-", which covers every month of the year. Months 1 to 9 are
        // zero-padded, so month 3 of year Y gives "Y-03" and month 11 gives "Y-11".
        if(month == 0) {
            adapter.setFilter(year+"-");
        } else {
            String monthText = "";
            if(month < 10)
                monthText = "0"+month;
            else 
                monthText = month+"";
            adapter.setFilter(year+"-"+monthText);
        }
        // Totals are refreshed after the filter changes so that they count only the filtered
        // trips.
        handler.sendEmptyMessage(RELOAD);
    }
    
    /**
     * Creates one oval TextView per months entry, in order, with an id equal to its index.
     * Clicking a button sets month from that id and calls scrollToMonth. Old buttons are removed
     * first because onResume calls this on every resume, and a second set would otherwise be
     * added.
     */
    private void buildMonthButtons() {
        TextView v;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // These 2 px margins on each side are the 4 px that scrollToMonth adds per button.
        params.leftMargin = 2;
        params.rightMargin = 2;
        if(monthContainer.getChildCount() > 0)
            monthContainer.removeAllViews();
        for(int i=0; i<months.length; i++) {
            v = new TextView(this);
            v.setText(months[i]);
            v.setId(i);
            v.setFocusable(true);
            v.setTextColor(Color.WHITE);
            v.setBackgroundResource(R.drawable.btn_black_oval);
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TextView btn = (TextView)v;
                    month = btn.getId();
                    scrollToMonth();
                }
                
            });
            monthContainer.addView(v, params);
        }
    }
    
    /**
     * On RELOAD it rewrites the use count and total fare from the adapter's current filtered
     * contents.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == RELOAD) {
                useCountLabel.setText(getResources().getString(R.string.use_count));
                useCountValue.setText(formatter.format(adapter.getCount())+getResources().getString(R.string.count));
                totalFareLabel.setText(getResources().getString(R.string.total_fare));
                // formatter groups the digits, so a total fare of 1234567 shows as "1,234,567"
                // followed by the wonchar string.
                totalFareValue.setText(formatter.format(adapter.getTotalFare())+getResources().getString(R.string.wonchar));
            }
        }
        
    };
    
    /**
     * Handles the two actions from registerActions. The SOS action opens SosActivity on top of
     * this screen, and any other action (only TESTALARM is in the filter) closes this screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.grock.taximeter.SOS")) {
                Log.i("HHHH", "TaxiMap get action : "+action);
                startActivity(new Intent().setClass(TaxiHistoryList.this, SosActivity.class));
            } else {
                finish();
            }
        }
        
    };
    
    private static final int EDIT_MEMO = 2001;
    private static final int RELOAD = 1001;
    
    /**
     * Groups digits in threes with no decimal part; used for both the count and the fare totals.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###");

    /**
     * Acts only on EDIT_MEMO results. A cancelled result returns before data is read, and other
     * request codes, such as the map's 1, match no case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
            
        switch(requestCode) {
        case EDIT_MEMO:
            int real_amt = data.getIntExtra("real_fare", 0);
            String memo = data.getStringExtra("memo");
            ContentValues values = new ContentValues();
            values.put("memo", memo);
            
            // A missing or non-positive real_fare (getIntExtra returns 0 when the extra is absent)
            // is stored as 3000; otherwise the returned amount is stored along with the memo for
            // selectedId.
            if(real_amt <= 0) {
                values.put("real_fare", "3000");
            } else {
                values.put("real_fare", real_amt);
            }
            adapter.updateTrip(selectedId, values);
            // The fare may have changed, so the total is recomputed.
            handler.sendEmptyMessage(RELOAD);
            break;
        }
       
    }
    
    /**
     * Opens Finish_popup without calling super, so the back key alone does not close this
     * activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Finish_popup.class));
    }

    /**
     * Acts on the long-pressed row. selectedId is set before the switch so that a later memo
     * result can be applied to it. Direction opens TaxiMapPath with the row's _id, edit opens
     * MemoActivity with the row's fare and memo, and delete removes the trip and refreshes the
     * totals. A null menu info consumes the click and does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if(info == null)
            return true;
        // Requires the adapter's row views to be HistoryItemView; any other row type throws
        // ClassCastException here.
        HistoryItemView itemView = (HistoryItemView)info.targetView;
        selectedId = itemView.get_id();
        
        switch(item.getItemId()) {
        case R.id.m_direction:
            Intent intent = new Intent();
            intent.setClass(TaxiHistoryList.this, TaxiMapPath.class);
            intent.putExtra("_id", itemView.get_id());
            startActivityForResult(intent, 1);
            break;
        case R.id.m_edit:
            Intent memoIntent = new Intent();
            memoIntent.setClass(TaxiHistoryList.this, MemoActivity.class);
            // The row's real fare goes out under the meter_fare key, and MemoActivity's answer
            // comes back under real_fare, which onActivityResult reads.
            memoIntent.putExtra("meter_fare", itemView.getRealAmt());
            memoIntent.putExtra("memo", itemView.getMeterMemo());
            startActivityForResult(memoIntent, EDIT_MEMO);
            break;
        case R.id.m_delete:
            adapter.deleteTrip(itemView.get_id());
            handler.sendEmptyMessage(RELOAD);
            break;
        }
        return true;
    }

    /**
     * Sets up the views and the adapter but leaves the list, the month bar and both labels hidden.
     * onResume makes them visible, either directly or after a matching password.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_listt);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        months = getResources().getStringArray(R.array.months);
        useCountLabel = (TextView)findViewById(R.id.use_count);
        useCountValue = (TextView)findViewById(R.id.use_count_value);
        totalFareLabel = (TextView)findViewById(R.id.total_fare);
        totalFareValue = (TextView)findViewById(R.id.total_fare_value);
        historyList = (ListView)findViewById(R.id.history_list);
        monthsScroll = (HorizontalScrollView)findViewById(R.id.months_list);
        monthContainer = (LinearLayout)findViewById(R.id.month_inner_view);
        // Long-presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(historyList);
        adapter = new TripAdapter(this);
        historyList.setAdapter(adapter);
        historyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        
        historyList.setVisibility(View.GONE);
        monthContainer.setVisibility(View.GONE);
        useCountLabel.setVisibility(View.GONE);
        totalFareLabel.setVisibility(View.GONE);
        
        //히스토리    
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long rowId) {
				
				// Greys the tapped row to mark it.
				view.setBackgroundColor(Color.parseColor("#d0d0d0"));
                
				// The keys are read from the item's toString() ("{key=value, key=value}") and
				// each value from the item itself, so a comma or "=" in a memo or place name is
				// kept. Keys that are not listed are ignored, and any listed key that is absent
				// stays "".
				Map<?, ?> item = (Map<?, ?>) parent.getAdapter().getItem(position);
				String itemText = item.toString();
                
				String[] pairs = itemText.split(",");
				String realFare="", drivingTime="", endLocation="", date="", startLocation="", distance="", meterFare="", id="", memo= "";
				String[] pair = null;
				
				for(int i=0; i<pairs.length; i++){
					pair = pairs[i].split("=");
					String key  = pair[0];
					key = key.trim().replace("{", "");
					String value = "";
					
					if(item.get(key) != null)
						value = item.get(key).toString();
					
					if(key.equals("timestamp")){
						date = value;
					}else if(key.equals("start_name")){
						startLocation = value;
					}else if(key.equals("meter_fare")){
						meterFare = value;
					}else if(key.equals("distance")){
						distance = value;
					}else if(key.equals("memo")){
						memo = value;
					}else if(key.equals("end_name")){
						endLocation = value;
					}else if(key.equals("_id")){
						id = value;
					}else if(key.equals("time")){
						drivingTime = value;
					}else if(key.equals("real_fare")){
						realFare = value;
					}
					
					
				}
				
				// Every field is sent as a String extra, and the trip's _id goes under the key
				// "id".
				Intent it = new Intent(TaxiHistoryList.this,History_item_menu.class);
				it.putExtra("real_fare", realFare);
				it.putExtra("driving_time", drivingTime);
				it.putExtra("end_location", endLocation);
				it.putExtra("date", date);
				it.putExtra("start_location", startLocation);
				it.putExtra("distance", distance);
				it.putExtra("meter_fare", meterFare);
				it.putExtra("id", id);
				it.putExtra("memo", memo);
				
				startActivity(it);
			}

        });
        
    }

    /**
     * Inflates the trip menu and uses the pressed row's content as its header. A view can have
     * only one parent, so the shared headerView is detached from the previous menu before
     * setHeaderView is called.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.customer_list_menu, menu);
        if(headerView == null)
            headerView = new HistoryItemView(this);
        else if(headerView.getParent() != null)
            ((ViewGroup)headerView.getParent()).removeView(headerView);
        ((HistoryItemView)info.targetView).copyTo(headerView);
        menu.setHeaderView(headerView);
    }

    /**
     * Returns true but adds no items, and onOptionsItemSelected returns false, so no option is
     * handled here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter.
        adapter.release();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterActions();
    }

    /**
     * Registers the receiver, then gates the history behind the lock preference. While
     * lock_checkbox_preferences is on, a dialog that cannot be cancelled appears on every resume,
     * including returns from the memo or map screens. Cancel or a wrong password finishes the
     * activity, and a match shows the hidden views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerActions();
        if(prefs.getBoolean("lock_checkbox_preferences", false)) {

            new AlertDialog.Builder(this)
                .setIcon(R.drawable.arrow_down_double32)
                .setTitle(getString(R.string.toast_password))
                .setView(createPasswordView())
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                })
                .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                
                            // The stored password is read from the default preferences, under
                            // "lock_text_preferences".
                
                            if(passwordInput.getText().toString().equals(prefs.getString("lock_text_preferences", ""))) {
                                
                                historyList.setVisibility(View.VISIBLE);
                                monthContainer.setVisibility(View.VISIBLE);
                                useCountLabel.setVisibility(View.VISIBLE);
                                totalFareLabel.setVisibility(View.VISIBLE);
                                
                            } else {
                                Toast.makeText(TaxiHistoryList.this, getString(R.string.toast_password_fail), Toast.LENGTH_LONG).show();
                                finish();
                            }
                            
                            dialog.dismiss();
                        }
                })
                .show();
        } else {
            historyList.setVisibility(View.VISIBLE);
            monthContainer.setVisibility(View.VISIBLE);
            useCountLabel.setVisibility(View.VISIBLE);
            totalFareLabel.setVisibility(View.VISIBLE);
        }
       
        // AlertDialog.show returns at once, so the month bar is rebuilt and the list filtered
        // while the dialog is still waiting for an answer.
        buildMonthButtons();
        year = Calendar.getInstance().get(Calendar.YEAR);
        // Each resume starts again at month 0 (the whole year), so a month chosen before leaving
        // is not kept.
        month = 0;
        scrollToMonth();
    }
    
    /**
     * Listens for TESTALARM and the SOS action, and accepts them only from senders that hold
     * OWN_BROADCAST. This must stay paired with unregisterActions in onPause, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("TESTALARM");
        filter.addAction("com.grock.taximeter.SOS");
        registerReceiver(receiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
    }
    
    private void unregisterActions() {
        unregisterReceiver(receiver);
    }
}
