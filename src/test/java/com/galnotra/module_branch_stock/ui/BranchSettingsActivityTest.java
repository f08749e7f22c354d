/*
 * Drives BranchSettingsActivity through its add, edit and delete dialogs and through the adapter's
 * dataMove. Leaving through the back button returns RESULT_OK with a needRefresh flag. open()
 * builds a new screen over the stored list each time, and back() reads the flag and destroys the
 * screen, so a later open shows what leaving stored. list() measures and lays out the RecyclerView
 * on every call, so rows exist after each change. The second test seeds storage through
 * BranchSettingDBHelper and checks that needRefresh is true only when a name, an address or the
 * order changes.
 */
package com.galnotra.module_branch_stock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_branch_stock.R;
import com.galnotra.module_branch_stock.adapter.BranchSettingAdapter;
import com.galnotra.module_branch_stock.database.BranchSettingDBHelper;
import com.galnotra.module_branch_stock.model.BranchSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The branch list: edited through its dialogs, saved on leaving, and whether the caller must refresh. */
@RunWith(RobolectricTestRunner.class)
public class BranchSettingsActivityTest {

    /**
     * Replaced by each open(), so helpers always act on the latest screen.
     */
    private ActivityController<BranchSettingsActivity> screen;

    @Test
    public void branchesAddedEditedReorderedAndDeletedKeepTheirOrderAfterLeaving() {
        open();
        fillDialog(R.id.fabAddBranch, "Centro", "http://10.0.0.1:8069");
        fillDialog(R.id.fabAddBranch, "Norte", "http://10.0.0.2:8069");
        fillDialog(R.id.fabAddBranch, "Sur", "http://10.0.0.3:8069");
        row(0).performClick();
        fillDialog(0, "Centro 2", null);
        // Centro 2, Norte, Sur becomes Sur, Centro 2, Norte, so row 2 is now Norte.
        adapter().dataMove(2, 0);   // what a drag of the last row to the top does
        row(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList("Sur", "Centro 2"), names());
        // Adding, editing, moving and deleting all count as changes.
        assertEquals(true, back());

        open();
        assertEquals(Arrays.asList("Sur", "Centro 2"), names());
        // After reopening, row 1 still carries the address of the first branch, which shows that
        // the name edit kept it.
        assertEquals("http://10.0.0.1:8069", ((TextView) row(1).findViewById(R.id.serverAddressTextView)).getText().toString());
    }

    @Test
    public void needRefreshOnlyWhenNamesAddressesOrOrderChange() {
        List<BranchSetting> stored = new ArrayList<>(Arrays.asList(new BranchSetting("A", "a"), new BranchSetting("B", "b")));
        // Written to storage before the screen opens, so open() shows A then B.
        new BranchSettingDBHelper(RuntimeEnvironment.getApplication()).saveBranchSettings(stored);
        open();
        row(0).performClick();
        fillDialog(0, "A", "a");   // saved unchanged: a new object with the same content
        assertEquals(false, back());
        open();
        adapter().dataMove(0, 1);
        // After the move, storage holds B then A.
        assertEquals(true, back());
        open();
        row(0).performClick();
        // Row 0 is now B; only its address changes, from b to b2, and that alone is enough for a
        // refresh.
        fillDialog(0, null, "b2");
        assertEquals(true, back());
    }

    private void open() {
        screen = Robolectric.buildActivity(BranchSettingsActivity.class).setup();
    }

    private BranchSettingAdapter adapter() {
        return (BranchSettingAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        RecyclerView list = screen.get().findViewById(R.id.branchRecyclerView);
        list.measure(0, 0);
        // Done on every call so that rows added, moved or removed since the last layout are
        // present as children.
        list.layout(0, 0, 360, 640);
        return list;
    }

    private android.view.View row(int position) {
        return list().getChildAt(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (BranchSetting b : adapter().getItems()) {
            names.add(b.getBranchName());
        }
        return names;
    }

    /** Clicks the view of that id (0: the dialog is open already), types the texts given and saves. */
    private void fillDialog(int openWith, String name, String address) {
        // 0 means a row click has already opened the dialog, so nothing is clicked here.
        if (openWith != 0) {
            screen.get().findViewById(openWith).performClick();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) d.findViewById(R.id.editBranchName)).setText(name);
        }
        if (address != null) {
            ((EditText) d.findViewById(R.id.editServerAddress)).setText(address);
        }
        d.findViewById(R.id.btnSave).performClick();
        // Lets the work posted by the save run before the next step reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves with the back button: the "needRefresh" handed back. */
    private boolean back() {
        screen.get().findViewById(R.id.btn_back).performClick();
        Activity a = screen.get();
        // Leaving through back always reports RESULT_OK; only the extra carries whether anything
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The screen is destroyed before the next open(), so what it stored on leaving is what the
        // new screen reads.
        screen.pause().stop().destroy();
        // Reads false when the extra is absent.
        return shadowOf(a).getResultIntent().getBooleanExtra("needRefresh", false);
    }
}
