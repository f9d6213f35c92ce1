/*
 * Covers app launch. SplashActivity requests fine location and phone state together. When both are
 * granted it opens TabHostActivity and finishes, and when either is denied it shows a toast and
 * finishes. When the permissions are already held, it waits on the main looper before moving on.
 * TabHostActivity shows a terms overlay whose agree button records consent only when both
 * checkboxes are ticked, and the overlay is not shown again after consent.
 */
package com.lorsalin.taximeter;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.lorsalin.taximeter.popup.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters, because this array is compared element by element with the request the splash
     * sent.
     */
    private static final String[] PERMS = {ACCESS_FINE_LOCATION, READ_PHONE_STATE};

    private static void assertOpensTabHost(SplashActivity splash) {
        assertEquals(TabHostActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenTabHostAfterSplash() {
        SplashActivity asking = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(PERMS, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // The test feeds the results straight into the callback, because Robolectric shows no
        // permission dialog.
        asking.onRequestPermissionsResult(1, PERMS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The tab host appears only after the main looper runs, so the launch is queued rather
        // than done inside the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensTabHost(asking);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(granted.isFinishing());
        // With the permissions granted up front, the splash is still open right after setup. It
        // opens the tab host only after up to one second of looper time, so the delay is at most
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpensTabHost(granted);
    }

    @Test
    public void deniedPermissionShowsToastAndClosesSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One denied entry among granted ones is enough to trigger the toast and finish.
        splash.onRequestPermissionsResult(1, PERMS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("정상적인 서비스를 위하여 권한이 필요합니다. 권한에 동의해 주세요", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void termsOverlayNeedsBothBoxesToAgree() {
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.<CheckBox>findViewById(R.id.terms_and_conditions_location_based_service_button).performClick();
        host.findViewById(R.id.terms_and_conditions_agree_button).performClick();
        // Agreeing with only the location box ticked shows an alert with the terms alert text and
        // stores nothing.
        AlertDialog unchecked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.terms_and_conditions_alert_text), shadowOf(unchecked).getMessage());
        host.findViewById(R.id.terms_and_conditions_disagree_button).performClick();
        // Disagree shows a new dialog rather than reusing the first one, and the consent flag
        // stays false.
        assertNotSame(unchecked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("terms_and_conditions", false));

        host.<CheckBox>findViewById(R.id.terms_and_conditions_privacy_policy_button).performClick();
        host.findViewById(R.id.terms_and_conditions_agree_button).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("terms_and_conditions", false));
        // After consent the overlay's views are gone. A freshly built tab host reads the stored
        // flag and never shows them.
        assertNull(host.findViewById(R.id.terms_and_conditions_agree_button));
        assertNull(Robolectric.buildActivity(TabHostActivity.class).setup().get()
                .findViewById(R.id.terms_and_conditions_agree_button));
    }
}
