/*
 * Drives the offline query screen under Robolectric against a catalogue that is synced from the
 * StubServer into the local database. Before each test the server is started and the database
 * deleted. openSynced then syncs through ArticuloRepository, waits for a positive count, writes
 * port "1" to the savedata-b3 preferences and builds the activity into a. scan and click act on a
 * and then settle, so each check reads the screen after the resulting work has run. The tests
 * cover lookup by barcode and by id, misses, an empty database, printing and auto-print, clearing
 * the database and the printed label texts.
 */
package com.galnotra.changepriceandprint3.query.offlinequery.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.played;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.settle;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.galnotra.changepriceandprint3.price.priceprint.ui.LabelTexts;
import com.galnotra.changepriceandprint3.price.priceprint.ui.EditMessageActivity;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.local.database.OfflinePosDatabaseHelper;
import com.galnotra.module_offline_pos.data.repository.ArticuloRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.Prints;
import stubs.server.StubServer;

/** The offline query screen on the local catalogue (offline_pos.db), as the K60. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LabelTexts.OfView.class, instrumentedPackages = "com.galnotra.changepriceandprint3.common.utils")
public class OfflineQueryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can change a server row with row() before openSynced copies the catalogue.
     */
    private StubServer server;
    /**
     * The screen under test. scan and click act on it, so it must be set by openSynced or
     * setupActivity before either is called.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        // Every test starts with no local catalogue; the empty-database test depends on this,
        // because it opens the screen without syncing.
        OfflinePosDatabaseHelper.forceDeleteDatabase(app);
    }

    /** Syncs the catalogue as the till does, puts the shop server out of reach and opens the screen. */
    private ActivityController<OfflineQueryActivity> openSynced() throws Exception {
        // -1 marks "no reply yet". A one-element array lets the anonymous callback write a value
        // that the lambda passed to await reads.
        int[] count = {-1};
        new ArticuloRepository(app).syncAllArticulos(new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer n) {
                count[0] = n;
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        // Only a positive count ends the wait, so a sync that stores no articles never counts as
        // done.
        await(() -> count[0] > 0);
        // Written before the activity is built, so the preference is already in place when the
        // screen starts.
        app.getSharedPreferences("savedata-b3", 0).edit().putString("port", "1").commit();
        // setup() takes the activity through create, start and resume, so its views exist when a
        // is read.
        ActivityController<OfflineQueryActivity> c = Robolectric.buildActivity(OfflineQueryActivity.class).setup();
        a = c.get();
        return c;
    }

    private void scan(String code) throws Exception {
        // Delivers a code the same way a hardware scan does: the "com.scanner.result" action with
        // the code in the "data" extra.
        a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
        settle();
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    @Test
    public void findsASyncedArticleByBarcodeOrIdWithoutTheShopServerAndOpensItForEditing() throws Exception {
        openSynced();
        // Found by barcode; the second lookup, by the id typed into et_key and sent with tv_query,
        // replaces every shown field.
        scan("8410001000011");
        assertEquals("A1001", text(a, R.id.tv_articuloid));
        assertEquals("Leche entera 1L", text(a, R.id.tv_nombrees));
        assertEquals("0.99", text(a, R.id.tv_preciodetalle));
        assertEquals("48", text(a, R.id.tv_kucun));
        type(a, R.id.et_key, "A1003");
        click(R.id.tv_query);
        assertEquals("Aceite de oliva 1L", text(a, R.id.tv_nombrees));
        assertEquals("10% Dto.", text(a, R.id.tv_discount));

        // Clicking cv after a hit starts EditMessageActivity and leaves the shown article, A1003
        // of empresa 1, in DataHolder.
        click(R.id.cv);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditMessageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("A1003", DataHolder.get().getArticuloid());
        assertEquals("1", DataHolder.get().getEmpresaid());

        // A miss empties the fields, shows a toast ending in the scanned code and plays R.raw.tip.
        scan("999");
        assertEquals("", text(a, R.id.tv_articuloid));
        assertEquals("", text(a, R.id.tv_kucun));
        assertEquals("未找到匹配的商品: 999", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.tip));
        // After the miss, cv no longer edits the earlier A1003; it asks for a scan first.
        click(R.id.cv);
        assertEquals("请先扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warnsOfAnEmptyDatabaseAndRefusesAnEmptyKey() throws Exception {
        // No sync has run, so the screen finds the database empty as soon as it opens.
        a = Robolectric.setupActivity(OfflineQueryActivity.class);
        settle();
        assertEquals("数据库中没有商品数据，请先同步数据", ShadowToast.getTextOfLatestToast());
        // Querying with et_key left empty is refused with its own toast.
        click(R.id.tv_query);
        assertEquals("请输入有效的商品ID或条码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printsTheLabelAutoPrintsOnceSwitchedOnAndKeepsTheChoices() throws Exception {
        ActivityController<OfflineQueryActivity> c = openSynced();
        // Prints.lines() is compared against this count, so only lines added by this test are
        // checked.
        int before = Prints.lines().size();
        scan("8420002000022");
        // With auto-print off, a scan prints nothing; only bt_print does.
        assertEquals(before, Prints.lines().size());
        click(R.id.bt_print);
        assertTrue(Prints.lines().get(before).startsWith("K60 bitmap"));

        // Clicking the container switches auto-print on, after which each scan prints.
        click(R.id.auto_print_container);
        assertEquals("开启自动打印", ShadowToast.getTextOfLatestToast());
        int printed = Prints.lines().size();
        scan("A1002");
        assertTrue(Prints.lines().size() > printed);

        ((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
        // The first screen is destroyed and a fresh one is built without a saved state, so rb2 and
        // the green tint of iv_auto_print must come from stored choices.
        c.pause().stop().destroy();
        a = Robolectric.setupActivity(OfflineQueryActivity.class);
        assertTrue(((RadioButton) a.findViewById(R.id.rb2)).isChecked());
        // The green tint shows that auto-print is still on in the new screen.
        assertEquals(Color.GREEN, ((ImageView) a.findViewById(R.id.iv_auto_print)).getImageTintList().getDefaultColor());
    }

    @Test
    public void clearingTheLocalDatabaseLeavesNothingToFind() throws Exception {
        openSynced();
        click(R.id.iv_clear_local_database);
        // Clearing waits for the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("所有本地商品已删除", ShadowToast.getTextOfLatestToast());
        scan("8410001000011");
        // The barcode found in the first test is now reported as not found.
        assertEquals("未找到匹配的商品: 8410001000011", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNamelessArticleDropsTheLastNameAndADiscountedLabelKeepsTwoDecimals() throws Exception {
        // The server row of A1002 gets an empty NombreES before the sync, so the local copy has no
        // name.
        row(server, "articles", "ArticuloID", "A1002").addProperty("NombreES", "");
        // Set before the screen opens; together with the discount it decides the texts of the
        // label checked at the end.
        app.getSharedPreferences("savedata-b3", 0).edit().putInt("printStypeOneIsFirst", 1).commit();
        openSynced();
        scan("A1001");
        scan("A1002");
        // A1002 shows an empty name instead of keeping the name of A1001 scanned just before.
        assertEquals("", text(a, R.id.tv_nombrees));
        scan("B2002");
        click(R.id.bt_print);
        List<String> label = LabelTexts.LABELS.get(LabelTexts.LABELS.size() - 1);
        // The price 0.50 with 20% off gives 0.50 × 0.80 = 0.40, and both prices keep two decimals.
        assertEquals(List.of("B2002", "Bolígrafo azul", "20% Dto.", "0.50", "0.40"), label);
    }
}
