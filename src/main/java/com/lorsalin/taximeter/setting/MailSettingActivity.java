/*
 * Shows the mail preference screen from R.xml.mail_preferences and keeps each summary in step with
 * edits. Choosing a server in the SMTP list looks up the host, port and SSL flag at the same
 * position in three resource arrays. It writes them to the default preferences and locks or
 * unlocks the three manual fields. A broadcast receiver is held only between onResume and onPause:
 * an SOS action opens SosActivity, and a TESTALARM action closes this screen.
 */
package com.lorsalin.taximeter.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeterApplication;
import com.lorsalin.taximeter.SosActivity;

public class MailSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Default preferences, fetched once in onCreate. The editor made from them is kept and reused
	 * for every server choice, with commit called after each batch of writes.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private ListPreference smtpListPreference;
	private EditTextPreference hostNamePreference;
	private EditTextPreference portNamePreference;
	private CheckBoxPreference useSslPreference;
	private EditTextPreference myMailPreference;
	private EditTextPreference mailLockPreference;
	private EditTextPreference toMailPreference;

	/**
	 * Only broadcasts with one of these two actions, sent by holders of the
	 * TaxiMeterApplication.OWN_BROADCAST permission, reach sosReceiver.
	 */
	private void registerSosReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		registerReceiver(sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
	}

	private void unregisterSosReceiver() {
		// Must only run after registerSosReceiver, because removing a receiver that is not
		// registered throws; onResume and onPause keep the two calls paired.
		unregisterReceiver(sosReceiver);
	}

	private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.grock.taximeter.SOS")) {
				Log.i("HHHH", "TaxiMap get action : " + action);

				Intent taxiSosIntent = new Intent();
				taxiSosIntent.setClass(MailSettingActivity.this,
						SosActivity.class);
				startActivity(taxiSosIntent);

			} else {
				// Given the filter, only TESTALARM can reach this branch, and it closes the
				// settings screen.
				MailSettingActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mail_preferences);
		this.setTitle(this.getString(R.string.mail_connect_title_preferences));

		smtpListPreference = (ListPreference) findPreference("smtp_list_preferences");
		hostNamePreference = (EditTextPreference) findPreference("host_name_preferences");
		portNamePreference = (EditTextPreference) findPreference("port_name_preferences");
		useSslPreference = (CheckBoxPreference) findPreference("use_ssl_checkbox_preference");
		myMailPreference = (EditTextPreference) findPreference("my_mail_preferences");
		mailLockPreference = (EditTextPreference) findPreference("mail_lock_preferences");
		toMailPreference = (EditTextPreference) findPreference("to_mail_preferences");

		// Host, port and SSL get no listener here, so their summaries change only through a server
		// choice below.
		smtpListPreference.setOnPreferenceChangeListener(this);
		myMailPreference.setOnPreferenceChangeListener(this);
		mailLockPreference.setOnPreferenceChangeListener(this);
		toMailPreference.setOnPreferenceChangeListener(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		registerSosReceiver();

	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterSosReceiver();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference.getKey().equals("smtp_list_preferences")) {
			CharSequence[] array = smtpListPreference.getEntries();
			// getEntries holds the shown labels, and findIndexOfValue gives the position of the
			// chosen value. The same index then picks the label and the matching rows of the host,
			// port and SSL arrays, so those arrays must follow the list's order.
			int index = smtpListPreference.findIndexOfValue((String) newValue);
			smtpListPreference.setSummary(array[index]);

			String host[] = getResources().getStringArray(R.array.host_name);
			String port[] = getResources().getStringArray(R.array.port_name);
			int ssl[] = getResources().getIntArray(R.array.ssl_name);

			// the first four entries are preset servers whose host, port and SSL are fixed
			if (index < 4) {
				hostNamePreference.setEnabled(false);
				portNamePreference.setEnabled(false);
				useSslPreference.setEnabled(false);
			} else {
				hostNamePreference.setEnabled(true);
				portNamePreference.setEnabled(true);
				useSslPreference.setEnabled(true);
			}

			portNamePreference.setSummary(port[index]);
			hostNamePreference.setSummary(host[index]);

			// A zero in the SSL array means off and anything else means on; for example, a row
			// holding 1 checks the box and stores true.
			if (ssl[index] == 0) {
				useSslPreference.setChecked(false);
				preferencesEditor.putBoolean("use_ssl_checkbox_preference",
						false);
			} else {
				useSslPreference.setChecked(true);
				preferencesEditor.putBoolean("use_ssl_checkbox_preference",
						true);
			}

			preferencesEditor.putString("host_name_preferences",
					host[index]);
			preferencesEditor.putString("port_name_preferences",
					port[index]);
			// commit writes synchronously, so host, port and SSL are stored before this method
			// returns.
			preferencesEditor.commit();

		} else {
			// Covers the three address fields that have this listener; the summary shows the new
			// text as entered.
			preference.setSummary((String) newValue);
		}

		// Returning true lets the preference store newValue itself.
		return true;
	}
}
