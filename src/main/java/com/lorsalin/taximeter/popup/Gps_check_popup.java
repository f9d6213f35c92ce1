/*
 * Shows a title-less popup with two buttons: OK opens the system location source settings screen,
 * and Cancel finishes the popup.
 */
package com.lorsalin.taximeter.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorsalin.taximeter.R;

/**
 * Dialog-style popup that sends the user to the system location source settings when GPS is off.
 */
public class Gps_check_popup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // This must run before setContentView, because Android rejects window feature requests once
	  // content has been set.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.popup_gps_check);

	  Button okButton = (Button)findViewById(R.id.btn_message_ok);
	  okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opening settings leaves this popup open underneath; only Cancel finishes it.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

	  Button cancelButton = (Button)findViewById(R.id.btn_message_cancel);
	  cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
}
