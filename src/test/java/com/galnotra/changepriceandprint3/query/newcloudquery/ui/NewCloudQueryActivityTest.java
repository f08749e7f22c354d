/*
 * Tests the price query screen in the two modes set by the isCloudMode extra. Without it the
 * screen looks codes up at the shop server only. In cloud mode, a code the shop lacks is fetched
 * from a cloud endpoint and offered in a dialog for creation at the shop, with the chosen class
 * and supplier. Scanner broadcasts drive the look-ups, and the results are read from the screen's
 * fields, the tones played, the print log and the stub server's rows. Further tests cover the
 * endpoint setting, an empty key, the private-network node display and an unreachable shop.
 */
package com.galnotra.changepriceandprint3.query.newcloudquery.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.played;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.NetworkStatusChangeEvent;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.galnotra.changepriceandprint3.price.priceprint.ui.AddMessageActivity;
import com.galnotra.changepriceandprint3.price.priceprint.ui.EditMessageActivity;
import com.galnotra.changepriceandprint3.query.newcloudquery.CloudEndpointDialog;
import com.galnotra.changepriceandprint3.zerotierfix.ZeroTierNode;
import com.galnotra.changepriceandprint3.zerotierfix.ZerotierFixApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Prints;
import stubs.server.StubServer;

/** The price query screen on the shop server, and in cloud mode with the fall-back to the cloud, as the K60. */
@RunWith(RobolectricTestRunner.class)
public class NewCloudQueryActivityTest {
    /**
     * The test application, used to build intents, reach the preferences and ask the endpoint
     * dialog for its current domain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
    }

    /**
     * Runs the screen through setup and then settles, so the loads it starts on opening are
     * handled before the test continues.
     */
    private void open(boolean cloud) throws Exception {
        a = Robolectric.buildActivity(NewCloudQueryActivity.class,
                new Intent(app, NewCloudQueryActivity.class).putExtra("isCloudMode", cloud)).setup().get();
        settle();
    }

    private void scan(String code) {
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
    }

    private static String field(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Settles after the click so that any work it posts is done before the assertions.
        a.findViewById(id).performClick();
        settle();
    }

