/*
 * Exercises MainActivity, the price look-up screen, against the stub server that PriceScreens
 * starts. Scanned or typed codes fill the card, and the print button draws one of four label
 * styles whose texts the LabelTexts shadows capture. Cloud mode, the picture viewer and the
 * private network status are checked from the screen's views. The instrumented packages let those
 * shadows replace the two bitmap methods.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnotra.changepriceandprint3.NetworkStatusChangeEvent;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.zerotierfix.ZeroTierNode;
import com.galnotra.changepriceandprint3.zerotierfix.ZerotierFixApplication;
import com.huawei.hms.ml.scan.HmsScan;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.Prints;

/** The price look-up screen against the stub server: look-up, labels, picture, cloud mode, private network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LabelTexts.OfView.class, LabelTexts.OfStyleFour.class},
        instrumentedPackages = {"com.galnotra.changepriceandprint3.common.utils", "com.galnotra.changepriceandprint3.newprint"})
public class MainActivityTest extends PriceScreens {

    // isCloudMode true opens the screen in cloud mode, as checked by the title in the cloud test.
    private MainActivity main(boolean cloud) {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isCloudMode", cloud));
    }

    @Test
    public void aScannedCodeFillsTheCardAndAMissClearsItForCreating() {
        MainActivity main = main(false);
        scan(main, "8410001000035");
        await(() -> text(main, R.id.tv_nombrees).equals("Aceite de oliva 1L"));
        assertEquals("A1003 Alimentación 5.95 Distribuciones García S.L. 12 10% Dto.", String.join(" ", text(main, R.id.tv_articuloid),
                text(main, R.id.tv_claseid), text(main, R.id.tv_preciodetalle), text(main, R.id.tv_proveedorid),
                text(main, R.id.tv_kucun), text(main, R.id.tv_discount)));

        // A code the server lacks empties the card. Printing then draws no label, and create
        // passes the code on as emptycode.
        scan(main, "N404");
        await(() -> text(main, R.id.tv_nombrees).isEmpty());
        assertEquals("", text(main, R.id.tv_preciodetalle));
        main.findViewById(R.id.bt_print).performClick();
        assertTrue(LabelTexts.LABELS.isEmpty());
        main.findViewById(R.id.bt_create).performClick();
        assertEquals("N404", shadowOf(main).getNextStartedActivity().getStringExtra("emptycode"));
    }

    @Test
    public void keyboardWedgeAndCameraScansAreLookedUpToo() {
        // With scantype 2, the key field's editor action starts the look-up, and the field is
        // cleared afterwards.
        prefs().edit().putString("scantype", "2").commit();
        MainActivity main = main(false);
        EditText key = main.findViewById(R.id.et_key);
        key.setText("A1001");
        key.onEditorAction(0);
        await(() -> text(main, R.id.tv_nombrees).equals("Leche entera 1L"));
        assertEquals("", key.getText().toString());

        // The camera scan is answered with an HmsScan in SCAN_RESULT, the form the screen reads
        // its result in.
        main.onScanButtonClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("A1004")));
        await(() -> text(main, R.id.tv_nombrees).equals("Galletas maria 800g"));
    }

    @Test
    public void eachPrintButtonPrintsItsStyleOnTheBuiltInOrTheBluetoothPrinter() {
        // Fixes the currency unit to € and turns switchPoint off, so the label texts below are
        // predictable.
        prefs().edit().putString("unit", "€").putBoolean("switchPoint", false).commit();
        MainActivity main = main(false);
        scan(main, "A1003");
        await(() -> text(main, R.id.tv_nombrees).equals("Aceite de oliva 1L"));
        int before = Prints.lines().size();
        for (int style = 0; style < 4; style++) {
            // Each pass stores a style and pauses and resumes the screen, so it reads the setting
            // again before printing.
            prefs().edit().putInt("printStypeOneIsFirst", style).commit();
            resume(main);
            main.findViewById(R.id.bt_print).performClick();
        }
        // Every style goes out as a bitmap on the built-in printer, whose lines start with the
        // model K60 set in PriceScreens.
        assertEquals(4, printedSince(before).stream().filter(l -> l.startsWith("K60 bitmap")).count());
        assertEquals(List.of("A1003", "Aceite de oliva 1L", "PVP: € 5.95"), LabelTexts.LABELS.get(0));
        // Style 1 shows the discounted price: 5.95 less 10% is 5.355, shown as 5.36.
        assertEquals(List.of("A1003", "Aceite de oliva 1L", "10% Dto.", "5.95€", "€ 5.36"), LabelTexts.LABELS.get(1));
        // Style 2 is only checked to lead with the barcode instead of the article id.
        assertEquals("8410001000035", LabelTexts.LABELS.get(2).get(0));
        assertEquals(List.of("8410001000035", "Aceite de oliva 1L", "10%Dto", "5.95€", "€ 5.36"), LabelTexts.LABELS.get(3));

        // With Bluetooth printing on and a device address stored, a new screen connects
        // PrinterManager before the scan.
        prefs().edit().putBoolean("bluetooth_print_enabled", true).putString("deviceAddress", "00:11:22:33:44:55").commit();
        MainActivity withBluetooth = main(false);
        await(() -> izm.com.PrinterManager.getInstance().isConnected());
        scan(withBluetooth, "A1001");
        await(() -> text(withBluetooth, R.id.tv_nombrees).equals("Leche entera 1L"));
        withBluetooth.findViewById(R.id.bt_clear).performClick();
        izm.com.PrinterManager.getInstance().onDisconnect();
        // The last printed line must be a 384x320 bitmap sent over Bluetooth.
        assertTrue(Prints.lines().get(Prints.lines().size() - 1).startsWith("BT bitmap 384x320"));
    }

    @Test
    public void thePictureOpensFullSize() {
        MainActivity main = main(false);
        scan(main, "A1002");
        ImageView pic = main.findViewById(R.id.iv_pic);
        // The picture becomes visible only after the article's image has loaded.
        await(() -> pic.getVisibility() == View.VISIBLE);
        pic.performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        ImageView photo = viewer.findViewById(R.id.photo_view);
        // The full-size dialog loads its drawable later, and a click on it closes the dialog.
        await(() -> photo.getDrawable() != null);
        photo.performClick();
        assertTrue(!viewer.isShowing());
    }

    @Test
    public void cloudModeFindsACodeTheShopLacksAndCreatesItThere() {
        MainActivity main = main(true);
        assertEquals("云商品", text(main, R.id.tv_title));
        // Cloud mode must fill supplier and category before any scan.
        await(() -> text(main, R.id.tv_supplier).length() > 0 && text(main, R.id.tv_category).length() > 0);
        scan(main, "8430003000018");
        // A code the shop lacks opens a create dialog, prefilled here with article id C3001.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog create = ShadowDialog.getLatestDialog();
        assertEquals("C3001", ((EditText) create.findViewById(R.id.et_article_id)).getText().toString());
        ((EditText) create.findViewById(R.id.et_sale_price)).setText("3.9");
        create.findViewById(R.id.btn_create).performClick();
        // The 3.9 entered comes back formatted with two decimals as 3.90.
        await(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()) && text(main, R.id.tv_preciodetalle).equals("3.90"));
        assertEquals("Café molido 250g", text(main, R.id.tv_nombrees));
    }

    @Test
    public void thePrivateNetworkShowsTheNodeAndWhetherItIsOnline() {
        // nettype 0 with netSwitch 1 turns the private network on. The node id is compared as the
        // lowercase hex that Long.toHexString gives.
        prefs().edit().putString("nettype", "0").putString("netSwitch", "1").commit();
        MainActivity main = main(false);
        String node = Long.toHexString(ZeroTierNode.node((ZerotierFixApplication) main.getApplication()).getNodeId()); // as the status shows it
        await(() -> text(main, R.id.tv_netid).equals(node));
        ImageView status = main.findViewById(R.id.iv_status);
        assertEquals(R.drawable.status_success, shadowOf(status.getDrawable()).getCreatedFromResId());

        // Turning netSwitch off and resuming the screen shows the error icon.
        prefs().edit().putString("netSwitch", "0").commit();
        resume(main);
        idle(100);
        assertEquals(R.drawable.status_error, shadowOf(status.getDrawable()).getCreatedFromResId());

        // A NetworkStatusChangeEvent(true) posted on EventBus flips the icon back, checked at once
        // without idling.
        EventBus.getDefault().post(new NetworkStatusChangeEvent(true));
        assertEquals(R.drawable.status_success, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnreachableServerLeavesNoLoadingOverlay() {
        // Pointing the app at port 1 makes the look-up fail. The query control must then be
        // enabled again and the loading overlay gone.
        prefs().edit().putString("port", "1").commit();
        MainActivity main = main(false);
        scan(main, "A1001");
        idle(50);
        await(() -> main.findViewById(R.id.tv_query).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
    }
}
