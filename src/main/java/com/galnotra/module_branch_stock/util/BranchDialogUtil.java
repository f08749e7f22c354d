/*
 * Shows an add-or-edit dialog for one branch: given null it opens empty with the delete button
 * hidden, otherwise prefilled from the setting. Save passes the trimmed name and address to onSave
 * and Delete calls onDelete, each before dismissing.
 */
package com.galnotra.module_branch_stock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galnotra.module_branch_stock.R;
import com.galnotra.module_branch_stock.model.BranchSetting;

/**
 * The dialog to add a branch (null) or edit or delete one. A save hands on a new BranchSetting and leaves
 * the given one as it was.
 */
public class BranchDialogUtil {

    public interface OnDialogResultListener {
        void onSave(BranchSetting updatedSetting);

        void onDelete();
    }

    public static void showBranchDialog(Context context, BranchSetting branchSetting, OnDialogResultListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_branch_setting, null);
        EditText editBranchName = view.findViewById(R.id.editBranchName);
        EditText editServerAddress = view.findViewById(R.id.editServerAddress);
        View btnDelete = view.findViewById(R.id.btnDelete);
        if (branchSetting != null) {
            editBranchName.setText(branchSetting.getBranchName());
            editServerAddress.setText(branchSetting.getServerAddress());
        } else {
            // Only an existing branch can be deleted.
            btnDelete.setVisibility(View.GONE);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(branchSetting == null ? "添加分店" : "编辑分店")
                .setView(view)
                .create();
        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Fields are not checked, so blank input reaches onSave as empty strings.
            listener.onSave(new BranchSetting(editBranchName.getText().toString().trim(), editServerAddress.getText().toString().trim()));
            dialog.dismiss();
        });
        btnDelete.setOnClickListener(v -> {
            // onDelete carries no setting; the caller must remember which branch it opened the
            // dialog for.
            listener.onDelete();
            dialog.dismiss();
        });
        dialog.show();
    }
}
