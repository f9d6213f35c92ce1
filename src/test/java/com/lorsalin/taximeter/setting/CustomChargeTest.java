/*
 * Checks the custom charge screen and its price popup against the SharedPreferences file
 * "use_setting_charge_preference", which both activities read and write. The check box stores an
 * on/off flag and enables three price buttons, each starting the popup with an int extra "type" of
 * 1, 2 or 3. The popup shows the stored or default price and unit for its type; confirm either
 * stores both numbers and finishes, or shows a toast and stays open. Within one test every
 * activity sees what an earlier one stored.
 */
package com.lorsalin.taximeter.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalin.taximeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomChargeTest {
    /**
     * The same file the activities use; Robolectric gives each test a fresh application, so each
     * test starts with it empty.
     */
    private final SharedPreferences file = RuntimeEnvironment.getApplication()
            .getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);

    /**
     * Runs the popup up to resumed with the type extra that selects which fare it edits.
     */
    private static UseSettingChargePopup popup(int type) {
        return Robolectric.buildActivity(UseSettingChargePopup.class,
                new Intent().putExtra("type", type)).setup().get();
    }

    private static String text(UseSettingChargePopup p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * Fills both fields and presses confirm, then idles the main looper so any toast or finish has
     * happened before the caller checks.
     */
    private static void enter(UseSettingChargePopup p, String price, String unit) {
        ((EditText) p.findViewById(R.id.price_edit)).setText(price);
        ((EditText) p.findViewById(R.id.unit_edit)).setText(unit);
        p.findViewById(R.id.btn_use_setting_charge_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onOffEnablesThePriceButtonsWhichOpenThePopupForTheirType() {
        UseSettingCharge a = Robolectric.buildActivity(UseSettingCharge.class).setup().get();
        int[] buttons = {R.id.use_setting_default_price_btn, R.id.use_setting_driving_price_btn,
                R.id.use_setting_time_price_btn};
        // With no stored flag the switch is off, so all three buttons start disabled.
        for (int b : buttons) assertFalse(a.findViewById(b).isEnabled());
        // One click turns the flag on and writes true under is_use_setting_charge.
        a.findViewById(R.id.use_setting_charge_check_box).performClick();
        assertTrue(file.getBoolean("is_use_setting_charge", false));
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(UseSettingChargePopup.class.getName(), started.getComponent().getClassName());
            // Button order maps to the type extra: default 1, driving 2, time 3.
            assertEquals(i + 1, started.getIntExtra("type", 0));
        }
        // A new instance built after the flag was stored must still start the popup with the time
        // type.
        UseSettingCharge reopened = Robolectric.buildActivity(UseSettingCharge.class).setup().get();
        reopened.findViewById(R.id.use_setting_time_price_btn).performClick();
        assertEquals(3, shadowOf(reopened).getNextStartedActivity().getIntExtra("type", 0));
        // A second click stores false and disables the buttons again in the screen that is already
        // open.
        a.findViewById(R.id.use_setting_charge_check_box).performClick();
        assertFalse(file.getBoolean("is_use_setting_charge", true));
        for (int b : buttons) assertFalse(a.findViewById(b).isEnabled());
    }

    @Test
    public void popupShowsStoredOrDefaultPriceAndUnitAndStoresTwoNumbersInItsOrder() {
        // type, default price, default unit, unit label, key, stored for price 7 and unit 0050
        Object[][] rows = {{1, "2800", "2000", "m", "use_setting_charge_default", "7/50"},
                {2, "100", "146", "m", "use_setting_charge_driving", "50/7"},
                {3, "100", "35", " sec", "use_setting_charge_time", "50/7"}};
        for (Object[] r : rows) {
            UseSettingChargePopup p = popup((Integer) r[0]);
            assertEquals(r[1], text(p, R.id.price_edit));
            assertEquals(r[2], text(p, R.id.unit_edit));
            assertEquals(r[3], text(p, R.id.unit_text));
            enter(p, "7", "0050");
            assertTrue(p.isFinishing());
            // Input "7" and "0050" is stored as parsed numbers, so the leading zeros go; type 1
            // stores price then unit, "7/50", while types 2 and 3 store unit first, "50/7".
            assertEquals(r[5], file.getString((String) r[4], null));
            // A new popup of the same type reads the pair back into its fields: price 7, unit 50.
            UseSettingChargePopup again = popup((Integer) r[0]);
            assertEquals("7", text(again, R.id.price_edit));
            assertEquals("50", text(again, R.id.unit_edit));
        }
        assertEquals("Base fare", text(popup(1), R.id.price_title_text));
        assertEquals("Fare per step", text(popup(3), R.id.price_title_text));
    }

    @Test
    public void nonNumberShowsToastAndPopupStays() {
        // Letters, an empty unit, and 99999999999, which is above the int limit of 2147483647,
        // must each be rejected.
        String[][] bad = {{"abc", "10"}, {"10", ""}, {"99999999999", "1"}};
        for (int i = 0; i < bad.length; i++) {
            UseSettingChargePopup p = popup(2);
            enter(p, bad[i][0], bad[i][1]);
            // Toasts accumulate over the test, so after bad input i the count is i + 1.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Enter whole numbers only.", ShadowToast.getTextOfLatestToast());
            assertFalse(p.isFinishing());
        }
        // No rejected entry may have written the driving key.
        assertFalse(file.contains("use_setting_charge_driving"));
    }
}
