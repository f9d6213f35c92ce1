/*
 * Shows the preferences from the XML resource lock_preferences and, while in the foreground,
 * listens for two broadcast actions. The SOS action opens SosActivity; any other action that gets
 * through the filter, here only "TESTALARM", closes this screen. The receiver is registered in
 * onResume and removed in onPause, so the two calls stay paired.
 */
package com.lorsalin.taximeter.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TaxiMeterApplication;
import com.lorsalin.taximeter.SosActivity;

public class LockSettingActivity extends PreferenceActivity {
    /**
     * Held in a field so the same instance can be registered and later unregistered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.grock.taximeter.SOS")) {
                Log.i("HHHH", "TaxiMap get action : " + action);
                // This screen stays open underneath SosActivity.
                startActivity(new Intent().setClass(LockSettingActivity.this, SosActivity.class));
            } else {
                finish();
            }
        }
    };

    private void registerLockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("TESTALARM");
        filter.addAction("com.grock.taximeter.SOS");
        // Only senders holding the TaxiMeterApplication.OWN_BROADCAST permission can deliver here;
        // the null handler makes onReceive run on the main thread.
        registerReceiver(receiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
    }

    private void unregisterLockReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must only follow registerLockReceiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lock_preferences);
        setTitle(getString(R.string.lock_title_settings));
    }

    @Override protected void onResume() {
        super.onResume();
        // Registered on every resume to match the unregister in onPause.
        registerLockReceiver();
    }

    @Override protected void onPause() {
        super.onPause();
        unregisterLockReceiver();
    }
}
