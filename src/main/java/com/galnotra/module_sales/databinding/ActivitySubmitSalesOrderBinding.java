/*
 * Binds the sales entry layout the same way as the other two bindings, and also holds find, the
 * package-private lookup they import statically, so all three fail the same way on a missing id.
 */
package com.galnotra.module_sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_sales.R;

/** Written the way a generated ViewBinding class is, for layout activity_submit_sales_order. */
public final class ActivitySubmitSalesOrderBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText etKey;
    @NonNull
    public final ImageView ivQuery;
    @NonNull
    public final TextView tvNoCode;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvSelectClient;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvTotal;
    @NonNull
    public final Button btSuspendedTicket;
    @NonNull
    public final Button btCheckout;
    @NonNull
    public final FrameLayout frameVerifactuHistoryContainer;
    @NonNull
    public final ImageView btnVerifactuHistory;
    @NonNull
    public final ImageView btnSalesSettings;

    /**
     * Lookups run in field order; the first missing id throws and no binding is returned.
     */
    private ActivitySubmitSalesOrderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        etKey = find(rootView, R.id.et_key);
        ivQuery = find(rootView, R.id.iv_query);
        tvNoCode = find(rootView, R.id.tv_no_code);
        tvName = find(rootView, R.id.tv_name);
        tvSelectClient = find(rootView, R.id.tv_select_client);
        recyclerView = find(rootView, R.id.recyclerView);
        tvTotal = find(rootView, R.id.tv_total);
        btSuspendedTicket = find(rootView, R.id.bt_suspended_ticket);
        btCheckout = find(rootView, R.id.bt_checkout);
        frameVerifactuHistoryContainer = find(rootView, R.id.frame_verifactu_history_container);
        btnVerifactuHistory = find(rootView, R.id.btn_verifactu_history);
        btnSalesSettings = find(rootView, R.id.btn_sales_settings);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySubmitSalesOrderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * As in the other bindings, inflates detached and attaches afterwards, so a true
     * attachToParent needs a non-null parent.
     */
    @NonNull
    public static ActivitySubmitSalesOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_submit_sales_order, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySubmitSalesOrderBinding bind(@NonNull View rootView) {
        return new ActivitySubmitSalesOrderBinding((LinearLayout) rootView);
    }

    /**
     * T is inferred from the field being assigned, so nothing checks the view's class here and a
     * view of another class fails with ClassCastException at that assignment, not in this method.
     */
    static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName gives the id in package:type/entry form, which points to the view
            // missing from the layout; an id absent from the resources makes it throw
            // NotFoundException instead.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
