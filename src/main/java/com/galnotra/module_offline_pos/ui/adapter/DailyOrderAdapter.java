/*
 * Shows order tickets in a RecyclerView, one row per ticket with its document number, euro total
 * and timestamp. setOrderList swaps in a whole new list and redraws every row, and each bind reads
 * the ticket at the bound position from that list.
 */
package com.galnotra.module_offline_pos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_offline_pos.R;
import com.galnotra.module_offline_pos.data.model.OrderDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyOrderAdapter extends RecyclerView.Adapter<DailyOrderAdapter.OrderViewHolder> {
    private List<OrderDetails.Ticket> orderList = new ArrayList<>();
    /**
     * Built once and reused for every bound row; the pattern gives year-month-day and 24-hour time
     * to the second.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public void setOrderList(List<OrderDetails.Ticket> orderList) {
        // The caller's list is kept by reference, not copied, so later edits to it show only after
        // another notify call.
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        OrderDetails.Ticket order = orderList.get(position);
        holder.tvDocumentoNo.setText(order.getDocumentoNo());
        // A total of 12.5 gives "€ 12.50"; a default locale with a comma decimal separator gives
        // "€ 12,50".
        holder.tvOrderTotal.setText(String.format(Locale.getDefault(), "\u20ac %.2f", order.getTotal()));
        holder.tvOrderDate.setText(dateFormat.format(new Date(order.getFecha())));
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvDocumentoNo;
        TextView tvOrderTotal;
        TextView tvOrderDate;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDocumentoNo = itemView.findViewById(R.id.tvDocumentoNo);
            tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
        }
    }
}
