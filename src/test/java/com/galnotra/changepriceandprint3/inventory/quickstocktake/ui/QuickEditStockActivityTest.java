/*
 * Drives the quick stock screen against the in-process stub server. Each test looks up a product,
 * presses the add, set or reset buttons, waits for the screen's labels to change, and then reads
 * the product's stock straight from the server's article rows.
 */
package com.galnotra.changepriceandprint3.inventory.quickstocktake.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuickEditStockActivityTest {
    private StubServer server;
    private QuickEditStockActivity a;

    @Before
    public void setUp() throws Exception {
        // Started before the screen is built, so the settings already point at this fresh stub
        // server when the screen is created.
        server = ScreenTests.start();
        a = Robolectric.setupActivity(QuickEditStockActivity.class);
    }

    /**
     * The server's StockDa of article A1003, as text. This throws if the row is missing, because
     * row() returns null then.
     */
    private String stock() {
        return row(server, "articles", "ArticuloID", "A1003").get("StockDa").getAsString();
    }

    /**
     * await gives up after 60 s without failing. A label that never matches therefore shows up as
     * a failed assertion after this call.
     */
    private void press(int button, String quantity, String expectedLabel) throws Exception {
        type(a, R.id.et_stock, quantity);
        a.findViewById(button).performClick();
        await(() -> text(a, R.id.tv_update_stock_quantity).equals(expectedLabel));
    }

    /** Add counts on from the stock on the server, set replaces it, reset puts back the stock found at the look-up. */
    @Test
    public void addsSetsAndResetsTheStock() throws Exception {
        // This barcode finds article A1003, whose stock is 12. The quantity field starts at "1".
        type(a, R.id.et_key, "8410001000035");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_stock_quantity).equals("12"));
        assertEquals("Aceite de oliva 1L", text(a, R.id.tv_product_name));
        assertEquals("1", text(a, R.id.et_stock));

        // Add counts on from the server's stock: 12 + 5 = 17, then 17 + 3 = 20. The label sums the
        // adds since the look-up: (+5), then (+8).
        press(R.id.btn_add_stock, "5", "(+5)");
        assertEquals("17", stock());
        assertEquals("17", text(a, R.id.tv_new_stock_quantity));
        assertEquals("增加成功", ShadowToast.getTextOfLatestToast());
        press(R.id.btn_add_stock, "3", "(+8)");
        assertEquals("20", stock());

        press(R.id.btn_update_stock, "7", "7");
        assertEquals("7", stock());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Reset ignores the empty quantity. It restores 12, the stock found at the look-up, rather
        // than 20.
        press(R.id.btn_reset_stock, "", "");
        await(() -> stock().equals("12"));
        assertEquals("12", text(a, R.id.tv_stock_quantity));
    }

    @Test
    public void refusesAnEmptyCodeOrQuantity() throws Exception {
        // Both refusals happen before any request, so the toast is read without waiting.
        a.findViewById(R.id.tv_query).performClick();
        assertEquals("请输入商品条码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_key, "A1003");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_stock_quantity).equals("12"));
        type(a, R.id.et_stock, "");
        a.findViewById(R.id.btn_add_stock).performClick();
        assertEquals("请输入库存数量", ShadowToast.getTextOfLatestToast());
        assertEquals("12", stock());
    }

    /** A second tap while a write is under way sends nothing (its stock would be stale); after a failed
     * look-up the buttons no longer act on the product found before. */
    @Test
    public void writesOnlyOnceAtATimeAndNotAfterAFailedLookUp() throws Exception {
        type(a, R.id.et_key, "A1003");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_stock_quantity).equals("12"));
        type(a, R.id.et_stock, "3");
        // The count of toasts then covers only the taps below.
        ShadowToast.reset();
        // Both taps run before the main looper handles any reply. Only one write goes out: 12 + 3
        // = 15, with one toast.
        a.findViewById(R.id.btn_add_stock).performClick();
        a.findViewById(R.id.btn_add_stock).performClick();
        await(() -> text(a, R.id.tv_update_stock_quantity).equals("(+3)"));
        // This gives a second write time to arrive, if one had been sent.
        settle();
        assertEquals("15", stock());
        assertEquals(1, ShadowToast.shownToastCount());

        // A code the server does not know. The buttons must stop acting on A1003, so adding 5
        // leaves the stock at 15.
        type(a, R.id.et_key, "0000");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> "未查询到该商品".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_stock, "5");
        a.findViewById(R.id.btn_add_stock).performClick();
        settle();
        assertEquals("15", stock());
    }
}
