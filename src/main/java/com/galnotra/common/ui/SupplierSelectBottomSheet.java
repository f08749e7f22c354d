/*
 * Shows suppliers in a bottom-sheet list with a search field; each edit of the field refilters the
 * list, and tapping a row passes that supplier to the listener and closes the sheet. The full list
 * given to the constructor stays the source for every filter, while the adapter holds only the
 * rows now shown.
 */
package com.galnotra.common.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.galnotra.common.R;
import com.galnotra.common.model.Supplier;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a supplier from a list that the search field filters by name; a tap hands it on and closes.
 */
public class SupplierSelectBottomSheet extends BottomSheetDialog {

    public interface OnSupplierSelectedListener {
        void onSupplierSelected(Supplier supplier);
    }

    public SupplierSelectBottomSheet(Context context, List<Supplier> suppliers, OnSupplierSelectedListener listener) {
        super(context);
        setContentView(R.layout.bottomsheet_supplier_select);
        BaseQuickAdapter<Supplier, QuickViewHolder> adapter = new BaseQuickAdapter<Supplier, QuickViewHolder>() {
            @NonNull
            @Override
            protected QuickViewHolder onCreateViewHolder(@NonNull Context c, @NonNull ViewGroup parent, int viewType) {
                return new QuickViewHolder(R.layout.item_supplier, parent);
            }

            @Override
            protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, Supplier item) {
                holder.setText(R.id.tv_supplier_name, item.getNombreES());
            }
        };
        // getItem reads the filtered list the adapter now holds, so the position matches the row
        // that was tapped.
        adapter.setOnItemClickListener((a, view, position) -> {
            listener.onSupplierSelected(a.getItem(position));
            dismiss();
        });
        RecyclerView recycler = findViewById(R.id.recycler_supplier);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        // Before any typing, every supplier is shown.
        adapter.submitList(suppliers);
        EditText search = findViewById(R.id.et_search_supplier);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lower-cased, so " Ab " finds "Cabo"; an empty key matches every name
                // and brings back the whole list.
                String key = s.toString().trim().toLowerCase();
                List<Supplier> shown = new ArrayList<>();
                // Filtering runs over the original suppliers, not the shown rows, so deleting
                // characters widens the list again.
                for (Supplier supplier : suppliers) {
                    // String.valueOf keeps a null name from throwing; it is compared as the text
                    // "null".
                    if (String.valueOf(supplier.getNombreES()).toLowerCase().contains(key)) {
                        shown.add(supplier);
                    }
                }
                adapter.submitList(shown);
            }
        });
    }
}
