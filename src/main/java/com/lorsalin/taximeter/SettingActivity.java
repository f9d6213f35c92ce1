/*
 * Builds the main settings screen from R.xml.preferences and reacts to its items. Clicks open
 * sub-screens: the SOS and lock settings open for a result, and the help, about and thanks pages
 * open in HtmlPageView. Other clicks open a mail composer, or clear the terms flag and leave. A
 * change to the language, GPS interval or time-limit list updates that item's summary, and a
 * language or time-limit change also takes effect at once. When a sub-screen returns,
 * onActivityResult posts its request code to summaryHandler to redraw the lock or SOS summary, and
 * onResume redraws all summaries.
 */
package com.lorsalin.taximeter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.lorsalin.taximeter.popup.Finish_popup;
import com.lorsalin.taximeter.setting.LockSettingActivity;
import com.lorsalin.taximeter.setting.SosSettingActivity;

import java.util.Locale;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private Preference sosPreference;
	private Preference helpPreference;
	private Preference aboutPreference;
	private Preference thanksPreference;
	private Preference contactPreference;
	private ListPreference languagePreference;
	private ListPreference gpsPreference;
	private ListPreference timeLimitPreference;
	private Preference lockPreference;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private TaxiMeterApplication app;

	/**
	 * The SOS action opens SosActivity, and "TESTALARM" closes the settings screen.
	 */
	private BroadcastReceiver sosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);
				startActivity(new Intent().setClass(SettingActivity.this,SosActivity.class));
			}else{
				finish();
			}
		}
	};

	private void registerSosReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");

		// Only broadcasters holding OWN_BROADCAST are delivered. This call must stay paired with
		// the unregister in onPause, because unregistering a receiver that is not registered
		// throws.
		this.registerReceiver(this.sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);				
	}
	private void unregisterSosReceiver(){
		this.unregisterReceiver(this.sosReceiver);	
	}

	@Override
	public void onBackPressed() {
		// Back leaves this screen open and starts Finish_popup instead.
		startActivity( new Intent( this , Finish_popup.class ));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d( "TAG" , SettingActivity.class.getSimpleName());
		super.onCreate(savedInstanceState);

		// The application object is cast to TaxiMeterApplication for the time-limit calls in
		// onPreferenceChange.
		app = (TaxiMeterApplication)this.getApplicationContext();

		addPreferencesFromResource(R.xml.preferences);

		// Each key must exist in R.xml.preferences with the type it is cast to here, or onCreate
		// fails. The activity itself is the click or change listener for every item wired below.
		sosPreference = (PreferenceScreen)findPreference("sos_setting_preferences");
		sosPreference.setOnPreferenceClickListener(this);
		helpPreference = (PreferenceScreen)findPreference("help_preferences");
		helpPreference.setOnPreferenceClickListener(this);

		aboutPreference = (PreferenceScreen)findPreference("about_preferences");
		aboutPreference.setOnPreferenceClickListener(this);

		thanksPreference= (PreferenceScreen)findPreference("thanks_preferences");
		thanksPreference.setOnPreferenceClickListener(this);

		contactPreference = (PreferenceScreen)findPreference("contact_preferences");
		contactPreference.setOnPreferenceClickListener(this);

		languagePreference = (ListPreference)findPreference("language_preferences");
		languagePreference.setOnPreferenceChangeListener(this);

		lockPreference = (PreferenceScreen)findPreference("lock_preferences");
		lockPreference.setOnPreferenceClickListener(this);

		gpsPreference = (ListPreference)findPreference("gps_preferences");
		gpsPreference.setOnPreferenceChangeListener(this);

		timeLimitPreference = (ListPreference)findPreference("time_limite_preferences");
		timeLimitPreference.setOnPreferenceChangeListener(this);

		findPreference("terms_and_conditions").setOnPreferenceClickListener(this);

		// The editor is taken once and reused, and every write below ends with commit, which
		// stores the value before it returns.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterSosReceiver();	
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.i("HHHH", "preference key : ["+preference.getKey()+"] new value : ["+newValue+"]");

		if( preference.getKey().equals("language_preferences")){
			CharSequence[] languages = languagePreference.getEntries();			
			// findIndexOfValue gives newValue's position among the entry values, and the entry at
			// that position becomes the summary. With values {"a","b"} and entries
			// {"First","Second"}, "b" gives index 1 and the summary "Second". A value not in the
			// list gives -1, and this line throws.
			languagePreference.setSummary(languages[languagePreference.findIndexOfValue((String)newValue)]);

			// The value is used as a language code, and both the default locale and the base
			// context's resources switch to it. Views already on screen keep their old text, so a
			// restart prompt follows.
			Locale locale = new Locale(newValue.toString());
			Locale.setDefault(locale );
			Configuration configuration = getBaseContext().getResources().getConfiguration();
			configuration.locale = locale;
			getBaseContext().getResources().updateConfiguration(configuration, getApplicationContext().getResources().getDisplayMetrics());

			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( getString( R.string.language_dialog_title_preference ) );
			builder.setMessage( getString( R.string.language_dialog_title_restart ))
			.setCancelable(false)
			.setPositiveButton( getString( R.string.confirm ),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Confirm is the only way to close the dialog, and it sends the task to the
					// background and finishes this screen.
					SettingActivity.this.moveTaskToBack(true);						
					SettingActivity.this.finish();					
				}
			});
			builder.create().show();

		}else if( preference.getKey().equals("gps_preferences")){
			CharSequence[] gps_intervals = gpsPreference.getEntries();		
			gpsPreference.setSummary(gps_intervals[gpsPreference.findIndexOfValue((String)newValue)]);
		}else if( preference.getKey().equals("time_limite_preferences")){
			CharSequence[] timeLimits= timeLimitPreference.getEntries();		
			timeLimitPreference.setSummary( timeLimits[timeLimitPreference.findIndexOfValue((String)newValue)]);

			// The ListPreference would store newValue only after this method returns, so the value
			// is committed here first to be in place before the reschedule below.
			prefsEditor.putString("time_limite_preferences", (String)newValue );
			prefsEditor.commit();

			// Acts only when the application reports it has started: the pending limit is
			// cancelled and then scheduled again.
			if( this.app.isStarted() ){
				this.app.cancelTimeLimit();
				this.app.scheduleTimeLimit();
			}
		}		
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		Intent intent = new Intent();
		// Set only in the sos and lock branches. Every other branch returns before the launch at
		// the end, so the value is always assigned when that launch runs.
		int requestCode;
		// These two keys are not handled here, and returning false leaves the click to the default
		// handling.
		if( key.equals("twitter_connect_preferences")
				|| key.equals("mail_connect_preferences"))
			return false;
		else if( key.equals("sos_setting_preferences")){
			intent.setClass(this, SosSettingActivity.class);
			requestCode = 5003;
		}			
		else if( key.equals("help_preferences")){
			String url;
			intent.setClass(this, HtmlPageView.class);			

			// The language alone picks the page, so "en" and "en_US" both select the English page.
			if( Locale.getDefault().getLanguage().equalsIgnoreCase("en")) 
				url = "file:///android_asset/guide-en.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) 
				url = "file:///android_asset/guide-ja.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
				url = "file:///android_asset/guide-zh.html";
			else 
				url = "file:///android_asset/guide.html";

			intent.putExtra("url", url);
			// Request code 5004 matches no case in summaryHandler, so returning from a page
			// redraws no summary there.
			this.startActivityForResult(intent, 5004);
			return false;	

		}else if( key.equals("about_preferences")){
			String url;
			intent.setClass(this, HtmlPageView.class);			

			// Uses the same language test as the help page to choose the about page.
			if( Locale.getDefault().getLanguage().equalsIgnoreCase("en")) 
				url = "file:///android_asset/index-en.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) 
				url = "file:///android_asset/index-ja.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
				url = "file:///android_asset/index-zh.html";
			else 
				url = "file:///android_asset/index.html";
			intent.putExtra("url", url);
			this.startActivityForResult(intent, 5004);
			return false;	
		}
		else if( key.equals("thanks_preferences")){
			String url;
			intent.setClass(this, HtmlPageView.class);			

			if( Locale.getDefault().getLanguage().equalsIgnoreCase("en")) 
				url = "file:///android_asset/thanksto-en.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) 
				url = "file:///android_asset/thanksto-ja.html";
			else if( Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
				url = "file:///android_asset/thanksto-zh.html";
			else 
				url = "file:///android_asset/thanksto.html";
			intent.putExtra("url", url);
			this.startActivityForResult(intent, 5004);
			return false;
		}
		else if( key.equals("contact_preferences")){								
			// Opens the mail composer with startActivity, so no result comes back.
			intent.setAction(Intent.ACTION_SEND);

			intent.setType("plain/text").putExtra(Intent.EXTRA_EMAIL,
					new String[] {"support@mail.example"});					
			intent.setType("plain/text").putExtra(Intent.EXTRA_SUBJECT,
					"[(android)Korea TaxiMeter]");
			startActivity(intent);
			return false;


		}else if( key.equals("terms_and_conditions")){
			// Clears the stored terms flag and commits it, then sends the task back and closes
			// settings.
			prefsEditor.putBoolean("terms_and_conditions", false );
			prefsEditor.commit();

			moveTaskToBack(true);
			finish();
			return false;			
		}else if( key.equals("lock_preferences")){
			intent.setClass(this, LockSettingActivity.class);					
			requestCode = 5005;
		}else
			return false;

		// Reached only from the sos (5003) and lock (5005) branches, whose codes return through
		// onActivityResult.
		this.startActivityForResult(intent, requestCode);
		return false;
	}

	/**
	 * Each ListPreference's current value must be one of its entry values, because a -1 index
	 * throws. The lock and SOS items read booleans that default to false, which shows as off.
	 */
	private void refreshSummaries(){
		CharSequence[] languages = languagePreference.getEntries();			
		languagePreference.setSummary(languages[languagePreference.findIndexOfValue(languagePreference.getValue())]);

		if( this.prefs.getBoolean("lock_checkbox_preferences", false))
			lockPreference.setSummary( this.getString( R.string.on ));
		else
			lockPreference.setSummary( this.getString( R.string.off ));

		CharSequence[] gps_intervals = gpsPreference.getEntries();		
		gpsPreference.setSummary(gps_intervals[gpsPreference.findIndexOfValue(gpsPreference.getValue())]);

		CharSequence[] timeLimits = timeLimitPreference.getEntries();		
		timeLimitPreference.setSummary(timeLimits[timeLimitPreference.findIndexOfValue(timeLimitPreference.getValue())]);

		if(this.prefs.getBoolean("sos_shaking_preference", false))
			sosPreference.setSummary( this.getString( R.string.on ));
		else
			sosPreference.setSummary( this.getString( R.string.off) );

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code becomes the message's what field. The handler runs after this callback
		// returns and updates only the lock or SOS summary.
		summaryHandler.sendEmptyMessage(requestCode);		
	}

	// Refreshes the lock (5005) or SOS (5003) summary after the settings screen returns
	private Handler summaryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ){
			case 5005:
				if( prefs.getBoolean("lock_checkbox_preferences", false))
					lockPreference.setSummary( getString( R.string.on ));
				else
					lockPreference.setSummary( getString( R.string.off ));
				break;
			case 5003:
				if(prefs.getBoolean("sos_shaking_preference", false))
					sosPreference.setSummary( getString( R.string.on ));
				else
					sosPreference.setSummary( getString( R.string.off) );

				break;	
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		this.registerSosReceiver();	

		// Runs on every resume, including after a sub-screen returns, so all summaries match the
		// stored preferences.
		refreshSummaries();
	}

}
