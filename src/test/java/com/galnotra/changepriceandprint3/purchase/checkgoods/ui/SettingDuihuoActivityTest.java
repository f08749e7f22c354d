/*
 * Checks the goods-check settings screen. Saving writes the warning ratio, the increase switch and
 * its ratio into the savedata-b3 preferences and then finishes the screen. An empty required field
 * shows a toast naming it, keeps the screen open and writes nothing.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.galnotra.changepriceandprint3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingDuihuoActivityTest {

    @Test
    public void savesTheRatiosIntoTheSettings() {
        SettingDuihuoActivity a = Robolectric.setupActivity(SettingDuihuoActivity.class);
        ((EditText) a.findViewById(R.id.et_dhyj)).setText("10");
        // The switch starts off; one click turns it on, which the stored true for increase_ratio
        // confirms.
        a.findViewById(R.id.sc_increase_ratio).performClick();
        ((EditText) a.findViewById(R.id.et_dh_increase_ratio)).setText("5");
        a.findViewById(R.id.bt_save).performClick();

        SharedPreferences sp = a.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        assertEquals("10", sp.getString("dhyj", null));
        assertTrue(sp.getBoolean("increase_ratio", false));
        assertEquals("5", sp.getString("dh_increase_ratio", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesAnEmptyRequiredRatio() {
        SettingDuihuoActivity a = Robolectric.setupActivity(SettingDuihuoActivity.class);
        // With every field empty, the first check to fail is the warning ratio, so its toast is
        // the one shown.
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("请输入对货预警比例 ", ShadowToast.getTextOfLatestToast());

        // the increase ratio is required only while its switch is on
        ((EditText) a.findViewById(R.id.et_dhyj)).setText("10");
        a.findViewById(R.id.sc_increase_ratio).performClick();
        ((EditText) a.findViewById(R.id.et_dh_increase_ratio)).setText("");
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("请输入对货上涨播报比例 ", ShadowToast.getTextOfLatestToast());

        assertFalse(a.isFinishing());
        // Nothing is written while any check fails, so even the valid dhyj entered above is not
        // stored.
        assertFalse(a.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).contains("dhyj"));
    }
}
