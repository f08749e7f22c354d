/*
 * Binds PaymentRecord objects to rows of item_payment_record. ViewHolder finds the two text views
 * once, and onBindViewHolder fills them from the record at the given position and wires the row's
 * click to the listener.
 */
package com.galnotra.module_offline_pos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_offline_pos.R;
import com.galnotra.module_offline_pos.data.model.PaymentRecord;

import java.util.List;
import java.util.Locale;

/**
 * The payments taken at checkout, one row each (type and amount); tapping a row hands it to the listener to
 * delete it. It shows the caller's list: the caller changes it and calls notifyDataSetChanged.
 */
public class PaymentRecordAdapter extends RecyclerView.Adapter<PaymentRecordAdapter.ViewHolder> {

    public interface OnDeleteClickListener {
        void onDeleteClick(PaymentRecord record);
    }

    private final List<PaymentRecord> records;
    private final OnDeleteClickListener listener;

    public PaymentRecordAdapter(List<PaymentRecord> records, OnDeleteClickListener listener) {
        this.records = records;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView adds rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentRecord record = records.get(position);
        holder.tvPaymentType.setText(record.getPaymentType());
        // Locale.US keeps a dot as the decimal separator on any device, so an amount of 12.5 shows
        // as 12.50.
        holder.tvAmount.setText(String.format(Locale.US, "%.2f", record.getAmount()));
        // A new click listener is set on each bind and captures the record, not the position, so a
        // recycled row reports the record it shows now.
        holder.itemView.setOnClickListener(v -> listener.onDeleteClick(record));
    }

    @Override
    public int getItemCount() {
        // Reads the list's size on each call, so the count follows the caller's changes once the
        // adapter is notified.
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPaymentType, tvAmount;

        ViewHolder(View view) {
            super(view);
            tvPaymentType = view.findViewById(R.id.tvPaymentType);
            tvAmount = view.findViewById(R.id.tvAmount);
        }
    }
}
