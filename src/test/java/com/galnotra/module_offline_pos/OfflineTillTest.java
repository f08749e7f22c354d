/*
 * Exercises the offline till end to end under Robolectric with the device model set to K60. It
 * covers catalogue sync through SyncService against a stub server, scanning and typing articles
 * into the cart, suspended tickets, and checkout with split payments. It also covers local and
 * remote receipt printing, the daily report and the settings screen. Each test starts from an
 * emptied local database and its own stub server. Helpers broadcast scanner results, click views
 * and dialog buttons, then drain the main looper where the screens post their updates. settle also
 * pumps started services until a condition holds, because sync replies arrive on other threads.
 */
package com.galnotra.module_offline_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.DeviceType;
import com.galnotra.common.base.ScanPrintManager;
import com.galnotra.module_offline_pos.data.local.database.ArticuloDao;
import com.galnotra.module_offline_pos.data.local.database.OfflinePosDatabaseHelper;
import com.galnotra.module_offline_pos.data.model.Articulo;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.model.SuspendedTicket;
import com.galnotra.module_offline_pos.data.repository.ArticuloRepository;
import com.galnotra.module_offline_pos.data.repository.SuspendedTicketRepository;
import com.galnotra.module_offline_pos.ui.activity.DailyReportActivity;
import com.galnotra.module_offline_pos.ui.activity.OfflineArticuloActivity;
import com.galnotra.module_offline_pos.ui.activity.OfflineCheckoutActivity;
import com.galnotra.module_offline_pos.ui.activity.OfflineSettingsActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.Prints;
import stubs.server.StubServer;

