/*
 * Preference screen for the SOS SMS number, loaded from R.xml.sms_preferences, whose summary
 * follows each edit. Like the mail preference screen, it holds a broadcast receiver only between
 * onResume and onPause. An SOS action opens SosActivity, and TESTALARM closes this screen.
 */
package com.lorsalin.taximeter.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeterApplication;
import com.lorsalin.taximeter.SosActivity;

public class SmsSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private EditTextPreference smsNumberPreference;

	private void registerSosReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		// Only senders holding TaxiMeterApplication.OWN_BROADCAST can reach the receiver.
		registerReceiver(sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
	}

	private void unregisterSosReceiver() {
		unregisterReceiver(sosReceiver);
	}

	private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.grock.taximeter.SOS")) {
				Log.i("HHHH", "TaxiMap get action : " + action);

				Intent taxiSosIntent = new Intent();
				taxiSosIntent.setClass(SmsSettingActivity.this,
						SosActivity.class);
				startActivity(taxiSosIntent);

			} else {
				SmsSettingActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sms_preferences);
		this.setTitle(this
				.getString(R.string.sos_sms_title_preferences));

		// Sms_number_setting_popup writes this same key, so both screens edit one stored number.
		smsNumberPreference = (EditTextPreference) findPreference("sso_sms_num_preference");
		smsNumberPreference.setOnPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerSosReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, because removing a receiver that is not
		// registered throws.
		unregisterSosReceiver();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Only this one preference has the listener, so the key check always matches; returning
		// true lets the new text be stored.
		if (preference.getKey().equals("sso_sms_num_preference")) {
			smsNumberPreference.setSummary((String) newValue);
		}
		return true;
	}
}
