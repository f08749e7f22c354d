/*
 * Drives the sales screens under Robolectric against the server started in setUp before each test,
 * and reads that server's JSON db to check what was stored. The click helpers idle the main looper
 * after each click, and until polls for work that finishes later. Printed output is read from the
 * shared Prints log by counting its lines before an action and taking what follows. The cases
 * cover a client sale paid by card and cash that ends in an invoice, a log entry and a QR receipt;
 * a suspended ticket with no API key; the invoice request built from an order; the log screen's
 * row actions; a comma locale; and a remote print job.
 */
package com.galnotra.module_sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.changepriceandprint3.ScreenTests;
import com.galnotra.common.SettingsManager;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_sales.ui.CheckoutActivity;
import com.galnotra.module_sales.ui.SalesLogListActivity;
import com.galnotra.module_sales.ui.SalesOrderItemActivity;
import com.galnotra.module_sales.ui.SalesSettingsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.Prints;
import stubs.server.StubServer;

/** The sales module against the stub server, as the K60: ticket, checkout with invoice and receipt, log, settings. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its server from ScreenTests.start(), and its db is the JSON the
        // assertions read back.
        server = ScreenTests.start();
    }

    /**
     * Waits through ScreenTests.await and then asserts the condition, so a timeout fails with the
     * latest toast in the message.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        ScreenTests.await(done);
        assertTrue("timed out, last toast " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, so the next assertion
     * sees it.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The code arrives as the scanner broadcast with the code under data. The wait ends when the
     * total label reads the expected text: the amount, then the item count in brackets.
     */
    private static void scan(Activity a, String code, String total) throws InterruptedException {
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
        until(() -> total.equals(ScreenTests.text(a, R.id.tv_total)));
    }

    /** Picks a row of the client sheet once it shows. */
    private static void pickClient(int row) throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_client) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_client);
        // The list is measured and laid out by hand at 720 × 1000 so that it binds rows into
        // children. getChildAt(row) then finds only rows that fit in that area.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept.
        // It is kept in a one-slot array because the lambda can assign to an array element but not
        // to a local.
        until(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Returns the lines recorded since a count taken before an action, so before must not exceed
     * the current size.
     */
    private static List<String> printedSince(int before) {
        return Prints.lines().subList(before, Prints.lines().size());
    }

    /**
     * Returns the first stored invoice and fails if the server holds none.
     */
    private JsonObject invoice() {
        return server.db.getAsJsonArray("invoices").get(0).getAsJsonObject();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSaleToAClientIsInvoicedLoggedAndPrintedWithTheQrOfItsInvoice() throws Exception {
        SalesOrderItemActivity a = Robolectric.buildActivity(SalesOrderItemActivity.class).setup().get();
        // The settings button starts the settings screen, which is built from the intent that was
        // started.
        click(a, R.id.btn_sales_settings);
        ActivityController<SalesSettingsActivity> settings =
                Robolectric.buildActivity(SalesSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ScreenTests.type(settings.get(), R.id.editTextAPIKey, "key-1");
        ScreenTests.type(settings.get(), R.id.editTextShopNameES, "Tienda Sol");
        settings.get().findViewById(R.id.ivaReqSwitch).performClick();
        // The values are checked only after pause, by which point the screen has stored them.
        settings.pause();
        assertEquals("key-1", SettingsManager.getApiKey());
        assertTrue(SettingsManager.isTaxRatePrintingEnabled());

        // Scanning 5.36 and then 2.20 gives a total of 5.36 + 2.20 = 7.56 for two items.
        scan(a, "8410001000035", "5.36 (1)");
        scan(a, "8420002000015", "7.56 (2)");
        click(a, R.id.tv_select_client);
        pickClient(0);
        assertEquals("Bar Pepe S.L.", ScreenTests.text(a, R.id.tv_select_client));
        click(a, R.id.bt_checkout);
        CheckoutActivity pay = open(a, CheckoutActivity.class);
        click(pay, R.id.btnCard);
        click(pay, R.id.btn5);
        click(pay, R.id.btnConfirm);
        // Paying 5 by card leaves 7.56 − 5.00 = 2.56 due, which the input field then shows.
        assertEquals("2.56", ScreenTests.text(pay, R.id.tvPayInput));
        click(pay, R.id.btnCash);
        click(pay, R.id.btn1);
        click(pay, R.id.btn0);
        // Typing 10 in cash against the 2.56 due gives change of 10.00 − 2.56 = 7.44.
        assertEquals("7.44", ScreenTests.text(pay, R.id.tvChangeInput));
        int before = Prints.lines().size();
        // The first confirm takes the cash and the second submits the sale, and printing follows.
        click(pay, R.id.btnConfirm);
        click(pay, R.id.btnConfirm);
        until(() -> printedSince(before).stream().anyMatch(l -> l.startsWith("K60 bitmap")));

        JsonObject sale = server.db.getAsJsonArray("sales").get(0).getAsJsonObject().getAsJsonObject("ticket");
        // The stored payment array lists the 10 in cash before the 5 by card, with 0 in its third
        // slot.
        assertEquals("[10.0,5.0,0.0]", sale.get("formaDePago").getAsString());
        String uuid = invoice().get("uuid").getAsString();
        // A sale to a client gives a full F1 invoice that carries the client's NIF and name and
        // the 7.56 total.
        assertEquals("F1 B12345674 Bar Pepe S.L. 7.56", invoice().get("tipo_factura").getAsString() + " "
                + invoice().get("nif").getAsString() + " " + invoice().get("nombre").getAsString() + " "
                + invoice().get("importe_total").getAsString());
        // The log entry may arrive after the receipt is printed, so the test polls for exactly one
        // successful call before comparing its uuid with the invoice's.
        until(() -> new VerifactuLogRepository(app).getApiCallLogsByStatus("SUCCESS").size() == 1);
        assertEquals(uuid, new VerifactuLogRepository(app).getAllApiCallLogs().get(0).getDisplayUuid());

        List<String> receipt = printedSince(before);
        // Tax rows read base, rate, tax: 4.87 + 0.49 = 5.36 and 1.82 + 0.38 = 2.20, which make
        // 7.56, and 8.15 − 0.59 also gives 7.56. The 15.00 tendered is the 10 in cash plus the 5
        // by card. Each expected line ends in a backslash and n as two characters, the form in
        // which recorded text ends.
        for (String line : new String[]{"Tienda Sol", "CIF:B76543214", "     4.87  10%   0.49", "     1.82  21%   0.38",
                "    Sub Total:    8.15 Euro", "    Dto.Total:    0.59 Euro", "EFECTIVO: 15.00  CAMBIO: 7.44", uuid}) {
            assertTrue(line, receipt.contains("K60 text " + line + "\\n"));
        }
        // The fourth space-separated token of the bitmap line is the name of the PNG file under
        // Prints.dir().
        String png = receipt.stream().filter(l -> l.startsWith("K60 bitmap")).findFirst().get().split(" ")[3];
        BufferedImage qr = ImageIO.read(new File(Prints.dir(), png));
        int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        // The ZXing reader decodes the QR from the image's ARGB pixels, and the result must equal
        // the invoice's url.
        assertEquals(invoice().get("url").getAsString(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The two activities were built separately, so the result is handed to the order screen
        // through its shadow. Idling then runs the reset, which empties the ticket and puts back
        // the default client label.
        shadowOf(a).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00 (0)", ScreenTests.text(a, R.id.tv_total));
        assertEquals("选择客户", ScreenTests.text(a, R.id.tv_select_client));
    }

    @Test
    public void aSuspendedTicketIsRecalledAndCheckedOutUnderItsNumberWithoutAnInvoiceWhenNoKeyIsSet() throws Exception {
        // The tax id goes into the same preferences file the app reads, and no API key is saved.
        // So the receipt carries this CIF and no invoice is made.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("taxId", "B11111111").commit();
        SalesOrderItemActivity a = Robolectric.buildActivity(SalesOrderItemActivity.class).setup().get();
        // With an empty ticket, checkout only shows a toast and starts no activity.
        click(a, R.id.bt_checkout);
        assertEquals("请添加商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The second item adds 0.40, taking the total from 2.20 to 2.60 for two items.
        scan(a, "8420002000015", "2.20 (1)");
        scan(a, "8420002000022", "2.60 (2)");
        // Suspending a ticket that has items saves it and empties the screen.
        click(a, R.id.bt_suspended_ticket);
        until(() -> "0.00 (0)".equals(ScreenTests.text(a, R.id.tv_total)));
        assertEquals("挂单成功", ShadowToast.getTextOfLatestToast());

        // The same button pressed with an empty ticket opens the list of suspended tickets
        // instead.
        click(a, R.id.bt_suspended_ticket);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSuspendedTickets);
        // The adapter builds row 0 directly, without laying out the ListView, and its total shows
        // 2.6 with no second decimal.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("总额：2.6", ((TextView) row.findViewById(R.id.total)).getText().toString());
        row.findViewById(R.id.selectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.60 (2)", ScreenTests.text(a, R.id.tv_total));

        // paid in full but left without confirming: nothing is sold and the ticket stays, still to be checked out
        click(a, R.id.bt_checkout);
        CheckoutActivity left = open(a, CheckoutActivity.class);
        assertTrue(ShadowToast.showedToast("API KEY为空，将不会同步发票数据"));
        // With nothing typed, the first confirm pays the amount due in full.
        click(left, R.id.btnConfirm);
        click(left, R.id.btn_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        shadowOf(a).receiveResult(left.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("2.60 (2)", ScreenTests.text(a, R.id.tv_total));

        int before = Prints.lines().size();
        click(a, R.id.bt_checkout);
        CheckoutActivity pay = open(a, CheckoutActivity.class);
        // The first confirm pays what is due and the second submits the sale.
        click(pay, R.id.btnConfirm);
        click(pay, R.id.btnConfirm);
        until(() -> printedSince(before).contains("K60 text GRACIAS POR SU VISITA\\n"));
        // Once sold, the recalled ticket leaves the suspended list, and the sale keeps number 1
        // with both detail lines.
        assertEquals(0, server.db.getAsJsonArray("suspendedTickets").size());
        JsonObject sale = server.db.getAsJsonArray("sales").get(0).getAsJsonObject();
        assertEquals("1", sale.getAsJsonObject("ticket").get("documentoNo").getAsString());
        assertEquals(2, sale.getAsJsonArray("details").size());
        // With no key there is no invoice, so no QR bitmap is printed either, and the CIF comes
        // from the saved tax id.
        assertEquals(0, server.db.getAsJsonArray("invoices").size());
        assertTrue(printedSince(before).contains("K60 text CIF:B11111111\\n"));
        assertFalse(printedSince(before).stream().anyMatch(l -> l.startsWith("K60 bitmap")));
    }

    /** An order of 2 × 12.10 at IVA 21 % + REQ 5.2 %, 2 × 5.50 less 10 % and 1 × 1.10 at IVA 10 %. */
    private static OrderDetails order(int quantity) {
        // Gson parses leniently, so it accepts the unquoted keys and single-quoted strings. Only A
        // and B take the quantity, so a negative quantity makes those two lines a return while C
        // stays a sale of one.
        return new Gson().fromJson("{ticket:{documentoNo:'12',fecha:1741217400000},details:["
                + "{articuloID:'A',precio:12.10,cantidad:" + quantity + ",descuento:0,iva:21,req:5.2},"
                + "{articuloID:'B',precio:5.50,cantidad:" + quantity + ",descuento:10,iva:10,req:0},"
                + "{articuloID:'C',precio:1.10,cantidad:1,descuento:0,iva:10,req:0}]}", OrderDetails.class);
    }

    @Test
    public void theInvoiceOfAnOrderHasOneLinePerIvaAndReqRateAndAddsUpToItsTotal() {
        VerifactuRepository repository = new VerifactuRepository();
        // With no NIF and no name, the request is a simplified F2 invoice.
        String simplified = new Gson().toJson(repository.createSubmitRequest(order(2), null, null));
        // At 10 %, B's 2 × 5.50 less 10 % = 9.90 plus C's 1.10 gives 11.00 = 10.00 + 1.00. At 21 %
        // with 5.2 % REQ, A's 24.20 = 19.18 + 4.02 + 1.00. Together they make 35.20. The series is
        // T and the number is the ticket's documentoNo.
        assertEquals("{\"serie\":\"T\",\"numero\":\"12\",\"fecha_expedicion\":\"06-03-2025\",\"tipo_factura\":\"F2\","
                + "\"descripcion\":\"Venta\",\"lineas\":["
                + "{\"base_imponible\":\"10.00\",\"tipo_impositivo\":\"10\",\"cuota_repercutida\":\"1.00\"},"
                + "{\"base_imponible\":\"19.18\",\"tipo_impositivo\":\"21\",\"cuota_repercutida\":\"4.02\","
                + "\"tipo_recargo_equivalencia\":\"5.2\",\"cuota_recargo_equivalencia\":\"1.00\"}],"
                + "\"importe_total\":\"35.20\"}", simplified);
        String toClient = new Gson().toJson(repository.createSubmitRequest(order(2), "B12345674", "Bar Pepe S.L."));
        // A NIF and a name turn the request into F1, with both fields placed after the
        // description.
        assertTrue(toClient, toClient.contains("\"tipo_factura\":\"F1\",\"descripcion\":\"Venta\",\"nif\":\"B12345674\",\"nombre\":\"Bar Pepe S.L.\""));
        String refund = new Gson().toJson(repository.createSubmitRequest(order(-2), null, null));
        // At quantity −2, A and B give −24.20 and −9.90 while C stays at +1.10, so the total is
        // −33.00 and the description marks a credit note.
        assertTrue(refund, refund.contains("\"descripcion\":\"Factura de abono\"") && refund.contains("\"importe_total\":\"-33.00\""));
    }

    /** Clicks an item of the row's menu, the items it offers being those given. */
    private static void rowMenu(SalesLogListActivity a, int item, String offered) {
        // Laying out the list gives row 0 a view holder, and the menu button on that holder opens
        // the popup that Robolectric records as the latest.
        RecyclerView list = a.findViewById(R.id.recyclerViewSalesLogs);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMoreActions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            visible.append(popup.getMenu().getItem(i).isVisible() ? popup.getMenu().getItem(i).getTitle() + " " : "");
        }
        // Only visible titles are joined, with spaces, so the check covers which actions the row's
        // current state offers.
        assertEquals(offered, visible.toString().trim());
        // The listener is called directly with the chosen item, whether or not that item is
        // visible.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ApiCallLog log() {
        return new VerifactuLogRepository(app).getAllApiCallLogs().get(0);
    }

    @Test
    public void theLogRetriesAFailedUploadThenChangesTheClientCancelsAndDeletesTheInvoice() throws Exception {
        VerifactuLogRepository logs = new VerifactuLogRepository(app);
        // Seeds one entry, marked failed, for order(1) with no client.
        logs.addApiCallLog(new VerifactuRepository().createSubmitRequest(order(1), null, null), null, null, false, "网络请求失败");
        SalesLogListActivity a = Robolectric.buildActivity(SalesLogListActivity.class).setup().get();
        until(() -> a.findViewById(R.id.tvStatus) != null && "上传失败".equals(ScreenTests.text(a, R.id.tvStatus)));   // once the log is listed

        // This retry runs while no API key is saved, so the entry stays FAILURE with the reason
        // API key requerida.
        rowMenu(a, R.id.action_retry_upload, "重新上传 删除日志");
        until(() -> "API key requerida".equals(log().getFailureReason()));
        assertEquals("FAILURE", log().getUploadStatus());
        // The key is written straight into the preferences file. The next retry then uploads, and
        // the entry takes the uuid of the stored invoice.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("apiKey", "key-1").commit();
        rowMenu(a, R.id.action_retry_upload, "重新上传 删除日志");
        until(() -> "已上传".equals(ScreenTests.text(a, R.id.tvStatus)));
        assertEquals(invoice().get("uuid").getAsString(), log().getDisplayUuid());

        // An uploaded entry also offers cancel and change client, and the second client row is
        // picked.
        rowMenu(a, R.id.action_modify_client, "作废发票 修改客户 删除日志");
        pickClient(1);
        until(() -> "Hostal La Plaza".equals(ScreenTests.text(a, R.id.tvNombreCliente)));
        // Changing the client marks the invoice modified and makes it F1 with the new NIF.
        assertEquals("Modificada F1 B87654321", invoice().get("estado").getAsString() + " "
                + invoice().get("tipo_factura").getAsString() + " " + invoice().get("nif").getAsString());
        assertEquals("06-03-2025", invoice().get("fecha_expedicion").getAsString());   // its issue date, not today

        // Cancelling asks for confirmation, and the positive button goes ahead.
        rowMenu(a, R.id.action_cancel_invoice, "作废发票 修改客户 删除日志");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        until(() -> "已作废".equals(ScreenTests.text(a, R.id.tvStatus)));
        assertEquals("Anulada", invoice().get("estado").getAsString());

        // the service refuses to change a cancelled invoice, and the log keeps its client
        a.onModifyClient(log(), 0);
        pickClient(0);
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改客户名失败"));
        assertEquals("Hostal La Plaza", log().getDisplayNombreCliente());

        // A cancelled entry offers only deletion, which also asks for confirmation. The empty view
        // shows once the list holds no entries.
        rowMenu(a, R.id.action_delete_log, "删除日志");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        until(() -> a.findViewById(R.id.tvEmptyView).getVisibility() == View.VISIBLE);
        assertTrue(logs.getAllApiCallLogs().isEmpty());
    }

    @Test
    public void theLogAsksAgainForAMissingClientListAndTakesAReplyThatComesAfterItsScreen() throws Exception {
        new VerifactuLogRepository(app).addApiCallLog(new VerifactuRepository().createSubmitRequest(order(1), null, null), null, null, false, "网络请求失败");
        ActivityController<SalesLogListActivity> screen = Robolectric.buildActivity(SalesLogListActivity.class).setup();
        until(() -> screen.get().findViewById(R.id.tvStatus) != null && "上传失败".equals(ScreenTests.text(screen.get(), R.id.tvStatus)));
        JsonElement clients = server.db.remove("clients");   // the shop answers no list
        // Each of two calls in a row shows the toast again, so an empty answer does not block a
        // later request.
        for (int i = 0; i < 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            screen.get().onModifyClient(log(), 0);
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("暂无客户数据", ShadowToast.getTextOfLatestToast());
        }
        server.db.add("clients", clients);

        synchronized (server) {   // the stub answers the retry only once its screen is gone
            rowMenu(screen.get(), R.id.action_retry_upload, "重新上传 删除日志");
            screen.pause().stop().destroy();
        }
        // The reply arrives after the screen is destroyed and must still reach the log entry.
        until(() -> "API key requerida".equals(log().getFailureReason()));
    }

    @Test
    public void anEnteredCodeIsSoldOnceAndPaidWithThePointKeyUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The Spanish locale formats amounts with a comma.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            SalesOrderItemActivity a = Robolectric.buildActivity(SalesOrderItemActivity.class).setup().get();
            TextView key = a.findViewById(R.id.et_key);
            key.setText("8420002000015");
            // Enter is sent as a down event and an up event. A total of one item shows the code
            // was sold once, not once per event.
            key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            until(() -> "".equals(ScreenTests.text(a, R.id.et_key)));
            ScreenTests.settle();
            assertEquals("2,20 (1)", ScreenTests.text(a, R.id.tv_total));

            click(a, R.id.bt_checkout);
            CheckoutActivity pay = open(a, CheckoutActivity.class);
            click(pay, R.id.btnDot);
            click(pay, R.id.btn5);
            click(pay, R.id.btnDot);
            // The second dot is ignored, and the typed amount keeps a point even under the comma
            // locale.
            assertEquals("0.5", ScreenTests.text(pay, R.id.tvPayInput));
            click(pay, R.id.btnConfirm);
            // Confirming 0.50 leaves 2.20 − 0.50 = 1.70 due.
            assertEquals("1.70", ScreenTests.text(pay, R.id.tvPayInput));
            click(pay, R.id.btnConfirm);
            pay.findViewById(R.id.btnConfirm).performClick();   // submits
            JsonArray sales = server.db.getAsJsonArray("sales");
            // The loop is bounded at 6000 × 10 ms, about a minute.
            for (int i = 0; i < 6000 && sales.size() == 0; i++) {   // main-thread tasks one by one until the order is in
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            sales.get(0).getAsJsonObject().getAsJsonObject("ticket").addProperty("documentoNo", "x");   // its details not found
            until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("无法获取订单信息"));
            // Confirming again after the failure must not send the order a second time, so the
            // server still holds one sale.
            click(pay, R.id.btnConfirm);
            ScreenTests.settle();
            assertEquals(1, sales.size());
        } finally {
            // The default locale is shared by the whole JVM, so it is put back even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aReceiptForTheRemotePrinterHasTaxRowsOfTheDiscountedLines() throws Exception {
        // Printer type 1 with a printer code sends the receipt to the server as a print job, which
        // the test then polls for.
        app.getSharedPreferences("savedata-b3", 0).edit().putInt("printerType", 1).putString("selectedPrinterCode", "P1").commit();
        new SalesOrderModule(app, null).printReceipt("", "", "", "", "", "", order(2), 40, 4.8, "Ana", 40, 0, 0, null, null);
        until(() -> server.db.getAsJsonArray("printJobs").size() == 1);
        JsonObject job = server.db.getAsJsonArray("printJobs").get(0).getAsJsonObject().getAsJsonObject("job");
        String rates = job.get("rate").toString();
        // 10 %: 2 × 5.50 less 10 % + 1.10 = 11.00; 21 %: 2 × 12.10 = 24.20; together the total 35.20
        assertTrue(rates, rates.contains("{\"imponible\":\"10.00\",\"IVAbat\":\"10%\",\"IVA\":\"1.00\"}"));
        // Unlike the invoice, this 21 % row does not split out REQ: 20.00 × 21 % = 4.20, and 20.00
        // + 4.20 = 24.20 for line A.
        assertTrue(rates, rates.contains("{\"imponible\":\"20.00\",\"IVAbat\":\"21%\",\"IVA\":\"4.20\"}"));
        // The two gross amounts, 11.00 + 24.20, make the 35.20 total.
        assertEquals("35.20", job.getAsJsonObject("gather").get("total").getAsString());
    }
}
