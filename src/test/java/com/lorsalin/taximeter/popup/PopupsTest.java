/*
 * Checks the popup activities' buttons under Robolectric by building each popup, clicking one
 * button and then asserting on whether activities are finishing or what they started. The finish
 * and locale-change popups are expected to close the tab host held in the static
 * TabHostActivity.instance, so each test puts its own unstarted tab host there first. The data
 * network popup is checked only by the intent its OK button starts.
 */
package com.lorsalin.taximeter.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.lorsalin.taximeter.R;
import com.lorsalin.taximeter.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Builds a fresh popup of class c through create, start and resume, clicks the view with id
     * button, and drains the main looper so work the click posted has run before the caller
     * asserts.
     */
    private static <T extends Activity> T press(Class<T> c, int button) {
        T p = Robolectric.buildActivity(c).setup().get();
        p.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void finishOkClosesItAndTabHostCancelClosesOnlyIt() {
        // The tab host is attached but not created: creating it would start the meter tab.
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).get();
        // Set before any press: the OK buttons are expected to finish whatever activity this
        // static holds, and cancel must leave it running.
        TabHostActivity.instance = tabs;
        assertTrue(press(Finish_popup.class, R.id.btn_message_cancel).isFinishing());
        assertFalse(tabs.isFinishing());
        assertTrue(press(Finish_popup.class, R.id.btn_exit_ok).isFinishing());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void localeChangeOkClosesTheRunningTabsAndDataNetworkOkOpensRoamingSettingsCancelCloses() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).get();
        TabHostActivity.instance = tabs;
        assertTrue(press(Locale_change_popup.class, R.id.locale_exit_ok).isFinishing());
        assertTrue(tabs.isFinishing());

        Data_network_popup data = press(Data_network_popup.class, R.id.btn_message_ok);
        // Robolectric only records the started intent, so the check is on its action; no settings
        // screen actually opens.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS,
                shadowOf(data).getNextStartedActivity().getAction());
        assertTrue(press(Data_network_popup.class, R.id.btn_message_cancel).isFinishing());
    }
}
