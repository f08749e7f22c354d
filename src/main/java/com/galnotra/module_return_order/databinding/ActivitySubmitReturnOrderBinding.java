/*
 * Gives the submit-return-order screen typed access to its views. Each view is looked up once by
 * id in the constructor and kept in a public final field. The inflate methods build the layout and
 * attach it only when asked, then hand the root to bind, which wraps it. bind expects the layout's
 * root to be a LinearLayout.
 */
package com.galnotra.module_return_order.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_return_order.R;

/** View binding of layout activity_submit_return_order (written by hand in the generated form). */
public final class ActivitySubmitReturnOrderBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btPrint;
    @NonNull
    public final Button btSubmit;
    @NonNull
    public final EditText etKey;
    @NonNull
    public final ImageView ivQuery;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvNoCode;
    @NonNull
    public final TextView tvPrecioHeader;
    @NonNull
    public final TextView tvSelectSupplier;
    @NonNull
    public final TextView tvTotal;

    private ActivitySubmitReturnOrderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        btPrint = rootView.findViewById(R.id.bt_print);
        btSubmit = rootView.findViewById(R.id.bt_submit);
        etKey = rootView.findViewById(R.id.et_key);
        ivQuery = rootView.findViewById(R.id.iv_query);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvName = rootView.findViewById(R.id.tv_name);
        tvNoCode = rootView.findViewById(R.id.tv_no_code);
        tvPrecioHeader = rootView.findViewById(R.id.tv_precio_header);
        tvSelectSupplier = rootView.findViewById(R.id.tv_select_supplier);
        tvTotal = rootView.findViewById(R.id.tv_total);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySubmitReturnOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes from the XML cannot be turned into
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySubmitReturnOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false even when attaching is asked for, then added with
        // addView below. Parent is still passed so that the root gets layout params built for it.
        View root = inflater.inflate(R.layout.activity_submit_return_order, parent, false);
        // Asking to attach requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySubmitReturnOrderBinding bind(@NonNull View rootView) {
        // rootView must be the layout's LinearLayout root; any other view fails the cast with a
        // ClassCastException.
        return new ActivitySubmitReturnOrderBinding((LinearLayout) rootView);
    }
}
