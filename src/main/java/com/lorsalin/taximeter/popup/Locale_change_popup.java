/*
 * A title-less popup with a single OK button that ends both itself and the running
 * TabHostActivity; it has no cancel button.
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

public class Locale_change_popup extends Activity {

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
	  
	  setContentView(R.layout.popup_locale_change);

	  // OK finishes this popup, then the running TabHostActivity.
	  Button okButton = (Button)findViewById(R.id.locale_exit_ok);
	  okButton.setOnClickListener(new View.OnClickListener() {

		  public void onClick(View v) {
			  Locale_change_popup.this.finish();
			  // TabHostActivity.instance is read when OK is clicked, so it must still be set at
			  // that moment.
			  TabHostActivity.instance.finish();
		  }
	  });
  }
}
