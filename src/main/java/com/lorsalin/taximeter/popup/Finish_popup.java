/*
 * An exit confirmation popup. OK closes this popup and then the TabHostActivity held in
 * TabHostActivity.instance; cancel closes only the popup.
 */
package com.lorsalin.taximeter.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TabHostActivity;

public class Finish_popup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/**** 팝업창 이외의 화면 포커스 없애기 ****/
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0f;
		getWindow().setAttributes(lpWindow);
		/**** 팝업창 이외의 화면 포커스 없애기 ****/
		
		setContentView(R.layout.popup_finish);

		// Read once when the popup is created, not when OK is clicked, so TabHostActivity.instance
		// must already be set before this popup opens.
		final TabHostActivity tabHost = (TabHostActivity)TabHostActivity.instance;
		
		Button okButton = (Button)findViewById(R.id.btn_exit_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closing both means the main tab screen goes away along with the popup.
				Finish_popup.this.finish();
				tabHost.finish();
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
