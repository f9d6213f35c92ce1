/*
 * Builds the mail settings page from plain views and two checkboxes. Each checkbox listener stores
 * a flag, recolors its rows and attaches click handlers that open MailSettingActivity or one of
 * the small popup activities. In onCreate the listeners are attached first and the stored flags
 * applied last, so the rows follow the saved state. The SSL key is shared with
 * MailSettingActivity, which overwrites it whenever a server is chosen.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.taximeter.R;

/**
 * Mail settings page built from plain views. Each checkbox enables a group of rows and stores its
 * state in the default preferences under its key.
 */
public class Mail_setting extends Activity {

	/**
	 * Fetched again in every listener call and at the end of onCreate, so no stale editor is
	 * reused.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page_mail);

		// The mail box drives the server, host and port rows, while the SSL box drives the
		// my-mail, lock-mail and to-mail rows.
		final CheckBox mailCheckBox = (CheckBox) findViewById(R.id.use_mail_check_box);
		final CheckBox sslCheckBox = (CheckBox) findViewById(R.id.use_ssl_check_box);

		final LinearLayout smtpArea = (LinearLayout) findViewById(R.id.smtp_area);
		final LinearLayout hostnameArea = (LinearLayout) findViewById(R.id.host_name_area);
		final LinearLayout portnameArea = (LinearLayout) findViewById(R.id.port_name_area);
		final LinearLayout myMailArea = (LinearLayout) findViewById(R.id.my_mail_area);
		final LinearLayout lockMailArea = (LinearLayout) findViewById(R.id.lock_mail_area);
		final LinearLayout toMailArea = (LinearLayout) findViewById(R.id.to_mail_area);

		final TextView smtpTitle = (TextView) findViewById(R.id.smtp_title);
		final TextView smtpSummary = (TextView) findViewById(R.id.smtp_summary);
		final TextView hostnameTitle = (TextView) findViewById(R.id.host_name_title);
		final TextView hostnameSummary = (TextView) findViewById(R.id.host_name_summary);
		final TextView portnameTitle = (TextView) findViewById(R.id.port_name_title);
		final TextView portnameSummary = (TextView) findViewById(R.id.port_name_summary);
		final TextView myMailTitle = (TextView) findViewById(R.id.my_mail_title);
		final TextView lockMailTitle = (TextView) findViewById(R.id.lock_mail_title);
		final TextView toMailTitle = (TextView) findViewById(R.id.to_mail_title);

		// The rows start as the layout defines them. The stored flags are read back after both
		// listeners are set (below), so a box stored on runs its listener once.
		mailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// A checked box stores true, gives the three rows their enabled colors and, on
				// each check, a fresh shared click listener.
				if (isChecked) {
					// commit writes synchronously before the rows are updated.
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean("mail_preference", true);
					preferencesEditor.commit();

					// Enabling the area lets its click listener fire; the title and summary colors
					// are set by hand to match.
					smtpArea.setEnabled(true);
					smtpTitle.setTextColor(Color.parseColor("#151515"));
					smtpSummary.setTextColor(Color.parseColor("#333333"));

					hostnameArea.setEnabled(true);
					hostnameTitle.setTextColor(Color.parseColor("#151515"));
					hostnameSummary.setTextColor(Color.parseColor("#333333"));
					
					portnameArea.setEnabled(true);
					portnameTitle.setTextColor(Color.parseColor("#151515"));
					portnameSummary.setTextColor(Color.parseColor("#333333"));
					
					// One listener serves all three areas and picks the screen from the clicked
					// view's id. Any other id returns without starting anything.
					View.OnClickListener openSetting = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = null;
							if (v.getId() == R.id.smtp_area) { 
								// The mail server list, which fills in host, port and SSL.
								intent = new Intent(Mail_setting.this, MailSettingActivity.class);
							} else if (v.getId() == R.id.host_name_area) { 
								// Each popup writes its own field to the default preferences and
								// finishes, so this page stays underneath.
								intent = new Intent(Mail_setting.this, Host_name_setting_popup.class);								
							} else if (v.getId() == R.id.port_name_area) { 
								intent = new Intent(Mail_setting.this, Port_name_setting_popup.class);
							} else {
								return;
							}
							
							startActivity(intent);
						}						
					};
					
					// setOnClickListener replaces any handler from an earlier check, so repeated
					// toggling leaves one listener per area.
					smtpArea.setOnClickListener(openSetting);
					hostnameArea.setOnClickListener(openSetting);
					portnameArea.setOnClickListener(openSetting);
				} else {
					// The click listeners set earlier stay attached, and disabling the areas is
					// what keeps them from opening a screen.
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean("mail_preference", false);
					preferencesEditor.commit();

					smtpArea.setEnabled(false);
					smtpTitle.setTextColor(Color.parseColor("#aaaaaa"));
					smtpSummary.setTextColor(Color.parseColor("#bbbbbb"));

					hostnameArea.setEnabled(false);
					hostnameTitle.setTextColor(Color.parseColor("#aaaaaa"));
					hostnameSummary.setTextColor(Color.parseColor("#bbbbbb"));
					
					portnameArea.setEnabled(false);
					portnameTitle.setTextColor(Color.parseColor("#aaaaaa"));
					portnameSummary.setTextColor(Color.parseColor("#bbbbbb"));
				}
			}
		});

		// Checking this box enables the my-mail, lock-mail and to-mail rows and stores the flag in
		// the default preferences.
		sslCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					// MailSettingActivity writes this same key when a server is chosen, so that
					// server's SSL flag decides how this box and its rows come up the next time
					// the page is created.
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean(
							"use_ssl_checkbox_preference", true);
					preferencesEditor.commit();

					myMailArea.setEnabled(true);
					myMailTitle.setTextColor(Color.parseColor("#151515"));
					
					lockMailArea.setEnabled(true);
					lockMailTitle.setTextColor(Color.parseColor("#151515"));
					
					toMailArea.setEnabled(true);
					toMailTitle.setTextColor(Color.parseColor("#151515"));
					
					// Same pattern as the mail rows: one listener chooses among the three address
					// popups by view id.
					View.OnClickListener openSetting = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = null;
							if (v.getId() == R.id.my_mail_area) { 
								intent = new Intent(Mail_setting.this, My_mail_setting_popup.class);
							} else if (v.getId() == R.id.lock_mail_area) { 
								intent = new Intent(Mail_setting.this, Lock_mail_setting_popup.class);								
							} else if (v.getId() == R.id.to_mail_area) { 
								intent = new Intent(Mail_setting.this, To_mail_setting_popup.class);
							} else {
								return;
							}
							
							startActivity(intent);
						}						
					};
					
					myMailArea.setOnClickListener(openSetting);
					lockMailArea.setOnClickListener(openSetting);
					toMailArea.setOnClickListener(openSetting);
				} else {
					preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean(
							"use_ssl_checkbox_preference", false);
					preferencesEditor.commit();

					// Only the titles are recolored, since no summary views are looked up for
					// these rows.
					myMailArea.setEnabled(false);
					myMailTitle.setTextColor(Color.parseColor("#aaaaaa"));
					
					lockMailArea.setEnabled(false);
					lockMailTitle.setTextColor(Color.parseColor("#aaaaaa"));
					
					toMailArea.setEnabled(false);
					toMailTitle.setTextColor(Color.parseColor("#aaaaaa"));
				}
			}
		});

		// setChecked fires a listener only when the state changes. So a stored false, on a box
		// that starts unchecked, leaves its rows as the layout defines them.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mailCheckBox.setChecked(preferences.getBoolean("mail_preference", false));
		// Applied after the mail box, so the SSL rows are set up last; both reads give false when
		// a key was never stored.
		sslCheckBox.setChecked(preferences.getBoolean("use_ssl_checkbox_preference", false));
	}

	@Override
	protected void onResume() {
		// Nothing is re-read on return from a popup, so the boxes keep the state read in onCreate.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
