/*
 * Shows the SOS settings screen from a preference XML and keeps each entry's summary in step with
 * stored values. The two list entries take their summary straight from the chosen value in
 * onPreferenceChange. The mail and SMS entries open MailSettingActivity or SmsSettingActivity for
 * a result. onActivityResult then passes the request code to the handler, which re-reads the
 * matching boolean and shows "on" or "off". While the screen is resumed a receiver is registered:
 * an SOS broadcast opens SosActivity and the test action closes this screen.
 */
package com.lorsalin.taximeter.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeterApplication;
import com.lorsalin.taximeter.SosActivity;

public class SosSettingActivity extends PreferenceActivity 
	implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {

	/**
	 * Looked up in onCreate; every method here that touches these assumes onCreate has already
	 * run.
	 */
	private ListPreference delayTimePreference,frequencyPreference;
	private PreferenceScreen mailPreference,smsPreference;
	/**
	 * Default shared preferences; it must be assigned before updateSummaries runs, which onCreate
	 * does by setting it first.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Listens for the SOS broadcast while the settings are visible.
	 */
	private void registerActionReceiver(){
		IntentFilter    filter;
		filter = new IntentFilter();
        
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		// Only broadcasts sent by a holder of the OWN_BROADCAST permission reach this receiver. It
		// pairs with the unregister in onPause, so the receiver is registered once per resume.
		registerReceiver(actionReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
	}
	
	private void unregisterActionReceiver(){
		unregisterReceiver(actionReceiver);
	}
	private BroadcastReceiver actionReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);

				Intent sosIntent=new Intent();
				sosIntent.setClass(SosSettingActivity.this, SosActivity.class);
				startActivity(sosIntent);
			}else{
				// Reached for the "TESTALARM" action, the only other action the filter admits.
				SosSettingActivity.this.finish();
			}
		}
	};

	
	/**
	 * For each list, the stored value is mapped to its position among the list's values and the
	 * entry at that position becomes the summary, so the stored value must be one of those values.
	 * The mail and SMS summaries read the boolean keys "mail_preference" and "sos_sms_preference",
	 * which differ from the keys of the entries they describe.
	 */
	private void updateSummaries(){
		int selectedIndex;
        CharSequence[] entries = delayTimePreference.getEntries();
        selectedIndex = delayTimePreference.findIndexOfValue(delayTimePreference.getValue());
        delayTimePreference.setSummary(entries[selectedIndex]);
        
        entries = frequencyPreference.getEntries();
        selectedIndex = frequencyPreference.findIndexOfValue(frequencyPreference.getValue());
        frequencyPreference.setSummary(entries[selectedIndex]);
        
        if(preferences.getBoolean("mail_preference", false)){
        	mailPreference.setSummary(getString(R.string.on));
        }else{
        	mailPreference.setSummary(getString(R.string.off));
        }
        
        if(preferences.getBoolean("sos_sms_preference", false)){
        	smsPreference.setSummary(getString(R.string.on));
        }else{
        	smsPreference.setSummary(getString(R.string.off));
        }
        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code (5001 or 5002 from onPreferenceClick) tells the handler which summary
		// to refresh, and the result code is not looked at. The message is handled later on the
		// main looper.
		handler.sendEmptyMessage(requestCode);
	}
	/**
	 * Created along with the activity on the main thread, so its messages run there. Codes other
	 * than 5001 and 5002 fall through the switch and change nothing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5001:	
				if(preferences.getBoolean("mail_preference", false)){
					mailPreference.setSummary(getString(R.string.on));
				}else{
					mailPreference.setSummary(getString(R.string.off));
				}
				break;
			case 5002:
				if(preferences.getBoolean("sos_sms_preference", false)){
		        	smsPreference.setSummary(getString(R.string.on));
		        }else{
		        	smsPreference.setSummary(getString(R.string.off));
		        }
				break;
			}
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.sos_preferences);
		
		setTitle(getString(R.string.sos_preferences));
		
		delayTimePreference = (ListPreference) findPreference("sos_delay_time_preference");
		frequencyPreference = (ListPreference) findPreference("sos_fequency_preference");
		mailPreference = (PreferenceScreen) findPreference("sos_mail_preferences");
		smsPreference = (PreferenceScreen) findPreference("sms_preference");
		
		delayTimePreference.setOnPreferenceChangeListener(this);
		frequencyPreference.setOnPreferenceChangeListener(this);
		mailPreference.setOnPreferenceClickListener(this);
		smsPreference.setOnPreferenceClickListener(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Needs the preferences field assigned just above.
		updateSummaries();
        
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterActionReceiver();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference.getKey().equals("sos_delay_time_preference")){
			CharSequence[] entries = delayTimePreference.getEntries();
			int index = delayTimePreference.findIndexOfValue((String) newValue);

			delayTimePreference.setSummary(entries[index]);
		}else if(preference.getKey().equals("sos_fequency_preference")){
			CharSequence[] entries = frequencyPreference.getEntries();
			int index = frequencyPreference.findIndexOfValue((String) newValue);

			frequencyPreference.setSummary(entries[index]);
		}
		return true;
	}

	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each branch sets a request code that comes back through onActivityResult to refresh that
		// entry's summary. Keys other than these two return false and start nothing.
		Intent intent = null;
		int requestCode = 0;
		if(preference.getKey().equals("sos_mail_preferences")){

			intent = new Intent();
			intent.setClass(this,MailSettingActivity.class );
			
			requestCode=5001;
		}else if(preference.getKey().equals("sms_preference")){
			intent = new Intent();
			intent.setClass(this, SmsSettingActivity.class);
			
			requestCode=5002;
		}else{
			return false;
		}
		startActivityForResult(intent,requestCode);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the receiver is live only while the screen is in front.
		registerActionReceiver();
	}

	
}
