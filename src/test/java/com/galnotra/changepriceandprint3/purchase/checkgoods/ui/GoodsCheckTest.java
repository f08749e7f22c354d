/*
 * Exercises goods checking across three screens: the order list, the per-article check, and the
 * order's lines with printing, approval and proof-check. One screen hands over to the next through
 * the intent it starts, which next turns into a built activity, and scan simulates the scanner
 * with a broadcast. Settings in the savedata-b3 preferences steer the screens: port picks the
 * server, and switchJhj, increase_ratio and scantype change the warnings and the scan mode. A
 * second local HTTP server, created lazily and stopped in tearDown, answers every request with
 * code 200 and null data. Prints is a growing log, so each print check first records its size.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.played;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stub.Prints;
import stubs.server.StubServer;

/** Goods checking: the order list, one line checked and edited, the order's lines, slip, approval and proof-check. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCheckTest {
    /**
     * The stub server with the order and article data; tests read its rows and, in one case,
     * remove an order from its db.
     */
    private StubServer server;
    /**
     * The no-data server, created at most once per test by answeringWithoutData; it stays null in
     * tests that never need it.
     */
    private HttpServer other;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
    }

    @After
    public void tearDown() {
        // Stopping with a delay of 0 ends the server at once; tests that never created it skip
        // this.
        if (other != null) {
            other.stop(0);
        }
    }

    /** Resumes the screen pointed at a server that answers every request with code 200 and no data. */
    private void answeringWithoutData(ActivityController<?> screen) throws Exception {
        // The screens ask for their list twice as they open (onCreate and the state spinner): both replies first.
        okhttp3.Dispatcher requests = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until the OkHttp dispatcher behind OkGo has no running or queued call, so a late
        // reply from the stub cannot arrive after the switch and refill the list.
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        // Runs the callbacks already posted to the main looper, so the replies received so far are
        // handled before the port changes.
        shadowOf(Looper.getMainLooper()).idle();
        if (other == null) {
            // Port 0 lets the system pick a free port, which is read back from getAddress when the
            // setting is written.
            other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            other.createContext("/", ex -> {
                // Every path gets the same body, and its length is sent with the headers so the
                // client reads exactly that many bytes.
                byte[] bytes = "{\"code\":\"200\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            other.start();
        }
        // commit writes the port synchronously, so it is stored before the screen is paused and
        // resumed.
        prefs().edit().putString("port", String.valueOf(other.getAddress().getPort())).commit();
        // The tests rely on this pause and resume so that the screen's next request reaches the
        // no-data server, as the emptied lists then show.
        screen.pause().resume();
    }

    /** The screen the one in front started; the one in front goes to the background. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // Takes the intent the front screen last started and asserts its target class; the new
        // screen is then built from that same intent, so it receives the extras the app put in.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing the old screen gives it the lifecycle it would have in the background before the
        // new one is set up.
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.list_dd);
        // performItemClick needs a row view, so getView builds one for the position with no
        // recycled view; the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Opens the check screen directly for an order. The approved argument goes in as
     * orderBloqueado: 0 is shown as not approved and 1 as approved, as the status assertions show.
     */
    private static Duihuo2Activity line(String order, String approved) {
        return Robolectric.buildActivity(Duihuo2Activity.class, new Intent().putExtra("code", order)
                .putExtra("NombreES", "S").putExtra("Total", "1.00").putExtra("orderBloqueado", approved)).setup().get();
    }

    private static void scan(Activity a, String code) {
        // The screens take scanner input from this broadcast action, with the code in the data
        // extra.
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
    }

    private static void password(String value) {
        // Types the password into the latest dialog and confirms it; the tests show the stub
        // accepting 1688 and refusing 1234.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_speed_dialog_input)).setText(value);
        d.findViewById(R.id.bt_speed_dialog_sure).performClick();
    }

    @Test
    public void checksAnOrderLineThenPrintsTheShortagesApprovesAndProofChecks() throws Exception {
        ActivityController<DuihuoActivity> ordersScreen = Robolectric.buildActivity(DuihuoActivity.class).setup();
        DuihuoActivity orders = ordersScreen.get();
        ListView list = orders.findViewById(R.id.list_dd);
        // The adapter is set only once the order reply is handled, so its presence marks the load
        // as done.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount()); // not yet approved: 10001
        tap(orders, 0);

        ActivityController<Duihuo2Activity> checkScreen = next(ordersScreen, Duihuo2Activity.class);
        Duihuo2Activity check = checkScreen.get();
        assertEquals("10001", text(check, R.id.tv_orderno));
        assertEquals("未审", text(check, R.id.tv_zt));
        // Scanning the barcode looks up the matching order line, and the name field filling marks
        // the reply.
        scan(check, "8410001000011");
        await(() -> text(check, R.id.et_mc).length() > 0);
        assertEquals("A1001", text(check, R.id.et_bm));
        assertEquals("24", text(check, R.id.et_sl));
        // The difference is received minus ordered: 24 ordered with nothing received yet gives 0 -
        // 24 = -24.
        assertEquals("-24", text(check, R.id.et_cs));
        type(check, R.id.et_jylsj, "9.99"); // the member price typed, against 0.95 plus dhyj 5%
        // Per the comment above, the limit is 0.95 raised by 5%, about 0.9975, so 9.99 is above it
        // and the field turns red; the colour is checked again only after 0.90 is typed and the
        // field is cleared.
        assertEquals(Color.RED, ((ColorDrawable) check.findViewById(R.id.et_jylsj).getBackground()).getColor());
        type(check, R.id.et_jylsj, "0.90");
        type(check, R.id.et_jylsj, "");
        assertEquals(Color.GREEN, ((ColorDrawable) check.findViewById(R.id.et_jylsj).getBackground()).getColor());
        type(check, R.id.et_sh, "20");
        // Saving 20 received against 24 ordered gives the difference 20 - 24 = -4, which the test
        // awaits together with the success toast.
        check.findViewById(R.id.btn_bc1).performClick();
        await(() -> text(check, R.id.et_cs).equals("-4"));
        assertEquals("处理成功!", ShadowToast.getTextOfLatestToast());

        // The print log keeps growing across the test, so its size before the click is the index
        // of the first line this click adds.
        int printed = Prints.lines().size();
        check.findViewById(R.id.ib_print).performClick();
        assertTrue(Prints.lines().get(printed).startsWith("K60 bitmap"));

        check.findViewById(R.id.ib_list).performClick();
        Duihuo3Activity lines = next(checkScreen, Duihuo3Activity.class).get();
        ListView diff = lines.findViewById(R.id.list_dd);
        await(() -> diff.getAdapter() != null);
        // Order 10001 shows three lines on this screen.
        assertEquals(3, diff.getAdapter().getCount());
        printed = Prints.lines().size();
        lines.findViewById(R.id.ib_print).performClick();
        List<String> slip = Prints.lines().subList(printed, Prints.lines().size());
        // The recorded print lines hold the line break as a literal backslash-n, so each expected
        // text ends with that pair of characters.
        assertEquals("K60 text 供应商进货单据-缺货单\\n", slip.get(0));
        // The shortage row carries ordered 24, received 20 and difference -4 from the save above,
        // and the Linea line counts three lines.
        assertTrue(slip.contains("K60 text          24    20    -4\\n"));
        assertTrue(slip.contains("K60 text Linea:3\\n"));

        // Approval asks for a password in a dialog. On success the order's Bloqueado in the stub
        // data becomes 1 and the proof-check button is enabled.
        lines.findViewById(R.id.bt_qsh).performClick();
        password("1688");
        await(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        // The order row is read once here; it is checked again after the proof-check at the end,
        // when its second line's Comentario reads 10.
        JsonObject order = row(server, "orders", "DocumentoNo", "10001");
        assertEquals("1", order.get("Bloqueado").getAsString());
        assertTrue(lines.findViewById(R.id.bt_yjjd).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the first dialog's 15 s have run out
        lines.findViewById(R.id.bt_yjjd).performClick();
        // settle runs the work the click posted, so the new password dialog is in place before it
        // is checked.
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the next one has its own 15 s
        password("1688");
        await(() -> "校对成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", order.getAsJsonArray("lines").get(1).getAsJsonObject().get("Comentario").getAsString());
    }

    @Test
    public void refusesAWrongPasswordAndShowsAnApprovedOrderAsApproved() throws Exception {
        // Opening the lines screen directly with orderBloqueado 0 gives an order that can still be
        // approved.
        Duihuo3Activity lines = Robolectric.buildActivity(Duihuo3Activity.class, new Intent().putExtra("code", "10001")
                .putExtra("NombreES", "S").putExtra("Total", "1.00").putExtra("orderBloqueado", "0")).setup().get();
        lines.findViewById(R.id.bt_qsh).performClick();
        password("1234");
        settle();
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        // After the wrong password the stored order still has Bloqueado 0.
        assertEquals("0", row(server, "orders", "DocumentoNo", "10001").get("Bloqueado").getAsString());

        // An order opened with the approved flag 1 shows the approved status text.
        assertEquals("已审", text(line("10002", "1"), R.id.tv_zt));
    }

    @Test
    public void refusesAnArticleOutsideTheOrderAndEditsWithoutOne() throws Exception {
        Duihuo2Activity check = line("10001", "0");
        // The one-key button needs a scanned article first; with none, it only shows a toast.
        check.findViewById(R.id.btn_yjsh).performClick();
        assertEquals("请先输入条形码查询订单内商品！", ShadowToast.getTextOfLatestToast());
        // B2001 is not among order 10001's articles, so the look-up plays the not-found tone and
        // leaves the name empty.
        scan(check, "B2001");
        await(() -> "订货单内无此商品信息!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(played(R.raw.sound_product_not_found));
        assertEquals("", text(check, R.id.et_mc));
    }

    /** The warning with switchJhj on: by default when the order price is above the cost, with increase_ratio when
     * the retail price is below cost × dh_increase_ratio. */
    @Test
    public void warnsOfAPriceRiseAboveItsThreshold() throws Exception {
        // switchJhj enables the price-rise warning; each warns call below reuses this one check
        // screen.
        prefs().edit().putBoolean("switchJhj", true).commit();
        Duihuo2Activity check = line("10001", "0");
        assertEquals(false, warns(check, "A1002")); // order 1.10 = cost 1.10
        assertEquals(true, warns(check, "A1003")); // order 3.95 > cost 3.80

        prefs().edit().putBoolean("increase_ratio", true).putString("dh_increase_ratio", "1.5").commit();
        assertEquals(false, warns(check, "A1001")); // retail 0.99 >= 0.65 × 1.5
        prefs().edit().putString("dh_increase_ratio", "2").commit();
        assertEquals(true, warns(check, "A1001")); // retail 0.99 < 0.65 × 2
    }

    private static SharedPreferences prefs() {
        // The screens read and write the application's savedata-b3 preferences, so the tests steer
        // them through here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
    }

    private static boolean warns(Duihuo2Activity check, String article) throws Exception {
        ScreenTests.start();
        // Clearing the code field first makes the await wait for this article's code, not a value
        // left by the previous call.
        type(check, R.id.et_bm, "");
        scan(check, article);
        await(() -> text(check, R.id.et_bm).equals(article));
        // Reports whether the price-rise tone has been played.
        return played(R.raw.sound_purchase_price_increased);
    }

    /** A list reply with no data empties the list (no stale row to tap); the shortage slip then has nothing to
     * print, even with all lines shown; a refused proof-check ends the loading. */
    @Test
    public void emptiesTheListsOnAReplyWithoutDataAndEndsTheLoadingOfARefusedProofCheck() throws Exception {
        ActivityController<DuihuoActivity> ordersScreen = Robolectric.buildActivity(DuihuoActivity.class).setup();
        ListView orders = ordersScreen.get().findViewById(R.id.list_dd);
        await(() -> orders.getAdapter() != null);
        // The stub's port is kept so the real server can be restored after the no-data phase.
        String port = prefs().getString("port", "");
        answeringWithoutData(ordersScreen);
        ordersScreen.get().findViewById(R.id.tv_query).performClick();
        // A reply with null data leaves the list with no adapter at all, so the stale order rows
        // are gone.
        await(() -> orders.getAdapter() == null);
        assertNull(orders.getAdapter());

        // Restoring the port before building the lines screen makes it load its lines from the
        // stub.
        prefs().edit().putString("port", port).commit();
        ActivityController<Duihuo3Activity> linesScreen = Robolectric.buildActivity(Duihuo3Activity.class,
                new Intent().putExtra("code", "10001").putExtra("NombreES", "S").putExtra("Total", "1.00")
                        .putExtra("orderBloqueado", "0")).setup();
        Duihuo3Activity lines = linesScreen.get();
        ListView list = lines.findViewById(R.id.list_dd);
        await(() -> list.getAdapter() != null);
        answeringWithoutData(linesScreen);
        lines.findViewById(R.id.ib_query).performClick(); // 差数
        await(() -> list.getAdapter() == null);
        assertNull(list.getAdapter());
        prefs().edit().putString("port", port).commit();
        // This pause and resume puts the screen back on the stub before the spinner reloads the
        // lines.
        linesScreen.pause().resume();
        ((Spinner) lines.findViewById(R.id.sp_zt)).setSelection(0); // 全部
        await(() -> list.getAdapter() != null);
        int printed = Prints.lines().size();
        lines.findViewById(R.id.ib_print).performClick();
        assertEquals(printed, Prints.lines().size());

        lines.findViewById(R.id.bt_qsh).performClick();
        password("1688");
        await(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        // The order is removed from the stub data, so the proof-check that follows is refused.
        server.db.getAsJsonArray("orders").remove(0); // the order is gone from the server meanwhile
        lines.findViewById(R.id.bt_yjjd).performClick();
        password("1688");
        // The loading dialog closing shows that the refused reply was handled.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** In scan mode 2 (key field emptied after each look-up) an article without member and retail price shows and
     * prints them as 0.00, a refused edit says so and ends the loading, and a saved edit reloads the line. */
    @Test
    public void checksALineWithoutPricesInScanMode2() throws Exception {
        prefs().edit().putString("scantype", "2").commit();
        // With both prices removed from the stored article, the member price field shows 0.00.
        JsonObject rice = row(server, "articles", "ArticuloID", "A1002");
        rice.remove("PrecioSocio");
        rice.remove("PrecioDetalle");
        Duihuo2Activity check = line("10001", "0");
        scan(check, "8410001000028");
        await(() -> text(check, R.id.et_bm).equals("A1002"));
        assertEquals("0.00", text(check, R.id.et_jylsj));
        assertEquals("", text(check, R.id.et_key));
        int printed = Prints.lines().size();
        check.findViewById(R.id.ib_print).performClick();
        assertTrue(Prints.lines().get(printed).startsWith("K60 bitmap"));

        check.findViewById(R.id.btn_bc1).performClick(); // no count typed: the server refuses it
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed again after the refused save.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(check, R.id.et_sh, "7");
        check.findViewById(R.id.btn_bc1).performClick();
        // With 7 received the difference is -3, so this line has 10 ordered: 7 - 10 = -3.
        await(() -> text(check, R.id.et_cs).equals("-3"));
        assertEquals("-3", text(check, R.id.et_cs));
    }
}
