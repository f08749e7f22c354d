/*
 * Tests the quick-entry screen, where the name and prices are typed first and a scanned code then
 * saves them. A new code creates the article. A known code with the same retail price is edited at
 * once. A changed price plays a tone and waits for confirmation in a dialog before anything is
 * written. setUp waits for the two suppliers to load. A form missing its price, or a screen with
 * no class loaded, gets a toast and sends nothing.
 */
package com.galnotra.changepriceandprint3.purchase.quickentry.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.played;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Quick entry: name and prices typed first, then a scanned code adds the article or edits it. */
@RunWith(RobolectricTestRunner.class)
public class KslrActivityTest {
    private StubServer server;
    private KslrActivity a;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        a = Robolectric.setupActivity(KslrActivity.class);
        await(() -> ((Spinner) a.findViewById(R.id.tv_proveedorid)).getCount() == 2);
    }

    private void scan(String code) {
        // Appends a newline to the code before broadcasting it to the screen from setUp.
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code + "\n"));
    }

    @Test
    public void aScannedNewCodeIsAddedAndAChangedPriceConfirmedBeforeTheEdit() throws Exception {
        type(a, R.id.tv_nombrees, "Agua 1,5L");
        type(a, R.id.tv_preciodetalle, "0.60");
        type(a, R.id.et_kucun, "30");
        scan("N2001");
        // For a new code the awaited toast is the same one as for an edit; the lrcg tone is
        // checked separately.
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(played(R.raw.lrcg));
        assertEquals("30", row(server, "articles", "ArticuloID", "N2001").get("StockDa").getAsString());

        // The second scan of the same code carries a different price, so nothing is written yet
        // and the price stays 0.60.
        type(a, R.id.tv_preciodetalle, "0.75");
        scan("N2001");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(played(R.raw.pricenotsame));
        assertEquals("0.60", row(server, "articles", "ArticuloID", "N2001").get("PrecioDetalle").getAsString());
        // Confirming writes the new price; that happens asynchronously, so the test waits for the
        // stored value to change.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> row(server, "articles", "ArticuloID", "N2001").get("PrecioDetalle").getAsString().equals("0.75"));
        assertEquals("0.75", row(server, "articles", "ArticuloID", "N2001").get("PrecioDetalle").getAsString());
    }

    @Test
    public void anArticleScannedByItsBarcodeWithTheSamePriceIsEditedAtOnce() throws Exception {
        type(a, R.id.tv_nombrees, "Aceite de oliva virgen 1L");
        type(a, R.id.tv_preciodetalle, "5.95");
        // The barcode belongs to article A1003, so the edit lands on that row, and the prodexist
        // tone is played.
        scan("8410001000035");
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(played(R.raw.prodexist));
        assertEquals("Aceite de oliva virgen 1L", row(server, "articles", "ArticuloID", "A1003").get("NombreES").getAsString());
    }

    @Test
    public void aScanWithAnIncompleteFormSendsNothing() throws Exception {
        type(a, R.id.tv_nombrees, "Agua 1,5L");
        // Only the name is filled, so the scan sends no request and no row appears.
        scan("N2002");
        settle();
        assertEquals("请填写完整信息！", ShadowToast.getTextOfLatestToast());
        assertNull(row(server, "articles", "ArticuloID", "N2002"));
    }

    /** With no class to choose (the list came back empty) the form is refused, not sent. */
    @Test
    public void aScanWithoutAClassListIsRefused() throws Exception {
        // The classes table is emptied before a new screen is opened, so that screen loads no
        // class; the screen from setUp is not used here.
        server.db.add("classes", new JsonArray());
        KslrActivity k = Robolectric.setupActivity(KslrActivity.class);
        await(() -> ((Spinner) k.findViewById(R.id.tv_proveedorid)).getCount() == 2);
        type(k, R.id.tv_nombrees, "Agua 1,5L");
        type(k, R.id.tv_preciodetalle, "0.60");
        // The broadcast is sent by hand because the scan helper targets the screen from setUp.
        k.sendBroadcast(new Intent("com.scanner.result").putExtra("data", "N2003"));
        settle();
        assertEquals("请填写完整信息！", ShadowToast.getTextOfLatestToast());
        assertNull(row(server, "articles", "ArticuloID", "N2003"));
    }
}
