/*
 * Lists branch settings loaded from the database, lets the user add, edit or delete them through a
 * dialog, and lets the user reorder them by dragging. The activity's list is handed to the
 * adapter, and dialog results edit that list and resubmit it. Leaving by the back button or the
 * system back key saves the adapter's current items. It then returns RESULT_OK with a needRefresh
 * extra, true when names, server addresses or order differ from a snapshot taken at start.
 */
package com.galnotra.module_branch_stock.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.dragswipe.QuickDragAndSwipe;
import com.chad.library.adapter4.dragswipe.listener.OnItemDragListener;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.galnotra.common.R;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.module_branch_stock.adapter.BranchSettingAdapter;
import com.galnotra.module_branch_stock.database.BranchSettingDBHelper;
import com.galnotra.module_branch_stock.databinding.ActivityBranchSettingsBinding;
import com.galnotra.module_branch_stock.model.BranchSetting;
import com.galnotra.module_branch_stock.util.BranchDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class BranchSettingsActivity extends AppCompatActivity {
    private ActivityBranchSettingsBinding binding;
    private BranchSettingDBHelper dbHelper;
    private BranchSettingAdapter branchSettingAdapter;
    private List<BranchSetting> branchSettingsList;
    /**
     * A copy of the loaded list made once in onCreate; it shares the element objects, so an edit
     * that replaces an element, as onSave does, leaves the snapshot's entry unchanged.
     */
    private List<BranchSetting> originalBanchSettingsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBranchSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);

        dbHelper = new BranchSettingDBHelper(this);

        // 加载数据
        branchSettingsList = dbHelper.getAllBranchSettings();
        // The snapshot is taken before the list is handed to the adapter or edited, so it reflects
        // the database state.
        originalBanchSettingsList.addAll(branchSettingsList);
        branchSettingAdapter = new BranchSettingAdapter();
        binding.branchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.branchRecyclerView.setAdapter(branchSettingAdapter);

        // 提交列表
        branchSettingAdapter.submitList(branchSettingsList);

        // 设置点击事件
        branchSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<BranchSetting>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<BranchSetting, ?> adapter, @NonNull View view, int position) {
                // The clicked position indexes the activity's own list, so it relies on that list
                // matching the adapter's order.
                BranchSetting branchSetting = branchSettingsList.get(position);
                showEditDialog(branchSetting);
            }
        });

        // 添加按钮点击事件
        binding.fabAddBranch.setOnClickListener(v -> {
            // A null setting makes the dialog create a new entry, which onSave appends.
            showEditDialog(null);
        });

        QuickDragAndSwipe quickDragAndSwipe = new QuickDragAndSwipe();
        // Drag is vertical only; swipe flags are set but swiping is disabled and has no listener,
        // so rows can only be reordered. Passing the adapter as data callback lets drags move its
        // items.
        quickDragAndSwipe.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        quickDragAndSwipe.setSwipeMoveFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        quickDragAndSwipe.setItemViewSwipeEnabled(false);
        quickDragAndSwipe.attachToRecyclerView(binding.branchRecyclerView)
                .setDataCallback(branchSettingAdapter)
                .setItemDragListener(dragListener)
                .setItemSwipeListener(null);

        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BranchSetting> currentList = branchSettingAdapter.getItems();
                // Saving happens on every exit, changed or not; the comparison runs afterwards
                // against the start snapshot.
                dbHelper.saveBranchSettings(currentList);
                boolean listChanged = isListChanged(originalBanchSettingsList, currentList);
                setResult(RESULT_OK, new Intent().putExtra("needRefresh", listChanged));
                finish();

            }
        });
    }

    /**
     * Drag start fades the row from white to light grey over 300 ms and drag end fades it back;
     * holders of other types get no animation.
     */
    OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            if (viewHolder instanceof QuickViewHolder) {
                int startColor = android.graphics.Color.WHITE; // 拖动前：白色
                int endColor = android.graphics.Color.rgb(0xF5, 0xF5, 0xF5); // 拖动后：浅灰色
                // 计算渐变效果
                ValueAnimator colorAnimation = ValueAnimator.ofArgb(startColor, endColor);
                colorAnimation.addUpdateListener(animator -> {
                    int animatedValue = (int) animator.getAnimatedValue();
                    viewHolder.itemView.setBackgroundColor(animatedValue);
                });
                colorAnimation.setDuration(300);
                colorAnimation.start();

            }

        }

        // Left empty because item moves are applied through the adapter set as data callback.
        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof QuickViewHolder) {
                int endColor = android.graphics.Color.WHITE; // 白色
                int startColor = android.graphics.Color.rgb(0xF5, 0xF5, 0xF5); // 浅灰色
                // 计算渐变效果
                ValueAnimator colorAnimation = ValueAnimator.ofArgb(startColor, endColor);
                colorAnimation.addUpdateListener(animator -> {
                    int animatedValue = (int) animator.getAnimatedValue();
                    holder.itemView.setBackgroundColor(animatedValue);
                });
                colorAnimation.setDuration(300);
                colorAnimation.start();
            }
        }
    };

    //点击返回按钮事件监听事件
    @Override
    public void onBackPressed() {
        List<BranchSetting> currentList = branchSettingAdapter.getItems();
        dbHelper.saveBranchSettings(currentList);
        boolean listChanged = isListChanged(originalBanchSettingsList, currentList);
        // setResult comes before finish so the caller receives the extra.
        setResult(RESULT_OK, new Intent().putExtra("needRefresh", listChanged));
        finish();
        super.onBackPressed();
    }

    /**
     * branchSetting is null for a new entry and the edited original otherwise; the listener closes
     * over it to decide between append, replace and delete.
     */
    private void showEditDialog(BranchSetting branchSetting) {
        BranchDialogUtil.showBranchDialog(this, branchSetting, new BranchDialogUtil.OnDialogResultListener() {
            @Override
            public void onSave(BranchSetting updatedSetting) {
                if (branchSetting == null) {
                    branchSettingsList.add(updatedSetting);
                } else {
                    // indexOf finds the original by BranchSetting.equals; it must still be in the
                    // list, since set with -1 throws.
                    int index = branchSettingsList.indexOf(branchSetting);
                    branchSettingsList.set(index, updatedSetting);
                }
                // The same list instance is resubmitted after each change.
                branchSettingAdapter.submitList(branchSettingsList);
            }

            @Override
            public void onDelete() {
                // Delete only acts on an existing entry; remove also goes by equals and drops the
                // first match.
                if (branchSetting != null) {
                    branchSettingsList.remove(branchSetting);
                    branchSettingAdapter.submitList(branchSettingsList);
                    Toast.makeText(BranchSettingsActivity.this, "已删除分店: " + branchSetting.getBranchName(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 比较列表是否发生变化（比较内容，包括顺序）
     */
    private boolean isListChanged(List<BranchSetting> originalList, List<BranchSetting> currentList) {
        // 首先比较列表大小
        if (originalList.size() != currentList.size()) {
            // A size difference means an entry was added or deleted.
            return true;
        }

        // 逐个比较元素（包括顺序）
        for (int i = 0; i < originalList.size(); i++) {
            // Entries are compared by index on branch name and server address only, so [A, B]
            // against [B, A] counts as changed, while any other field is not compared.
            BranchSetting original = originalList.get(i);
            BranchSetting current = currentList.get(i);

            // 比较两个对象是否相同（既比较内容也比较顺序）
            if (!original.getBranchName().equals(current.getBranchName()) || !original.getServerAddress().equals(current.getServerAddress())) {
                return true;
            }
        }

        // 列表大小相同且所有元素内容都相同
        return false;
    }

}
