/*
 * Drives the add and edit article forms end to end. Each test opens the price screen and scans a
 * code through lookUp, then clicks through to AddMessageActivity or EditMessageActivity with
 * follow. It fills fields with type, saves, and hands the form's result back with handBack. The
 * assertions then read the price screen again and, through stored, the stub server's own article
 * data, which some tests also change before a look-up. The ksxgkc setting switches the stock field
 * between the dialog-driven spinner and direct typing.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Creating and editing an article from the price screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFormsTest extends PriceScreens {

    /**
     * Waits until the look-up has landed. With nameShown 0 the name must be empty (a code the
     * server lacks); with any other value it must be filled. In both cases the key field must
     * already show the code, and the extra 100 ms lets work queued after that reply run.
     */
    private MainActivity lookUp(String code, int nameShown) {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        scan(main, code);
        await(() -> (nameShown == 0) == text(main, R.id.tv_nombrees).isEmpty() && !text(main, R.id.et_key).isEmpty());
        idle(100);
        return main;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the JsonObject held in the stub server's db itself, so addProperty on the result
     * changes the server's data. Returns null when no article has that ArticuloID.
     */
    private JsonObject stored(String id) {
        for (int i = 0; i < server.db.getAsJsonArray("articles").size(); i++) {
            JsonObject a = server.db.getAsJsonArray("articles").get(i).getAsJsonObject();
            if (a.get("ArticuloID").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void aNewCodeIsCreatedWithItsPhotoAndThenFound() throws Exception {
        // N77 is not on the server, so the card stays empty and create is offered for that code.
        MainActivity main = lookUp("N77", 0);
        main.findViewById(R.id.bt_create).performClick();
        AddMessageActivity add = follow(main, AddMessageActivity.class);
        // The supplier list arrives later, so two entries must be loaded before index 1 is picked.
        await(() -> ((Spinner) add.findViewById(R.id.tv_proveedorid)).getCount() == 2);
        assertEquals("N77", text(add, R.id.tv_codigobarra));
        type(add, R.id.tv_nombrees, "Zumo de naranja");
        type(add, R.id.tv_preciodetalle, "2.50");
        type(add, R.id.et_kucun, "7");
        ((Spinner) add.findViewById(R.id.tv_proveedorid)).setSelection(1);

        // Camera permission is granted first so that the photo click starts the camera request
        // read on the next lines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.bt_photo).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 4x4 PNG into the cache photos folder under the output URI's last segment, the
        // file the form looks for once RESULT_OK arrives.
        try (OutputStream out = new FileOutputStream(new File(add.getCacheDir(), "photos/" + photo.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        add.findViewById(R.id.fabsave).performClick();
        handBack(main, add);
        await(() -> text(main, R.id.tv_nombrees).equals("Zumo de naranja"));
        // Price, stock and the name of the supplier at spinner index 1 must all reach the card
        // after saving.
        assertEquals("2.50 7 Papelera del Sur S.A.", text(main, R.id.tv_preciodetalle) + " " + text(main, R.id.tv_kucun) + " "
                + text(main, R.id.tv_proveedorid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_pic).getVisibility());
    }

    @Test
    public void withoutSuppliersAnArticleIsCreatedWithNone() {
        // Replacing the suppliers array with an empty one leaves the supplier spinner nothing to
        // offer.
        server.db.add("suppliers", new JsonArray());
        MainActivity main = lookUp("N78", 0);
        main.findViewById(R.id.bt_create).performClick();
        AddMessageActivity add = follow(main, AddMessageActivity.class);
        type(add, R.id.tv_preciodetalle, "1");
        add.findViewById(R.id.fabsave).performClick();
        handBack(main, add);
        // With no name typed, the created article is expected to show ARTICULO and an empty
        // supplier.
        await(() -> text(main, R.id.tv_nombrees).equals("ARTICULO"));
        assertEquals("", text(main, R.id.tv_proveedorid));
    }

    @Test
    public void anEditChangesWhatTheServerAnswers() {
        MainActivity main = lookUp("A1001", 1);
        main.findViewById(R.id.cv).performClick();
        EditMessageActivity edit = follow(main, EditMessageActivity.class);
        // Three loaded classes mean the form is ready before its fields are changed.
        await(() -> ((Spinner) edit.findViewById(R.id.tv_claseid)).getCount() == 3);
        type(edit, R.id.tv_preciodetalle, "1.09");
        type(edit, R.id.tv_discount, "5");
        edit.findViewById(R.id.fabsave).performClick();
        handBack(main, edit);
        await(() -> text(main, R.id.tv_preciodetalle).equals("1.09"));
        // The discount is shown as 5% Dto., and the stub's stored price changes too, so the edit
        // reached the server.
        assertEquals("5% Dto.", text(main, R.id.tv_discount));
        assertEquals("1.09", stored("A1001").get("PrecioDetalle").getAsString());
    }

    @Test
    public void stockIsSetOrAddedToTheOriginalThroughTheDialogsUnlessTypedDirectly() {
        MainActivity main = lookUp("A1001", 1);
        main.findViewById(R.id.cv).performClick();
        EditMessageActivity edit = follow(main, EditMessageActivity.class);
        // By default the stock field is read-only and changes only through the sp_kucun_setting
        // dialogs.
        assertFalse(edit.findViewById(R.id.tv_kucun).isEnabled());
        Spinner stock = edit.findViewById(R.id.sp_kucun_setting);
        // Option 1 sets the stock to the amount entered.
        stockDialog(stock, 1, "30");
        assertEquals("30", text(edit, R.id.tv_kucun));
        // Option 2 adds to the original stock, not the current value: A1001's original 48 plus 5
        // gives 53, and a second +5 still gives 53, not 58.
        stockDialog(stock, 2, "5");
        stockDialog(stock, 2, "5");
        assertEquals("53", text(edit, R.id.tv_kucun));
        // Position 0 goes back to the original 48.
        stock.getOnItemSelectedListener().onItemSelected(stock, null, 0, 0);
        assertEquals("48", text(edit, R.id.tv_kucun));

        // With ksxgkc set, the spinner layout is hidden and the stock field can be typed into.
        // Only the layout is checked, so the form is opened with an empty Intent.
        prefs().edit().putBoolean("ksxgkc", true).commit();
        EditMessageActivity typed = open(EditMessageActivity.class, new Intent());
        assertEquals(View.GONE, typed.findViewById(R.id.ksxgkcLyt).getVisibility());
        assertTrue(typed.findViewById(R.id.tv_kucun).isEnabled());
    }

    @Test
    public void aStockThatIsNoWholeNumberIsRefusedAndBothFormsStayOpen() {
        // Direct typing is switched on so that the bad stock value goes through the text field.
        prefs().edit().putBoolean("ksxgkc", true).commit();
        MainActivity main = lookUp("N79", 0);
        main.findViewById(R.id.bt_create).performClick();
        AddMessageActivity add = follow(main, AddMessageActivity.class);
        type(add, R.id.et_kucun, "2.5");
        add.findViewById(R.id.fabsave).performClick();
        // Saving 2.5 must show the toast asserted here, must not finish the form and must leave no
        // dialog showing.
        assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        // The same value is then refused by the edit form.
        MainActivity found = lookUp("A1001", 1);
        found.findViewById(R.id.cv).performClick();
        EditMessageActivity edit = follow(found, EditMessageActivity.class);
        type(edit, R.id.tv_kucun, "2.5");
        edit.findViewById(R.id.fabsave).performClick();
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEditKeepsASupplierAndClassTheListsLackAndOpensWithoutAStock() {
        // The stored article gets EmpresaID 9 and ClaseID 7, and saving must write them back
        // unchanged even though the spinners hold only two suppliers and three classes.
        stored("A1001").addProperty("EmpresaID", "9");
        stored("A1001").addProperty("ClaseID", "7");
        MainActivity main = lookUp("A1001", 1);
        main.findViewById(R.id.cv).performClick();
        // Clearing the stock DataHolder carries, before follow opens the form, makes the form show
        // 0.
        DataHolder.get().setStockda(null);
        EditMessageActivity edit = follow(main, EditMessageActivity.class);
        assertEquals("0", text(edit, R.id.tv_kucun));
        await(() -> ((Spinner) edit.findViewById(R.id.tv_proveedorid)).getCount() == 2
                && ((Spinner) edit.findViewById(R.id.tv_claseid)).getCount() == 3);
        // Gives queued selection callbacks time to run before save is clicked.
        idle(100);
        edit.findViewById(R.id.fabsave).performClick();
        handBack(main, edit);
        assertEquals("9 7", stored("A1001").get("EmpresaID").getAsString() + " " + stored("A1001").get("ClaseID").getAsString());
    }

    /**
     * Calls the spinner's listener itself rather than setSelection, since a repeated setSelection
     * to the current position fires no selection event. It then types the amount into the latest
     * dialog and confirms it.
     */
    private static void stockDialog(Spinner stock, int option, String amount) {
        stock.getOnItemSelectedListener().onItemSelected(stock, null, option, option);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_speed_dialog_input)).setText(amount);
        dialog.findViewById(R.id.bt_speed_dialog_sure).performClick();
    }
}
