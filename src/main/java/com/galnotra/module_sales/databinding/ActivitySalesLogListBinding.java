/*
 * Binds the sales log screen's list, tvEmptyView and back button, each found once through
 * ActivitySubmitSalesOrderBinding.find, which throws if an id is missing.
 */
package com.galnotra.module_sales.databinding;

import static com.galnotra.module_sales.databinding.ActivitySubmitSalesOrderBinding.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_sales.R;

/** Written the way a generated ViewBinding class is, for layout activity_sales_log_list. */
public final class ActivitySalesLogListBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView recyclerViewSalesLogs;
    @NonNull
    public final TextView tvEmptyView;
    @NonNull
    public final ImageView btnBack;

    /**
     * btnBack uses the same btn_back id as the checkout layout; each layout resolves it inside its
     * own root.
     */
    private ActivitySalesLogListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        recyclerViewSalesLogs = find(rootView, R.id.recyclerViewSalesLogs);
        tvEmptyView = find(rootView, R.id.tvEmptyView);
        btnBack = find(rootView, R.id.btn_back);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySalesLogListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySalesLogListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_sales_log_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Casts the root to LinearLayout, so a layout with another root type fails here with
     * ClassCastException.
     */
    @NonNull
    public static ActivitySalesLogListBinding bind(@NonNull View rootView) {
        return new ActivitySalesLogListBinding((LinearLayout) rootView);
    }
}