    @Test
    public void findsAShopCodePrintsItsLabelAndHandsItToTheEditAndCreateScreens() throws Exception {
        open(false);
        scan("8410001000035");
        await(() -> text(a, R.id.tv_articuloid).equals("A1003"));
        assertEquals("Aceite de oliva 1L", text(a, R.id.tv_nombrees));
        assertEquals("5.95", text(a, R.id.tv_preciodetalle));
        assertEquals("Alimentación", text(a, R.id.tv_claseid));
        assertEquals("Distribuciones García S.L.", text(a, R.id.tv_proveedorid));
        assertEquals("10% Dto.", text(a, R.id.tv_discount));
        int before = Prints.lines().size();
        click(R.id.bt_print);
        // The first line the print adds is the label's bitmap.
        assertTrue(Prints.lines().get(before).startsWith("K60 bitmap"));
        // Tapping the card opens the edit screen and leaves the current article, A1003, in
        // DataHolder.
        click(R.id.cv);
        assertEquals(EditMessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("A1003", DataHolder.get().getArticuloid());

        // N404 is unknown to the stub, so the tip tone plays and the fields are emptied.
        scan("N404");
        await(() -> played(R.raw.tip));
        assertEquals("", text(a, R.id.tv_articuloid));
        assertEquals("", text(a, R.id.tv_kucun));
        // The create screen receives the missing code as emptycode. Returning result code 101 with
        // an articuloid makes this screen show that article.
        click(R.id.bt_create);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(AddMessageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("N404", create.getStringExtra("emptycode"));
        shadowOf(a).receiveResult(create, 101, new Intent().putExtra("articuloid", "A1001"));
        await(() -> text(a, R.id.tv_articuloid).equals("A1001"));
    }

    @Test
    public void aCodeTheShopLacksComesFromTheCloudAndIsCreatedAtTheShopInTheChosenClassAndSupplier() throws Exception {
        open(true);
        assertEquals("云商品", text(a, R.id.tv_title));
        // Cloud mode first loads a default class and supplier; the supplier field filling marks
        // that load.
        await(() -> text(a, R.id.tv_supplier).equals("Distribuciones García S.L."));
        assertEquals("Alimentación", text(a, R.id.tv_category));
        click(R.id.tv_category);
        // The class at position 1 and the supplier at position 1 are chosen here; they appear in
        // the created row as ClaseID 2 and EmpresaID 2.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        click(R.id.tv_supplier);
        RecyclerView suppliers = ShadowDialog.getLatestDialog().findViewById(com.galnotra.common.R.id.recycler_supplier);
        // Measuring and laying out the list by hand creates its child views, so the second one can
        // be clicked.
        suppliers.measure(0, 0);
        suppliers.layout(0, 0, 360, 640);
        suppliers.getChildAt(1).performClick();
        click(R.id.btn_save_category);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        scan("8430003000018");
        // The barcode is missing at the shop but found in the cloud, so the exist2 tone plays and
        // the add dialog opens filled with the cloud's data.
        await(() -> played(R.raw.exist2));
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("C3001", field(add, R.id.et_article_id));
        assertEquals("Café molido 250g", field(add, R.id.et_name));
        assertEquals("2.10", field(add, R.id.et_cost_price));
        ((EditText) add.findViewById(R.id.et_sale_price)).setText("3.5");
        // Once the article is created, the price typed as 3.5 shows as 3.50, the chosen supplier
        // is shown, the dialog closes and the card appears.
        add.findViewById(R.id.btn_create).performClick();
        await(() -> text(a, R.id.tv_preciodetalle).equals("3.50"));
        assertEquals("Papelera del Sur S.A.", text(a, R.id.tv_proveedorid));
        assertTrue(a.findViewById(R.id.cv).isShown() && !add.isShowing());
        // The created row keeps the scanned barcode together with the class and supplier chosen
        // above.
        JsonObject created = row(server, "articles", "ArticuloID", "C3001");
        assertEquals("8430003000018", created.get("CodigoBarra").getAsString());
        assertEquals("2", created.get("ClaseID").getAsString());
        assertEquals("2", created.get("EmpresaID").getAsString());
    }

    @Test
    public void aCodeNowhereAndAnUnreadableCloudReplyHaveTheirTonesAndTheChosenEndpointIsKept() throws Exception {
        // Adds a busy path that answers the cloud look-up with HTML instead of JSON, for the
        // unreadable-reply case.
        server.route("GET", "/busy/get_remote_articulo_with_precio_coste",
                r -> StubServer.Reply.text(200, "text/html", "<html>busy</html>"));
        open(true);
        scan("N404");
        // N404 is found neither at the shop nor in the cloud, which has its own tone.
        await(() -> played(R.raw.allnoexist));

        click(R.id.iv_setting);
        Dialog endpoints = ShadowDialog.getLatestDialog();
        // The endpoint is entered with a trailing slash, and the domain kept afterwards is
        // asserted without it.
        String busy = "http://127.0.0.1:" + server.port() + "/busy";
        ((EditText) endpoints.findViewById(R.id.et_new_domain)).setText(busy + "/");
        endpoints.findViewById(R.id.btn_add_domain).performClick();
        scan("C3002");
        // The HTML reply plays the data-error tone, and no add dialog appears.
        await(() -> played(R.raw.dataerror));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_article_id));
        assertEquals(busy, CloudEndpointDialog.getCurrentDomain(app));
    }

    @Test
    public void anEmptyKeyIsNotLookedUp() throws Exception {
        open(true);
        // Querying with an empty key shows its toast and makes no look-up.
        click(R.id.tv_query);
        assertEquals("请输入编号", ShadowToast.getTextOfLatestToast());
        // Exactly one toast has been shown in this test.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void onThePrivateNetworkTheNodeAddressIsShown() throws Exception {
        // nettype 0 with netSwitch 1 turns on the private-network display, which shows the node id
        // in hex.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("nettype", "0").putString("netSwitch", "1").commit();
        open(false);
        String node = Long.toHexString(ZeroTierNode.node((ZerotierFixApplication) app).getNodeId());
        await(() -> text(a, R.id.tv_netid).equals(node));
        // Posting a network-down event on the EventBus sets the status icon to the error drawable.
        EventBus.getDefault().post(new NetworkStatusChangeEvent(false));
        assertEquals(R.drawable.status_error, shadowOf(((ImageView) a.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnreachableShopLeavesNoOverlayAndACreateWithoutClassesIsRefused() throws Exception {
        // Port 1 points the shop look-up at a port the stub does not use; afterwards the query
        // button is enabled again and the loading overlay is gone.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("port", "1").commit();
        open(false);
        scan("A1001");
        settle();
        await(() -> a.findViewById(R.id.tv_query).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());

        // The real port is restored and the classes emptied before the screen is reopened in cloud
        // mode, so the create has no class to use.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("port", String.valueOf(server.port())).commit();
        server.db.add("classes", new JsonArray());
        open(true);
        scan("8430003000018");
        await(() -> played(R.raw.exist2));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_sale_price)).setText("3.5");
        add.findViewById(R.id.btn_create).performClick();
        // The create is refused with the toast asking for a class, and the dialog stays open.
        assertEquals("请先选择类别", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
    }
}
