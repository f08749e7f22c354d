/*
 * Drives the self-coding screen under Robolectric against the stub server that ScreenTests.start
 * returns. A barcode look-up fills the form. The code-generation button replaces the article id
 * with a generated one and clears the name, and the create button writes a new article row, which
 * the test reads back from the server's data. The second test checks two things: an incomplete
 * form sends nothing, and a look-up miss empties a filled form and plays the tip tone.
 */
package com.galnotra.changepriceandprint3.price.selfcode.ui;

import static com.galnotra.changepriceandprint3.ScreenTests.await;
import static com.galnotra.changepriceandprint3.ScreenTests.played;
import static com.galnotra.changepriceandprint3.ScreenTests.row;
import static com.galnotra.changepriceandprint3.ScreenTests.text;
import static com.galnotra.changepriceandprint3.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.ScreenTests;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZbmActivityTest {
    /**
     * The stub server from ScreenTests.start; row reads the rows it holds, so the assertions check
     * what the screen actually sent rather than what it shows.
     */
    private StubServer server;
    private ZbmActivity a;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        a = Robolectric.setupActivity(ZbmActivity.class);
        // The supplier list loads asynchronously, and the first test later selects supplier
        // position 1, so setUp waits until both entries are in the spinner.
        await(() -> ((Spinner) a.findViewById(R.id.tv_proveedorid)).getCount() == 2);
    }

    @Test
    public void selfCodesANewArticleWithClassAndSupplier() throws Exception {
        type(a, R.id.et_key, "8410001000011");
        a.findViewById(R.id.tv_query).performClick();
        // The look-up reply arrives asynchronously; the name field turning non-empty marks that
        // the whole form has been filled.
        await(() -> text(a, R.id.tv_nombrees).length() > 0);
        assertEquals("A1001", text(a, R.id.tv_articuloid));
        assertEquals("0.99", text(a, R.id.tv_preciodetalle));
        assertEquals("48", text(a, R.id.et_kucun));

        // After this click the id field starts with TEST and the name is empty, so the form now
        // describes a new article instead of the one looked up.
        a.findViewById(R.id.btn_genCode).performClick();
        await(() -> text(a, R.id.tv_articuloid).startsWith("TEST"));
        assertEquals("TEST000000001", text(a, R.id.tv_articuloid));
        assertEquals("", text(a, R.id.tv_nombrees));
        type(a, R.id.tv_nombrees, "Agua 1,5L");
        type(a, R.id.tv_preciodetalle, "0.60");
        type(a, R.id.et_kucun, "24");
        ((Spinner) a.findViewById(R.id.tv_claseid)).setSelection(2);
        ((Spinner) a.findViewById(R.id.tv_proveedorid)).setSelection(1);
        // Class position 2 and supplier position 1 are chosen above, and they come back as ClaseID
        // 3 and EmpresaID 2 in the created row; the supplier id 2 is also kept under proveedorID
        // in the savedata-b3 preferences.
        a.findViewById(R.id.bt_create).performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // row finds the stored article whose ArticuloID matches, and its fields are compared as
        // strings.
        JsonObject added = row(server, "articles", "ArticuloID", "TEST000000001");
        assertEquals("Agua 1,5L", added.get("NombreES").getAsString());
        assertEquals("0.60", added.get("PrecioDetalle").getAsString());
        assertEquals("24", added.get("StockDa").getAsString());
        assertEquals("3", added.get("ClaseID").getAsString());
        assertEquals("2", added.get("EmpresaID").getAsString());
        assertEquals("2", a.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).getString("proveedorID", ""));
    }

    @Test
    public void refusesAnIncompleteArticleAndClearsTheFormOnAMiss() throws Exception {
        // Only the article id is filled, so create must refuse with a toast before any request;
        // the null row shows nothing reached the server.
        type(a, R.id.tv_articuloid, "N1");
        a.findViewById(R.id.bt_create).performClick();
        assertEquals("请填写完整信息！", ShadowToast.getTextOfLatestToast());
        assertNull(row(server, "articles", "ArticuloID", "N1"));

        // A successful look-up fills the form first, so the miss that follows is seen to clear
        // values that were really there.
        type(a, R.id.et_key, "A1003");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_nombrees).length() > 0);
        type(a, R.id.et_key, "0000");
        a.findViewById(R.id.tv_query).performClick();
        await(() -> text(a, R.id.tv_nombrees).isEmpty());
        assertEquals("", text(a, R.id.tv_articuloid));
        // On a miss, the id and name become empty but the stock field resets to 0.
        assertEquals("0", text(a, R.id.et_kucun));
        assertTrue(played(R.raw.tip));
    }
}
