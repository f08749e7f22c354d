/*
 * Tests the quantity-pricing screen, where an article looked up by barcode shows its quantity and
 * price tiers, which can be edited and saved. setUp looks up article A1001 and waits until its
 * code is shown. save clears earlier toasts, clicks save and returns the toast that answers it,
 * and the tests judge each outcome by that toast. The article row in the stub server confirms what
 * was sent: an empty tier 4 is stored as 0 and the quantity-pricing switch as -1.
 */
package com.galnotra.changepriceandprint3.purchase.quantitypricing.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PriceByQtyActivityTest {
    private StubServer server;
    private PriceByQtyActivity a;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        a = Robolectric.setupActivity(PriceByQtyActivity.class);
        type(a, R.id.et_key, "8410001000011");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_bm).equals("A1001"));
    }

    private String save() throws Exception {
        // Resetting first makes the await below wait for this save's own toast, not one left from
        // an earlier step.
        ShadowToast.reset();
        a.findViewById(R.id.bt_save).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void looksUpAndSavesTheQuantityPrices() throws Exception {
        // The stored article already has tier pricing on, with quantity 6 in tier 1 and price 0.85
        // in tier 2; tier 3 is still empty.
        assertTrue(((Switch) a.findViewById(R.id.tv_usarPrecioPorCantidad)).isChecked());
        assertEquals("6", text(a, R.id.tv_cantidad1));
        assertEquals("0.85", text(a, R.id.tv_precio2));
        assertEquals("", text(a, R.id.tv_cantidad3));

        type(a, R.id.tv_cantidad3, "24");
        type(a, R.id.tv_precio3, "0.80");
        assertEquals("更新最新定量信息成功", save());
        JsonObject article = row(server, "articles", "ArticuloID", "A1001");
        assertEquals("24", article.get("Cantidad3").getAsString());
        assertEquals("0.80", article.get("Precio3").getAsString());
        // Tier 4 was left empty and is stored as 0; the switch, being on, is stored as -1.
        assertEquals("0", article.get("Precio4").getAsString());
        assertEquals("-1", article.get("UsarPrecioPorCantidad").getAsString());
    }

    /** Quantities may not fall and prices may not rise from one tier to the next; a gap ends the checks. */
    @Test
    public void refusesTiersOutOfOrder() throws Exception {
        // Tier 2's quantity is 12, as the passing value below shows, so 10 for tier 3 is refused
        // because it falls.
        type(a, R.id.tv_cantidad3, "10");
        assertEquals("数量3必须大于数量2", save());
        type(a, R.id.tv_cantidad3, "12"); // equal neighbours pass
        // The quantities now pass, so this save fails on the price of tier 2 instead.
        type(a, R.id.tv_precio2, "0.95");
        assertEquals("价格2必须小于原价", save());
        // A lone dot is not a number and is refused like an empty value; the stored Precio2 stays
        // 0.85, so no refused save wrote anything.
        type(a, R.id.tv_precio2, ".");
        assertEquals("数量和价格不能为空", save());
        assertEquals("0.85", row(server, "articles", "ArticuloID", "A1001").get("Precio2").getAsString());

        type(a, R.id.tv_precio2, "");
        type(a, R.id.tv_precio3, "5.00"); // after the empty price 2: not compared
        assertEquals("更新最新定量信息成功", save());
    }

    @Test
    public void anUnknownCodeClearsTheFormAndCannotBeSaved() throws Exception {
        // A code the stub does not know clears the form and shows the not-found toast.
        type(a, R.id.et_key, "0000");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_bm).isEmpty());
        assertEquals("输入的编号不正确，请确定完整性(造成了查询不到或者查询到多个商品)", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With the form cleared, save does nothing; after settle there is still no toast at all.
        a.findViewById(R.id.bt_save).performClick();
        settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** With a decimal comma on the device the prices still read and save, and the save goes to the article looked
     * up, not to a code typed into the key field since. */
    @Test
    public void savesTheLookedUpArticleWithADecimalCommaLocale() throws Exception {
        // The default locale is switched to Spanish, which writes decimals with a comma, and the
        // finally block restores the original so later tests are unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // The key field still holds the barcode, so this query reloads A1001 under the comma
            // locale, and the price still reads 0.85.
            type(a, R.id.tv_bm, "");
            a.findViewById(R.id.tv_query).performClick();
            await(() -> text(a, R.id.tv_bm).equals("A1001"));
            assertEquals("0.85", text(a, R.id.tv_precio2));
            // Another barcode is typed after the look-up, yet the save goes to A1001; B2001's
            // Cantidad3 stays 0.
            type(a, R.id.et_key, "8420002000015");
            type(a, R.id.tv_cantidad3, "24");
            assertEquals("更新最新定量信息成功", save());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("24", row(server, "articles", "ArticuloID", "A1001").get("Cantidad3").getAsString());
        assertEquals("0", row(server, "articles", "ArticuloID", "B2001").get("Cantidad3").getAsString());
    }
}
