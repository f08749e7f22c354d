/*
 * Shows clients in a bottom-sheet list, one name per row; tapping a row passes that client to the
 * listener and closes the sheet. The constructor does all the work: it sets the layout, builds the
 * adapter, wires the click and fills the list, so the sheet is ready as soon as it is shown.
 */
package com.galnotra.common.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.galnotra.common.R;
import com.galnotra.common.model.Client;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * Picks a client from a list; a tap hands it on and closes.
 */
public class ClientSelectBottomSheet extends BottomSheetDialog {

    public interface OnClientSelectedListener {
        void onClientSelected(Client client);
    }

    public ClientSelectBottomSheet(Context context, List<Client> clients, OnClientSelectedListener listener) {
        super(context);
        // The layout must be set before findViewById below, which otherwise finds no RecyclerView.
        setContentView(R.layout.bottomsheet_client_select);
        BaseQuickAdapter<Client, QuickViewHolder> adapter = new BaseQuickAdapter<Client, QuickViewHolder>() {
            @NonNull
            @Override
            protected QuickViewHolder onCreateViewHolder(@NonNull Context c, @NonNull ViewGroup parent, int viewType) {
                return new QuickViewHolder(R.layout.item_client, parent);
            }

            @Override
            protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, Client item) {
                holder.setText(R.id.tv_client_name, item.getNombreES());
            }
        };
        // The client comes from the adapter's list at the tapped position; the listener is called
        // first, then the sheet closes.
        adapter.setOnItemClickListener((a, view, position) -> {
            listener.onClientSelected(a.getItem(position));
            dismiss();
        });
        RecyclerView recycler = findViewById(R.id.recycler_client);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        adapter.submitList(clients);
    }
}
