/*
 * Wraps the activity_articulo_offline view tree. A factory either inflates the layout or takes an
 * existing root, and the private constructor then looks up each child view once into a final
 * field, so callers reach views by field instead of by id. The static find helper is shared with
 * ActivityOfflineCheckoutBinding and turns a missing view into an immediate failure.
 */
package com.galnotra.module_offline_pos.databinding;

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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_offline_pos.R;

/** Written the way a generated ViewBinding class is, for layout activity_articulo_offline. */
public final class ActivityArticuloOfflineBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final EditText etKey;
    @NonNull
    public final ImageView ivQuery;
    @NonNull
    public final TextView tvNoCode;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvTotal;
    @NonNull
    public final Button btSuspendedTicket;
    @NonNull
    public final Button btCheckout;

    /**
     * Lookups run in field order, and the first id absent from the tree throws, so a binding is
     * never made with a null field.
     */
    private ActivityArticuloOfflineBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = find(rootView, R.id.toolbar);
        etKey = find(rootView, R.id.et_key);
        ivQuery = find(rootView, R.id.iv_query);
        tvNoCode = find(rootView, R.id.tv_no_code);
        tvName = find(rootView, R.id.tv_name);
        recyclerView = find(rootView, R.id.recyclerView);
        tvTotal = find(rootView, R.id.tv_total);
        btSuspendedTicket = find(rootView, R.id.bt_suspended_ticket);
        btCheckout = find(rootView, R.id.bt_checkout);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityArticuloOfflineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArticuloOfflineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // The layout is inflated with false even when attaching, because inflating with true
        // returns the parent rather than the layout's root, and bind needs the root. The parent
        // still supplies the layout params. Passing attachToParent true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_articulo_offline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityArticuloOfflineBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        return new ActivityArticuloOfflineBinding((LinearLayout) rootView);
    }

    static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // The message carries the id's full resource name, giving its package, type and entry,
            // so it points at the view the layout lacks.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
