/*
 * A title-less dialog screen that offers to open the system data roaming settings. OK starts
 * Settings.ACTION_DATA_ROAMING_SETTINGS and leaves this popup open beneath it; cancel only closes
 * the popup.
 */
package com.lorsalin.taximeter.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorsalin.taximeter.R;

public class Data_network_popup extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Must be called before setContentView, since Android rejects window feature requests once
	  // content has been added.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	  /**** 팝업창 이외의 화면 포커스 없애기 ****/
	  WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	  lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	  // With dimAmount 0 the dim flag is set but nothing behind the popup is darkened.
	  lpWindow.dimAmount = 0f;
	  getWindow().setAttributes(lpWindow);
	  /**** 팝업창 이외의 화면 포커스 없애기 ****/
	  
	  setContentView(R.layout.popup_data);
	  
	  Button okButton = (Button)findViewById(R.id.btn_message_ok);
	  okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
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