/** The offline till (OfflineArticuloActivity and the screens it opens) on the local database, as the K60. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTillTest {
    /**
     * The Robolectric application, shared by the database, the savedata-b3 preferences and the
     * stub server in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Kept so a test can pause, stop and destroy the till and open a new one on the same database.
     */
    private ActivityController<OfflineArticuloActivity> till;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server; its db field is where tests read the print jobs it
        // received.
        server = StubServer.startForApp(app);
        // The till runs as a K60, and the receipt lines Prints records are checked below with a
        // K60 prefix.
        ShadowBuild.setModel("K60");
        // Gives every media source a 200 ms duration and no preparation delay, so any sound the
        // till plays can be prepared by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the database helper is a singleton: a fresh database (of this test's application) for each test
        OfflinePosDatabaseHelper.forceDeleteDatabase(app);
    }

    private OfflineArticuloActivity openTill() {
        // setup() takes the activity through create, start and resume; the controller is stored so
        // a test can restart the till.
        till = Robolectric.buildActivity(OfflineArticuloActivity.class).setup();
        return till.get();
    }

    /** Articles in the local catalogue, from JSON objects as the sync stream sends them. */
    private void catalogue(String... json) {
        // Writes straight through the DAO, so the till finds these articles without running a
        // sync.
        new ArticuloDao(app).bulkInsertOrUpdateArticulos(java.util.Arrays.stream(json)
                .map(j -> new Gson().fromJson(j, Articulo.class)).collect(Collectors.toList()));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and the services started, until done (replies come from other threads). */
    private void settle(BooleanSupplier done) throws Exception {
        ServiceController<SyncService> service = null;
        // Up to 6000 rounds of about 10 ms, roughly a minute, with done checked before each round.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            idle();
            // Each service start the app asked for is delivered to SyncService by hand. The first
            // intent creates the service, and later intents reuse that controller, as a running
            // service receives further start commands. startId is always 1.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                service = service == null ? Robolectric.buildService(SyncService.class, start).create() : service;
                service.withIntent(start).startCommand(0, 1);
            }
            Thread.sleep(10);
        }
        // On timeout the latest toast goes into the message, because the sync reports its outcome
        // through toasts.
        assertTrue("timed out, last toast " + toast(), done.getAsBoolean());
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void scan(Activity a, String code) {
        // The till takes hardware scans as a "com.scanner.result" broadcast with the code in
        // "data"; idle lets the receiver and the screen update run.
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the product dialog's price and quantity and confirms. */
    private static void enterProduct(String code, String name, String price, String amount) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A null code is used after scanning a zero-price article, where only price and quantity
        // are typed; a code and name are given for the no-code dialog.
        if (code != null) {
            ((EditText) d.findViewById(com.galnotra.common.R.id.et_code)).setText(code);
            ((EditText) d.findViewById(com.galnotra.common.R.id.et_name)).setText(name);
        }
        ((EditText) d.findViewById(com.galnotra.common.R.id.et_price)).setText(price);
        ((EditText) d.findViewById(com.galnotra.common.R.id.et_amount)).setText(amount);
        d.findViewById(com.galnotra.common.R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of the cart (laid out). */
    private View cartRow(OfflineArticuloActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null; 1000 px leaves room for the rows
        // these tests reach.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * OIL at 5.95 with 10% off is 5.355 a unit, PEN at 0.50 with 20% off is 0.40, and LOOSE costs
     * 0; the totals below are built from these.
     */
    private static final String OIL = "{ArticuloID:'A1003',CodigoBarra:'8410001000035',NombreES:'Aceite',PrecioDetalle:'5.95',Descuento:'10'}";
    private static final String PEN = "{ArticuloID:'B2002',CodigoBarra:'8420002000022',NombreES:'Boli',PrecioDetalle:'0.50',Descuento:'20'}";
    private static final String LOOSE = "{ArticuloID:'F9',CodigoBarra:'2000009',NombreES:'Fruta',PrecioDetalle:'0',Descuento:'0'}";

    @Test
    public void syncFillsTheCatalogueAndAnIncrementalSyncTakesOnlyWhatChangedSince() throws Exception {
        OfflineArticuloActivity a = openTill();
        // A full sync pulls the stub server's whole catalogue; the toast's count of 6 must match
        // the count read back.
        shadowOf(a).clickMenuItem(R.id.action_full_sync);
        settle(() -> "全量同步完成，共更新 6 条数据".equals(toast()));
        assertEquals(6, new ArticuloRepository(app).getArticuloCount());
        // A finished sync stores last_sync_time in the savedata-b3 preferences, which the
        // incremental syncs below depend on.
        long lastSync = app.getSharedPreferences("savedata-b3", 0).getLong("last_sync_time", 0);
        assertTrue(lastSync > 0);
        // Moves the main looper's clock 3 s ahead so work posted with a delay at the end of the
        // sync runs before the in-progress flag is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(SyncService.isSyncInProgress());

        // A 5 ms pause puts the server-side change after the stored sync time on a millisecond
        // clock.
        Thread.sleep(5);
        String body = "{\"articuloid\":\"A1001\",\"preciodetalle\":\"1.05\"}";
        // Changes A1001's retail price to 1.05 on the stub server through its HTTP update
        // endpoint.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.port() + "/articulo/update")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().close();
        shadowOf(a).clickMenuItem(R.id.action_incremental_sync);
        settle(() -> "增量同步完成，共更新 1 条数据".equals(toast()));
        // The barcode 8410001000011 then rings up at 1.05 with no discount, showing that the
        // incremental sync stored the change locally.
        scan(a, "8410001000011");
        assertEquals("1.05 (1)", text(a, R.id.tv_total));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A second incremental sync finds nothing newer, updates 0 records and leaves the 6
        // articles.
        shadowOf(a).clickMenuItem(R.id.action_incremental_sync);
        settle(() -> "增量同步完成，共更新 0 条数据".equals(toast()));
        assertEquals(6, new ArticuloRepository(app).getArticuloCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aCancelledSyncStopsItsDownload() throws Exception {
        // A full sync (sync_type 0) is started with startId 1, then cancelled at once with startId
        // 2 before its download can be saved.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class,
                new Intent(app, SyncService.class).putExtra("sync_type", 0)).create().startCommand(0, 1);
        service.withIntent(new Intent(app, SyncService.class).setAction(SyncService.ACTION_CANCEL_SYNC)).startCommand(0, 2);
        // About half a second of looper rounds for any late reply; the catalogue must still be
        // empty afterwards.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(0, new ArticuloRepository(app).getArticuloCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(SyncService.isSyncInProgress());
    }

    @Test
    public void scannedAndTypedArticlesFillTheCartWhichSurvivesARestart() {
        catalogue(OIL, PEN, LOOSE);
        OfflineArticuloActivity a = openTill();
        // The barcode and then the article ID of OIL find the same article, so both scans merge
        // into one line of quantity 2. That gives 2 × 5.355 = 10.71, with (1) counting lines.
        scan(a, "8410001000035");
        scan(a, "A1003");
        assertEquals("10.71 (1)", text(a, R.id.tv_total));
        scan(a, "999");
        assertEquals("未找到商品", toast());
        // LOOSE costs 0, so the scan opens the product dialog instead of adding a line, and the
        // total stays 10.71.
        scan(a, "2000009");
        assertEquals("10.71 (1)", text(a, R.id.tv_total));
        // 3 × 1.20 = 3.60 with no discount gives 10.71 + 3.60 = 14.31 over two lines.
        enterProduct(null, null, "1.20", "3");
        assertEquals("14.31 (2)", text(a, R.id.tv_total));
        click(a, R.id.tv_no_code);
        // The no-code bag at 0.10 brings the total to 14.41 (3); the pen typed into et_key and
        // queried adds 0.40, reaching 14.81 (4).
        enterProduct("X1", "Bolsa", "0.10", "1");
        ((EditText) a.findViewById(R.id.et_key)).setText("8420002000022");
        click(a, R.id.iv_query);
        assertEquals("14.81 (4)", text(a, R.id.tv_total));
        // Row 1 is the 3.60 loose line, because rows keep the order they were added. Confirming
        // its removal leaves 14.81 − 3.60 = 11.21 over 3 lines.
        assertTrue(cartRow(a, 1).performLongClick());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("11.21 (3)", text(a, R.id.tv_total));

        // The cart must be restored from storage after the activity is destroyed and a new one is
        // opened.
        till.pause().stop().destroy();
        OfflineArticuloActivity again = openTill();
        assertEquals("11.21 (3)", text(again, R.id.tv_total));
        ((EditText) cartRow(again, 0).findViewById(R.id.et_amount)).setText("1");
        assertEquals("5.86 (3)", text(again, R.id.tv_total));
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndLinesWithoutAmountOrPrice() {
        catalogue(OIL);
        OfflineArticuloActivity a = openTill();
        // Checking out an empty cart only shows a toast.
        click(a, R.id.bt_checkout);
        assertEquals("请添加商品", toast());
        scan(a, "A1003");
        EditText amount = cartRow(a, 0).findViewById(R.id.et_amount);
        // An amount of 0 blocks both checkout and suspending, with the same toast.
        amount.setText("0");
        click(a, R.id.bt_checkout);
        assertEquals("请输入商品数量", toast());
        click(a, R.id.bt_suspended_ticket);
        assertEquals("请输入商品数量", toast());
        amount.setText("2");
        ((EditText) cartRow(a, 0).findViewById(R.id.et_precio)).setText("");
        click(a, R.id.bt_checkout);
        assertEquals("请输入商品单价", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void suspendedTicketsGetTheirOwnNumbersAndComeBackWithTheirDiscounts() {
        catalogue(OIL, PEN);
        OfflineArticuloActivity a = openTill();
        scan(a, "A1003");
        // Suspending the OIL sale saves it as ticket 1 and empties the cart.
        click(a, R.id.bt_suspended_ticket);
        assertEquals("挂单成功", toast());
        assertEquals("0.00 (0)", text(a, R.id.tv_total));
        // Two scans of PEN make one line of 2, which is suspended as ticket 2.
        scan(a, "B2002");
        scan(a, "B2002");
        click(a, R.id.bt_suspended_ticket);
        SuspendedTicketRepository tickets = new SuspendedTicketRepository(app);
        assertEquals(List.of(1L, 2L), tickets.getAllSuspendedTicketSummaries().stream()
                .map(SuspendedTicket.TicketColgando::getDocumentoNo).sorted().collect(Collectors.toList()));

        // On an empty cart the same button lists the suspended tickets in a dialog.
        click(a, R.id.bt_suspended_ticket);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSuspendedTickets);
        // Each row is built from the adapter so the ticket is picked by its shown total rather
        // than its position; 5.36 is OIL's 5.355.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.total)).getText().toString().equals("总额：5.36")) {
                row.findViewById(R.id.selectButton).performClick();
            }
        }
        idle();
        assertEquals("5.36 (1)", text(a, R.id.tv_total));
        // The line's 10% article discount comes back with the ticket.
        assertEquals("10%", ((TextView) cartRow(a, 0).findViewById(R.id.tv_discount)).getText().toString());
        scan(a, "B2002");
        click(a, R.id.bt_suspended_ticket); // suspended again: it replaces the ticket it came from
        // Ticket numbers are not reused: ticket 1 is gone and the new suspension takes 3.
        assertEquals(List.of(2L, 3L), tickets.getAllSuspendedTicketSummaries().stream()
                .map(SuspendedTicket.TicketColgando::getDocumentoNo).sorted().collect(Collectors.toList()));
    }

    /** Pays a total of 5.36 with 5 by card and 1 in cash (change 0.64) and checks out. */
    private OfflineCheckoutActivity payOil(OfflineArticuloActivity a) {
        // Checkout only records the started intent; the pay screen is built here from that intent.
        click(a, R.id.bt_checkout);
        Intent started = shadowOf(a).getNextStartedActivity();
        OfflineCheckoutActivity pay = Robolectric.buildActivity(OfflineCheckoutActivity.class, started).setup().get();
        // The pay input starts at the full amount due.
        assertEquals("5.36", text(pay, R.id.tvPayInput));
        // Paying 5 by card leaves 5.36 − 5.00 = 0.36 due.
        click(pay, R.id.btnCard);
        click(pay, R.id.btn5);
        click(pay, R.id.btnConfirm);
        assertEquals("0.36", text(pay, R.id.tvPayInput));
        // 1 in cash against the 0.36 due gives 1.00 − 0.36 = 0.64 change.
        click(pay, R.id.btnCash);
        click(pay, R.id.btn1);
        assertEquals("0.64", text(pay, R.id.tvChangeInput));
        click(pay, R.id.btnConfirm);
        click(pay, R.id.btnConfirm);
        return pay;
    }

    @Test
    public void aRetrievedTicketIsPaidInTwoWaysSavedPrintedRemotelyAndListedInTheDayReport() throws Exception {
        // printerType 1 with printer code 2 sends the receipt as a job to the stub server, which
        // keeps it under printJobs; the shop name is set so it can be found in the job.
        app.getSharedPreferences("savedata-b3", 0).edit().putInt("printerType", 1).putString("selectedPrinterCode", "2")
                .putString("shopNameES", "Tienda Sol").commit();
        catalogue(OIL);
        OfflineArticuloActivity a = openTill();
        scan(a, "A1003");
        // The first press suspends the sale as ticket 1; the second, on the now empty cart, opens
        // the list it is picked back from.
        click(a, R.id.bt_suspended_ticket);
        click(a, R.id.bt_suspended_ticket);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSuspendedTickets);
        list.getAdapter().getView(0, null, list).findViewById(R.id.selectButton).performClick();
        idle();

        OfflineCheckoutActivity pay = payOil(a);
        assertTrue(ShadowToast.showedToast("结账成功"));
        // The remote job and the success toast both arrive off the main thread, so the test waits
        // for both.
        settle(() -> server.db.getAsJsonArray("printJobs").size() > 0 && "请求成功".equals(toast()));
        String job = server.db.getAsJsonArray("printJobs").get(0).toString();
        // The job must carry the retrieved ticket's number 1 and one payment entry for each method
        // used.
        assertTrue(job, job.contains("\"printer\":\"2\"") && job.contains("\"ticketNo\":\"1\"") && job.contains("Tienda Sol")
                && job.contains("{\"formaDePago\":\"efectivo\",\"in\":\"1.00\",\"CAMBI0\":\"0.00\"}")
                && job.contains("{\"formaDePago\":\"tarjeta\",\"in\":\"5.00\",\"CAMBI0\":\"0.64\"}"));
        // Paying a retrieved ticket removes it from the suspended tickets.
        assertTrue(new SuspendedTicketRepository(app).getAllSuspendedTicketSummaries().isEmpty());

        // The positive button of the dialog after checkout finishes the pay screen with RESULT_OK,
        // and passing that result to the till clears its cart.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(a).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        idle();
        assertEquals("0.00 (0)", text(a, R.id.tv_total));

        shadowOf(a).clickMenuItem(R.id.action_daily_report);
        Activity report = Robolectric.buildActivity(DailyReportActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The day report counts the one 5.36 sale and lists it under document number 1.
        assertTrue(text(report, R.id.tvDailySales).contains("€ 5.36（1单）"));
        RecyclerView orders = report.findViewById(R.id.rvOrders);
        orders.measure(0, 0);
        orders.layout(0, 0, 720, 1000);
        assertEquals("1", ((TextView) orders.getChildAt(0).findViewById(R.id.tvDocumentoNo)).getText().toString());
    }

    @Test
    public void aNewSaleNumbersAfterTheSuspendedTicketsAndAReprintSavesItOnce() {
        catalogue(OIL, PEN);
        OfflineArticuloActivity a = openTill();
        // PEN is suspended first as ticket 1, so the OIL sale that follows is numbered 2.
        scan(a, "B2002");
        click(a, R.id.bt_suspended_ticket);
        scan(a, "A1003");
        // Prints keeps lines across calls, so only the lines after this mark are checked.
        int printed = Prints.lines().size();
        payOil(a);
        // The negative button prints the receipt again: "No: 2" appears twice, yet the report
        // below counts one sale and the suspended pen ticket remains.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        List<String> receipts = Prints.lines().subList(printed, Prints.lines().size());
        assertEquals(2, receipts.stream().filter(l -> l.startsWith("K60 text No: 2 ")).count());
        assertTrue(receipts.contains("K60 text EFECTIVO: 6.00  CAMBIO: 0.64\\n"));
        assertTrue(receipts.stream().anyMatch(l -> l.contains("Factura Simplificada")));
        assertEquals(1, new SuspendedTicketRepository(app).getAllSuspendedTicketSummaries().size());
        Activity report = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        assertTrue(text(report, R.id.tvDailySales).contains("（1单）"));
    }

    @Test
    public void theSettingsScreenSavesWhatTheTillReads() {
        OfflineArticuloActivity a = openTill();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        ActivityController<OfflineSettingsActivity> settings =
                Robolectric.buildActivity(OfflineSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        OfflineSettingsActivity s = settings.get();
        // The sync port field must show the value SettingsManager reports.
        assertEquals(SettingsManager.getSyncPort(), text(s, R.id.editTextDataSyncPort));
        ((EditText) s.findViewById(R.id.editTextTaxId)).setText("B12345678");
        ((android.widget.Spinner) s.findViewById(R.id.spinnerPrinterType)).setSelection(1);
        // Clicking the switch turns tax-rate printing on, which is read back below.
        s.findViewById(R.id.ivaReqSwitch).performClick();
        // Pausing the settings screen saves its fields, so SettingsManager reads the new values at
        // once.
        settings.pause();
        assertEquals("B12345678", SettingsManager.getTaxId());
        assertEquals(1, SettingsManager.getPrinterType());
        assertTrue(SettingsManager.isTaxRatePrintingEnabled());
    }

    @Test
    public void aFullSyncThatFailsKeepsTheCatalogueAndOneThatEndsDropsWhatTheServerNoLongerSends() throws Exception {
        // a batch that rolls back reports nothing saved
        assertEquals(0, new ArticuloDao(app).bulkInsertOrUpdateArticulos(Arrays.asList(new Gson().fromJson(OIL, Articulo.class), null)));
        // Two local articles, of which Z9 is not among the server's.
        catalogue(OIL, "{ArticuloID:'Z9',CodigoBarra:'999',NombreES:'Retirado',PrecioDetalle:'1',Descuento:'0'}");
        String port = SettingsManager.getSyncPort();
        // Port 1 makes the full sync end with its failure toast; the real port is restored before
        // the second sync.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("syncPort", "1").commit();
        OfflineArticuloActivity a = openTill();
        shadowOf(a).clickMenuItem(R.id.action_full_sync);
        settle(() -> toast() != null && toast().startsWith("全量同步失败"));
        // A failed full sync keeps both local articles.
        assertEquals(2, new ArticuloRepository(app).getArticuloCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        app.getSharedPreferences("savedata-b3", 0).edit().putString("syncPort", port).commit();
        shadowOf(a).clickMenuItem(R.id.action_full_sync);
        settle(() -> "全量同步完成，共更新 6 条数据".equals(toast()));
        // A completed full sync leaves exactly the server's 6 articles, so Z9 is gone.
        assertEquals(6, new ArticuloRepository(app).getArticuloCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aSyncDestroyedWhileItsAnswerIsOnTheWayEndsQuietly() throws Exception {
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class,
                new Intent(app, SyncService.class).putExtra("sync_type", 0)).create().startCommand(0, 1);
        idle(); // the download starts
        // Waits, up to about 10 s, until the download's thread has posted something to the main
        // looper.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The service is destroyed while that answer is still queued; running the answer
        // afterwards must neither throw nor save any article.
        service.destroy();
        idle(); // its answer comes after the service is gone
        assertEquals(0, new ArticuloRepository(app).getArticuloCount());
    }

    @Test
    public void thePayInputStaysReadableInACommaLocaleAndWithAPointTypedFirstOrTwice() {
        Locale locale = Locale.getDefault();
        // A Spanish locale formats decimals with a comma, yet the pay input below must keep a
        // point.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            catalogue(OIL);
            OfflineArticuloActivity a = openTill();
            scan(a, "A1003");
            click(a, R.id.bt_checkout);
            OfflineCheckoutActivity pay = Robolectric.buildActivity(OfflineCheckoutActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup().get();
            // With the 5.36 taken in cash the sale is paid in full, so the next amount typed is
            // all change.
            click(pay, R.id.btnConfirm); // the 5.36 suggested, in cash
            // A leading point becomes "0." and the second point is ignored, so 5 gives 0.5, shown
            // as 0.50 change.
            click(pay, R.id.btnDot);
            click(pay, R.id.btnDot);
            click(pay, R.id.btn5);
            assertEquals("0.5", text(pay, R.id.tvPayInput));
            assertEquals("0.50", text(pay, R.id.tvChangeInput));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Taxes are backed out of the lines after discount: 12.62 at 21% IVA + 5.2% REQ, 2 x 5.50 at 10% IVA, 50% off. */
    @Test
    public void taxRowsSplitTheDiscountedTotalIntoBaseIvaAndReq() throws Exception {
        OrderDetails.Ticket ticket = new OrderDetails.Ticket();
        ticket.setDocumentoNo("9");
        List<OrderDetails.Detail> lines = new ArrayList<>();
        // Each row is price, quantity, discount %, IVA % and REQ %.
        for (double[] l : new double[][]{{12.62, 1, 0, 21, 5.2}, {5.50, 2, 50, 10, 0}}) {
            OrderDetails.Detail d = new OrderDetails.Detail();
            d.setArticuloID("T" + lines.size());
            d.setPrecio(l[0]);
            d.setCantidad((int) l[1]);
            d.setDescuento(l[2]);
            d.setIva(l[3]);
            d.setReq(l[4]);
            lines.add(d);
        }
        OrderDetails order = new OrderDetails(ticket, lines);
        // taxRatePrinting makes the receipt include one base and tax row per rate.
        app.getSharedPreferences("savedata-b3", 0).edit().putBoolean("taxRatePrinting", true).commit();
        // As an S60 the receipt is printed locally and recorded by Prints.
        ShadowBuild.setModel("S60");
        ScanPrintManager s60 = new ScanPrintManager(app, DeviceType.S60);
        s60.initPrintUtil();
        int printed = Prints.lines().size();
        new SalesOrderModule(app, s60).printReceipt("Tienda", "", "", "", "", "", order, 20, 1.88, "", 20, 0, 0);
        String receipt = String.join("\n", Prints.lines().subList(printed, Prints.lines().size()));
        // 12.62 / (1 + 0.21 + 0.052) = 10.00 base, with 2.10 IVA and 0.52 REQ. Then 2 × 5.50 =
        // 11.00, halved to 5.50, gives 5.50 / 1.10 = 5.00 base and 0.50 IVA.
        assertTrue(receipt, receipt.contains("10.00    21%   2.10  0.52") && receipt.contains(" 5.00    10%   0.50  0.00"));

        // With printerType 1 the same receipt goes to the stub server as a job holding one entry
        // per tax rate.
        app.getSharedPreferences("savedata-b3", 0).edit().putInt("printerType", 1).putString("selectedPrinterCode", "2").commit();
        new SalesOrderModule(app, s60).printReceipt("Tienda", "", "", "", "", "", order, 20, 1.88, "", 20, 0, 0);
        settle(() -> server.db.getAsJsonArray("printJobs").size() > 0);
        String job = server.db.getAsJsonArray("printJobs").get(0).toString();
        assertTrue(job, job.contains("{\"imponible\":\"10.00\",\"IVAbat\":\"21%\",\"IVA\":\"2.10\"}")
                && job.contains("{\"imponible\":\"5.00\",\"IVAbat\":\"10%\",\"IVA\":\"0.50\"}"));
    }
}
