/*
 * Binds each BranchSetting to a row showing its name and server address. The library's
 * drag-and-swipe helper calls dataMove and dataRemoveAt, which change the adapter's own item list,
 * so after a drag or swipe that list already holds the new order.
 */
package com.galnotra.module_branch_stock.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.dragswipe.listener.DragAndSwipeDataCallback;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.galnotra.module_branch_stock.R;
import com.galnotra.module_branch_stock.model.BranchSetting;

/**
 * The rows of the branch list (name and server address); a drag moves the item in the list itself.
 */
public class BranchSettingAdapter extends BaseQuickAdapter<BranchSetting, QuickViewHolder> implements DragAndSwipeDataCallback {

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        return new QuickViewHolder(R.layout.item_branch_settings, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, BranchSetting item) {
        holder.setText(R.id.branchNameTextView, item.getBranchName())
                .setText(R.id.serverAddressTextView, item.getServerAddress());
    }

    @Override
    public void dataMove(int fromPosition, int toPosition) {
        // Only the adapter's list and the view change here; the database is not touched.
        move(fromPosition, toPosition);
    }

    @Override
    public void dataRemoveAt(int position) {
        // A swipe removes the row from the adapter's list in the same way.
        removeAt(position);
    }
}
