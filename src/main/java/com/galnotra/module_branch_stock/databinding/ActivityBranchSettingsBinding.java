/*
 * Inflates activity_branch_settings and holds its root FrameLayout, the branch RecyclerView, the
 * back button and the add-branch button, each found once by id in bind so callers use fields
 * instead of lookups. Both inflate overloads end in bind.
 */
package com.galnotra.module_branch_stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_branch_stock.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of layout activity_branch_settings (written by hand in the generated form). */
public final class ActivityBranchSettingsBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final RecyclerView branchRecyclerView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final FloatingActionButton fabAddBranch;

    private ActivityBranchSettingsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView branchRecyclerView,
                                          @NonNull ImageView btnBack, @NonNull FloatingActionButton fabAddBranch) {
        this.rootView = rootView;
        this.branchRecyclerView = branchRecyclerView;
        this.btnBack = btnBack;
        this.fabAddBranch = fabAddBranch;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBranchSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so this form suits setContentView with getRoot.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBranchSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies the root's layout parameters but is not attached here; when
        // attachToParent is true the root is added afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_branch_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBranchSettingsBinding bind(@NonNull View rootView) {
        // The root must be a FrameLayout or the cast throws ClassCastException.
        return new ActivityBranchSettingsBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.branchRecyclerView),
                rootView.findViewById(R.id.btn_back),
                rootView.findViewById(R.id.fabAddBranch));
    }
}
