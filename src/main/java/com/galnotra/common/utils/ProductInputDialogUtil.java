package com.galnotra.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.common.R;

/**
 * The dialog in which the till takes an article by hand: code, name, unit price and quantity.
 */
public class ProductInputDialogUtil {

    public interface ProductInputCallback {
        void onProductInput(String articleId, String name, double price, int amount);
    }

    /** An article without code ("无码商品"): everything typed in, the quantity starting at defaultAmount. */
    public static void showNoCodeProductInputDialog(Context context, int defaultAmount, ProductInputCallback callback) {
        showProductInputDialog(context, "无码商品", "", "", 0, defaultAmount, true, callback);
    }

    /**
     * An article with the values given; code and name can be changed only when editableInfo is true, price and
     * quantity always. Confirm hands on the values when no field is blank.
     */
    public static void showProductInputDialog(Context context, String title, String articleId, String name, double price,
                                              int amount, boolean editableInfo, ProductInputCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_input, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        EditText etCode = view.findViewById(R.id.et_code);
        EditText etName = view.findViewById(R.id.et_name);
        EditText etPrice = view.findViewById(R.id.et_price);
        EditText etAmount = view.findViewById(R.id.et_amount);
        etCode.setText(articleId);
        etName.setText(name);
        etPrice.setText(price == 0 ? "" : String.valueOf(price));
        etAmount.setText(String.valueOf(amount));
        etCode.setEnabled(editableInfo);
        etName.setEnabled(editableInfo);
        (editableInfo ? etCode : etPrice).requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            for (EditText field : new EditText[]{etCode, etName, etPrice, etAmount}) {
                if (field.getText().toString().trim().isEmpty()) {
                    field.setError("此项不能为空");
                    return;
                }
            }
            try {
                double p = Double.parseDouble(etPrice.getText().toString());
                int a = Integer.parseInt(etAmount.getText().toString());
                dialog.dismiss();
                callback.onProductInput(etCode.getText().toString().trim(), etName.getText().toString().trim(), p, a);
            } catch (NumberFormatException e) {
                etPrice.setError("请输入数字");
            }
        });
        dialog.show();
    }
}
