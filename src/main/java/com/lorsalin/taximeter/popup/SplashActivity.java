/*
 * The entry screen: it shows the splash layout and gates the app on the fine location and phone
 * state permissions. When both are already granted it starts TabHostActivity after a delay.
 * Otherwise it asks for both, then either starts the main screen at once or shows a toast and
 * closes. StartMainRunnable does the launch and finishes the splash, so the back key does not
 * return to it.
 */
package com.lorsalin.taximeter.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TabHostActivity;
import com.lorsalin.taximeter.util.SyncUtils;

public class SplashActivity extends Activity {
	
	/**
	 * The request code matched in onRequestPermissionsResult; any other code falls through the
	 * switch and does nothing.
	 */
	private static final int REQUESTPERMISSION = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_splash);
		
		// Moves on after 1000 ms only when both are granted. Otherwise it requests both together.
		if( !SyncUtils.lacksPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
		!SyncUtils.lacksPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE)) {
			new Handler().postDelayed(new StartMainRunnable(), 1000);
		}
		else {
			ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
					REQUESTPERMISSION);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case REQUESTPERMISSION:{
				// Both permissions granted: go on to the main screen
				if(grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED){
					new Handler().post(new StartMainRunnable());
				}
				else{
					// Any denial lands here, and so does an empty result from an interrupted
					// request, because the length check guards both index reads. The splash then
					// closes without starting the main screen.
					Toast.makeText(SplashActivity.this, "정상적인 서비스를 위하여 권한이 필요합니다. 권한에 동의해 주세요", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	
	private class StartMainRunnable implements Runnable{

		@Override
		public void run() {
			// Launches the main screen and then finishes the splash, which removes it from the
			// back stack.
			SplashActivity.this.startActivity(new Intent(getApplication(), TabHostActivity.class));
			SplashActivity.this.finish();
		}
	}
}
