/*
 * Checks SettingZbmActivity. Save writes the print URL, its name, the code prefix and length and
 * the print style into the savedata-b3 preferences, then finishes the screen. A reopened screen
 * shows those values again. An empty print URL is refused with a toast before anything is stored.
 */
package com.galnotra.changepriceandprint3.price.selfcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnotra.changepriceandprint3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingZbmActivityTest {

    @Test
    public void savesThePrintAndCodeSettings() {
        SettingZbmActivity a = Robolectric.setupActivity(SettingZbmActivity.class);
        ((EditText) a.findViewById(R.id.et_address)).setText("http://127.0.0.1:9100/print");
        ((EditText) a.findViewById(R.id.et_addressName)).setText("label");
        ((EditText) a.findViewById(R.id.et_codePrefix)).setText("21");
        ((EditText) a.findViewById(R.id.et_codeLength)).setText("12");
        ((Spinner) a.findViewById(R.id.sp_printstyle)).setSelection(1);
        // Runs the posted spinner selection before save, so index 1 is the style that gets stored.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.bt_save).performClick();

        SharedPreferences sp = a.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        assertEquals("http://127.0.0.1:9100/print", sp.getString("printAddress", null));
        assertEquals("label", sp.getString("printAddressName", null));
        assertEquals("21", sp.getString("codePrefix", null));
        assertEquals("12", sp.getString("codeLength", null));
        // Spinner index 1 is saved by its text, 6040A.
        assertEquals("6040A", sp.getString("printStyle", null));
        assertTrue(a.isFinishing());

        // the saved values come back on the next visit
        SettingZbmActivity again = Robolectric.setupActivity(SettingZbmActivity.class);
        assertEquals("21", ((EditText) again.findViewById(R.id.et_codePrefix)).getText().toString());
        // The spinner is restored to the stored style text.
        assertEquals("6040A", ((Spinner) again.findViewById(R.id.sp_printstyle)).getSelectedItem());
    }

    @Test
    public void refusesAnEmptyPrintUrl() {
        SettingZbmActivity a = Robolectric.setupActivity(SettingZbmActivity.class);
        ((EditText) a.findViewById(R.id.et_addressName)).setText("label");
        ((EditText) a.findViewById(R.id.et_codePrefix)).setText("21");
        // No URL was typed before save is clicked.
        a.findViewById(R.id.bt_save).performClick();

        assertEquals("Please enter the print url ", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The refusal writes nothing, checked through codePrefix, which had been filled in.
        assertFalse(a.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).contains("codePrefix"));
    }
}
