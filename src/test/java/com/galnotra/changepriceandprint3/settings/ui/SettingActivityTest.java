/*
 * Checks that the settings screen saves each preference key with the type and value that
 * MainActivity later reads. It starts with port "1", types the original port back into the form,
 * sets spinners and text fields, toggles a fixed list of switches and radio buttons, and saves. It
 * then reads every key back with a default that differs from the expected value, so a missing key
 * or a key stored with another type fails. Finally it opens MainActivity and waits for a price,
 * which shows that the saved settings reach the server.
 */
package com.galnotra.changepriceandprint3.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.price.priceprint.ui.MainActivity;
import com.galnotra.changepriceandprint3.price.priceprint.ui.PriceScreens;
import com.galnotra.changepriceandprint3.zerotierfix.ZeroTierNode;
import com.galnotra.changepriceandprint3.zerotierfix.ZerotierFixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen writes the keys the price screens read, with the types they read them with. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends PriceScreens {

    @Test
    public void theSettingsPointTheAppAtTheShopServerAndKeepEachKeyWithItsType() {
        // The original port is kept so it can be typed back into the form; saving it is what lets
        // MainActivity look up prices at the end.
        String port = prefs().getString("port", "");
        prefs().edit().putString("port", "1").commit();
        SettingActivity settings = open(SettingActivity.class, new Intent());
        // The ip field opens showing 127.0.0.1.
        assertEquals("127.0.0.1", text(settings, R.id.ip));
        ((EditText) settings.findViewById(R.id.port)).setText(port);
        ((Spinner) settings.findViewById(R.id.sp_scantype)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.sp_nettype)).setSelection(0);
        ((EditText) settings.findViewById(R.id.unit)).setText("€");
        ((EditText) settings.findViewById(R.id.et_shop_id)).setText("7");
        // Each click flips one switch or checks one radio button; the assertions below fix the
        // stored values these clicks lead to.
        for (int id : new int[]{R.id.switch_reming, R.id.switch_befaule, R.id.switch_point, R.id.rb_3, R.id.rb_8,
                R.id.switch_jhj, R.id.switch_ksxgkcpoint, R.id.switch_netpoint}) {
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.bt_save).performClick();
        // A successful save finishes the screen.
        assertTrue(settings.isFinishing());

        SharedPreferences sp = prefs();
        // Spinner positions 1 and 0 and the switch-driven netSwitch are stored as strings, in the
        // order scantype, unit, shop_id, nettype, netSwitch.
        assertEquals("1 € 7 0 1", String.join(" ", sp.getString("scantype", ""), sp.getString("unit", ""),
                sp.getString("shop_id", ""), sp.getString("nettype", ""), sp.getString("netSwitch", "")));
        // The print-style keys are ints; their defaults 0 and 1 differ from 2 and 3, so an absent
        // key fails.
        assertEquals(2, sp.getInt("printStypeOneIsFirst", 0));
        assertEquals(3, sp.getInt("printStypeTwoIsSecond", 1));
        assertFalse(sp.getBoolean("remin", true) || sp.getBoolean("firstPrintUnit", true));
        assertTrue(sp.getBoolean("switchPoint", false) && sp.getBoolean("switchJhj", false) && sp.getBoolean("ksxgkc", false));
        // Clientid holds the node id string of the app's ZeroTierNode.
        assertEquals(ZeroTierNode.node((ZerotierFixApplication) RuntimeEnvironment.getApplication()).getNodeIdStr(), sp.getString("Clientid", ""));

        MainActivity main = open(MainActivity.class, new Intent());
        scan(main, "A1001");
        // The cost field shows 0.65 for A1001 only after a lookup through the saved settings has
        // answered.
        await(() -> text(main, R.id.tv_preciocoste).equals("0.65"));
    }
}
