/*
 * Hosts the app's main screen as three tabs, each backed by its own activity, with custom
 * indicator views and white tab backgrounds. On launch, until the user has agreed, a terms screen
 * is inflated on top of the tab host; agreeing needs both checkboxes and stores a flag in default
 * shared preferences so later launches skip it. Disagreeing or leaving a box unchecked only shows
 * an alert, so the overlay stays in place.
 */
package com.lorsalin.taximeter;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;

/* 
 * 类名：TabHostActivity 
 * 功能：程序总界面，集合了3个tab界面（打表界面，查询界面，设置界面）
 * 
 */
public class TabHostActivity extends TabActivity
{
	private SharedPreferences prefs;
	/**
	 * Static reference set in onCreate so other code can reach the current tab activity.
	 */
	public static TabActivity instance; // 这个变量用于记录当前的Activity
	private TabHost tabHost;

	/**
	 * The alert's button listener does nothing, so pressing it just closes the alert.
	 */
	private void showTermsAlert()
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(R.string.terms_and_conditions_title);
		alert.setMessage(this.getString(R.string.terms_and_conditions_alert_text));
		alert.setButton(this.getString(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
			}
			
		});
		alert.show();
	}

	private void showTermsScreen()
	{
		LayoutInflater vi = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflating with the tab host as root adds the terms layout as the host's last child,
		// drawn over the tabs.
		vi.inflate(R.layout.terms_and_conditions, (ViewGroup)this.findViewById(android.R.id.tabhost));
		this.findViewById(R.id.terms_and_conditions_agree_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CheckBox location = (CheckBox)TabHostActivity.this.findViewById(R.id.terms_and_conditions_location_based_service_button);
				CheckBox privacy = (CheckBox)TabHostActivity.this.findViewById(R.id.terms_and_conditions_privacy_policy_button);
				if(location.isChecked() == false || privacy.isChecked() == false)
				{
					TabHostActivity.this.showTermsAlert();
				}
				else
				{
					// 去掉内层的view再执行业务逻辑
					ViewGroup host = (ViewGroup)TabHostActivity.this.findViewById(android.R.id.tabhost);
					// The terms overlay is the last child added by showTermsScreen, so removing
					// that index reveals the tabs.
					host.removeViewAt(host.getChildCount() - 1);
					SharedPreferences.Editor edit=prefs.edit();
					edit.putBoolean("terms_and_conditions", true);
					// commit writes synchronously, so the flag is stored before any later launch
					// reads it in onCreate.
					edit.commit();
				}
			}
		});
		this.findViewById(R.id.terms_and_conditions_disagree_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TabHostActivity.this.showTermsAlert();
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_layout);
		instance = this;

		tabHost = getTabHost();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.tab_view_main, null);
		View view2 = inflater.inflate(R.layout.tab_view_record, null);
		View view3 = inflater.inflate(R.layout.tab_view_setting, null);

		tabHost.addTab(tabHost.newTabSpec("Tab01").setIndicator(view1)
				.setContent(new Intent(this, TaxiMeter.class)));
		tabHost.addTab(tabHost.newTabSpec("Tab02").setIndicator(view2)
				.setContent(new Intent(this, TaxiHistoryList.class)));
		tabHost.addTab(tabHost.newTabSpec("Tab03").setIndicator(view3)
				.setContent(new Intent(this, SettingActivity2.class)));

		// Runs after all three tabs are added, so every indicator gets the white background.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(
					Color.parseColor("#ffffff"));
		}

		//is agreed with terms or not
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as false, so a fresh install shows the terms screen.
		boolean flag=prefs.getBoolean("terms_and_conditions", false);
		if(!flag)
		{
			showTermsScreen();
		}
	}
}
