/*
 * Drives SubmitReturnOrderActivity, the supplier return screen, against the stub server that
 * ScreenTests starts. Articles come in by scanner broadcast, by a typed code and Enter, or through
 * the no-code dialog. Submitting or printing sends the order to the server, and the tests read it
 * back from returnOrders. Each test opens the screen in setUp and waits for its supplier label.
 * Helpers lay out the RecyclerViews so rows exist before they are read or clicked. Scanned lines
 * get negative amounts, and lines not yet submitted survive destroying and reopening the screen.
 */
package com.galnotra.module_return_order.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.changepriceandprint3.ScreenTests;
import com.galnotra.module_return_order.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.Prints;
import stubs.server.StubServer;

/** A supplier return built by scan and by the no-code dialog, submitted to the stub server and printed. */
@RunWith(RobolectricTestRunner.class)
public class SubmitReturnOrderActivityTest {

    private StubServer server;
    private ActivityController<SubmitReturnOrderActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        open();
    }

    @Test
    public void scannedAndNoCodeItemsAreSubmittedAndPrinted() throws Exception {
        // The screen refuses to submit until a supplier is chosen.
        chooseSupplier();
        // A1001 scanned twice merges into one line of -2 at cost price 0.65. With the no-code line
        // of 3 at price 0, the total is -2 × 0.65 = -1.30, and the bracket sums the amounts: -2 +
        // 3 = 1.
        scan("8410001000011");
        scan("8410001000011");
        addNoCode("X1", "Caja", "0", "3");
        assertEquals("合计：-1.30 (1)", text(screen.get(), R.id.tv_total));
        int printed = Prints.lines().size();
        // Printing also submits the order, which is read back from the server's returnOrders
        // below.
        screen.get().findViewById(R.id.bt_print).performClick();
        // the slip is printed when the server's reply reaches the screen
        await(() -> Prints.lines().size() > printed);

        JsonObject order = server.db.getAsJsonArray("returnOrders").get(0).getAsJsonObject();
        assertEquals("1", order.get("EmpresaID").getAsString());
        JsonArray lines = order.getAsJsonArray("Articulos");
        assertEquals("A1001 -2 0.65", line(lines.get(0).getAsJsonObject()));
        assertEquals("X1 3 0.0", line(lines.get(1).getAsJsonObject()));
        List<String> slip = Prints.lines().subList(printed, Prints.lines().size());
        assertTrue(slip.contains("K60 text Proveedor: 1 Distribuciones García S.L.\\n"));
        assertTrue(slip.contains("K60 text -2          0.65      -1.30\\n"));
        assertTrue(slip.contains("K60 text 1 ARTIC. TOTAL: -1.30 Euro\\n"));
        // the submitted items are not kept for the next visit
        screen.pause().stop().destroy();
        open();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void submitIsRefusedUntilSupplierAmountsAndPricesHold() throws Exception {
        // Clears the cost price of the stored article that is later scanned as A1004.
        server.db.getAsJsonArray("articles").get(3).getAsJsonObject().addProperty("PrecioCoste", "0");
        scan("A1001");
        submitRefused("请先选择供应商");
        chooseSupplier();
        // An amount of 0 is refused; -1 is then accepted, so the next refusal is about the missing
        // price.
        itemAmount(0, "0");
        submitRefused("请输入退货数量");
        itemAmount(0, "-1");
        scan("A1004");   // a catalogue article without cost price
        submitRefused("请输入商品进价");
        // Removing the A1004 line leaves only the A1001 line.
        longPressAndConfirm(1);
        assertEquals(1, list().getAdapter().getItemCount());
        // "." is not a price, so the dialog refuses it and adds nothing.
        addNoCode("X2", "Caja", ".", "1");   // no price
        assertEquals("请输入有效的数量和进价", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aCodeTypedAndEnteredOnAKeyboardIsAddedOnce() throws Exception {
        EditText key = screen.get().findViewById(R.id.et_key);
        key.setText("A1002");
        // Both Enter down and Enter up are sent, and the item must still be added only once.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The field empties once the code is taken; settle then gives any second addition time to
        // appear before the count is checked.
        await(() -> key.getText().length() == 0);
        settle();
        assertEquals(1, list().getAdapter().getItemCount());
        // The second word of the total is the bracketed sum of amounts, -1 for one scanned
        // article.
        assertEquals("(-1)", text(screen.get(), R.id.tv_total).split(" ")[1]);
    }

    @Test
    public void itemsAreKeptBetweenVisitsUntilSubmitted() throws Exception {
        scan("A1002");
        screen.pause().stop().destroy();
        open();
        assertEquals(1, list().getAdapter().getItemCount());
        chooseSupplier();
        screen.get().findViewById(R.id.bt_submit).performClick();
        // A successful submit finishes the screen with RESULT_OK.
        await(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy();
        open();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private void open() throws InterruptedException {
        screen = Robolectric.buildActivity(SubmitReturnOrderActivity.class).setup();
        // The screen counts as ready once the supplier label shows its text for no supplier
        // chosen.
        await(() -> text(screen.get(), R.id.tv_select_supplier).equals("选择供应商"));
    }

    private RecyclerView list() {
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // measure and layout bind the rows so getChildAt can find them.
        list.layout(0, 0, 360, 640);
        return list;
    }

    private void chooseSupplier() {
        screen.get().findViewById(R.id.tv_select_supplier).performClick();
        // The supplier dialog's list is laid out so its first row exists, and that row is clicked.
        RecyclerView suppliers = ShadowDialog.getLatestDialog().findViewById(com.galnotra.common.R.id.recycler_supplier);
        suppliers.measure(0, 0);
        suppliers.layout(0, 0, 360, 640);
        suppliers.getChildAt(0).performClick();
    }

    private void scan(String code) throws InterruptedException {
        // Waits for either a new row or a changed total, because scanning an article already
        // listed only changes its amount.
        int before = list().getAdapter().getItemCount();
        String total = text(screen.get(), R.id.tv_total);
        screen.get().sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
        await(() -> list().getAdapter().getItemCount() > before || !text(screen.get(), R.id.tv_total).equals(total));
    }

    private void addNoCode(String code, String name, String price, String amount) {
        screen.get().findViewById(R.id.tv_no_code).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_code)).setText(code);
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_price)).setText(price);
        ((EditText) d.findViewById(R.id.et_amount)).setText(amount);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    private void itemAmount(int row, String amount) {
        ((EditText) list().getChildAt(row).findViewById(R.id.et_amount)).setText(amount);
    }

    private void longPressAndConfirm(int row) {
        list().getChildAt(row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submitRefused(String toast) throws InterruptedException {
        // The order count is taken first so the test can show the refused submit sent nothing.
        int orders = server.db.getAsJsonArray("returnOrders").size();
        screen.get().findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.db.getAsJsonArray("returnOrders").size());
    }

    private static String line(JsonObject l) {
        // Formats an order line as ID, amount and price, such as "A1001 -2 0.65", for one-line
        // comparisons.
        return l.get("ArticuloID").getAsString() + " " + l.get("Cantidad").getAsString() + " " + l.get("Precio").getAsString();
    }
}
