/*
 * Checks the dialog for an article without a code: confirming with the name empty adds nothing and
 * sets an error on et_name. Once a name is typed, the listener receives the code, the trimmed
 * name, the price as a number (0.10 arrives as 0.1) and an amount of 1, and the dialog closes.
 */
package com.galnotra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galnotra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The hand-entered article of the till: blank fields are refused, the values go on as typed. */
@RunWith(RobolectricTestRunner.class)
public class ProductInputDialogTest {

    @Test
    public void aNoCodeArticleNeedsEveryFieldAndComesWithTheTypedValues() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> added = new ArrayList<>();
        // The listener joins the four values with "|" so one string comparison checks them all.
        ProductInputDialogUtil.showNoCodeProductInputDialog(activity, 1,
                (id, name, price, amount) -> added.add(id + "|" + name + "|" + price + "|" + amount));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText("X1");
        ((EditText) dialog.findViewById(R.id.et_price)).setText("0.10");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Only the name was left empty, and that alone blocks the listener.
        assertEquals(0, added.size());
        assertEquals("此项不能为空", ((EditText) dialog.findViewById(R.id.et_name)).getError().toString());

        ((EditText) dialog.findViewById(R.id.et_name)).setText(" Bolsa ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // " Bolsa " arrives trimmed, and the price prints as 0.1 because it arrives as a number
        // rather than the typed text.
        assertEquals(List.of("X1|Bolsa|0.1|1"), added);
        assertFalse(dialog.isShowing());
    }
}
