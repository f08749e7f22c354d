/*
 * Inflates the checkout layout and looks up every view it uses once, in the private constructor,
 * keeping them as final fields so the activity reads them with no further lookups. All three entry
 * points end in bind, and each lookup goes through the shared find, so a layout missing any of
 * these ids fails at bind with an exception naming the id rather than later with a null field.
 */
package com.galnotra.module_sales.databinding;

import static com.galnotra.module_sales.databinding.ActivitySubmitSalesOrderBinding.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_sales.R;

/** Written the way a generated ViewBinding class is, for layout activity_checkout. */
public final class ActivityCheckoutBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvReceivableInput;
    @NonNull
    public final TextView tvPayInput;
    @NonNull
    public final TextView tvChangeInput;
    @NonNull
    public final TextView tvPay;
    @NonNull
    public final TextView tvCashAmount;
    @NonNull
    public final TextView tvCardAmount;
    @NonNull
    public final TextView tvVoucherAmount;
    @NonNull
    public final RecyclerView rvPaymentRecords;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final Button btnCash;
    @NonNull
    public final Button btnCard;
    @NonNull
    public final Button btnVoucher;
    @NonNull
    public final Button btn0;
    @NonNull
    public final Button btn1;
    @NonNull
    public final Button btn2;
    @NonNull
    public final Button btn3;
    @NonNull
    public final Button btn4;
    @NonNull
    public final Button btn5;
    @NonNull
    public final Button btn6;
    @NonNull
    public final Button btn7;
    @NonNull
    public final Button btn8;
    @NonNull
    public final Button btn9;
    @NonNull
    public final Button btn10;
    @NonNull
    public final Button btn20;
    @NonNull
    public final Button btn50;
    @NonNull
    public final Button btn100;
    @NonNull
    public final Button btnDot;
    @NonNull
    public final Button btnDelete;
    @NonNull
    public final Button btnSky;
    @NonNull
    public final Button btnConfirm;

    /**
     * Field names are the camel-case form of the ids, so ids written with underscores such as
     * tv_cash_amount and btn_back still map to tvCashAmount and btnBack.
     */
    private ActivityCheckoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvReceivableInput = find(rootView, R.id.tvReceivableInput);
        tvPayInput = find(rootView, R.id.tvPayInput);
        tvChangeInput = find(rootView, R.id.tvChangeInput);
        tvPay = find(rootView, R.id.tvPay);
        tvCashAmount = find(rootView, R.id.tv_cash_amount);
        tvCardAmount = find(rootView, R.id.tv_card_amount);
        tvVoucherAmount = find(rootView, R.id.tv_voucher_amount);
        rvPaymentRecords = find(rootView, R.id.rvPaymentRecords);
        btnBack = find(rootView, R.id.btn_back);
        btnCash = find(rootView, R.id.btnCash);
        btnCard = find(rootView, R.id.btnCard);
        btnVoucher = find(rootView, R.id.btnVoucher);
        btn0 = find(rootView, R.id.btn0);
        btn1 = find(rootView, R.id.btn1);
        btn2 = find(rootView, R.id.btn2);
        btn3 = find(rootView, R.id.btn3);
        btn4 = find(rootView, R.id.btn4);
        btn5 = find(rootView, R.id.btn5);
        btn6 = find(rootView, R.id.btn6);
        btn7 = find(rootView, R.id.btn7);
        btn8 = find(rootView, R.id.btn8);
        btn9 = find(rootView, R.id.btn9);
        btn10 = find(rootView, R.id.btn10);
        btn20 = find(rootView, R.id.btn20);
        btn50 = find(rootView, R.id.btn50);
        btn100 = find(rootView, R.id.btn100);
        btnDot = find(rootView, R.id.btnDot);
        btnDelete = find(rootView, R.id.btnDelete);
        btnSky = find(rootView, R.id.btnSky);
        btnConfirm = find(rootView, R.id.btnConfirm);
    }

    /**
     * The LinearLayout that was inflated or bound; every field is a view inside it.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is not attached and its layout attributes have no
     * parent to resolve against.
     */
    @NonNull
    public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates detached and adds the root afterwards, so the parent's layout params apply
     * while the binding still wraps the inflated view; parent must be non-null when attachToParent
     * is true.
     */
    @NonNull
    public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_checkout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be the layout's LinearLayout; any other view fails the cast with
     * ClassCastException before a lookup runs.
     */
    @NonNull
    public static ActivityCheckoutBinding bind(@NonNull View rootView) {
        return new ActivityCheckoutBinding((LinearLayout) rootView);
    }
}
