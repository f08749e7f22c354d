package com.galnotra.module_offline_pos.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_offline_pos.R;
import com.galnotra.module_offline_pos.data.model.OrderDetailsConverter;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest.SalesOrderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cart: one row per line with its code, name, unit price and quantity (both editable), discount and line
 * total. A scanned article already in the cart at the same price adds to that line; a no-code article always
 * gets a line of its own. Each change of the lines reports the cart total and the number of lines.
 */
public class SalesOrderItemAdapter extends RecyclerView.Adapter<SalesOrderItemAdapter.ViewHolder> {

    public interface OnTotalChangedListener {
        void onTotalChanged(double totalPrice, int itemCount);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /** The row that was added or grew, to scroll to it. */
    public interface OnDataChangedListener {
        void onDataChanged(int position);
    }

    private final Context context;
    private final List<SalesOrderItem> items = new ArrayList<>();
    private OnTotalChangedListener onTotalChangedListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnDataChangedListener onDataChangedListener;

    public SalesOrderItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnTotalChangedListener(OnTotalChangedListener listener) {
        onTotalChangedListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    /** The cart's lines themselves (not a copy). */
    public List<SalesOrderItem> getItems() {
        return items;
    }

    /** Replaces the lines with a copy of the given ones. */
    public void updateItems(List<SalesOrderItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        totalChanged();
    }

    /** Adds a line, or with {@code newLine} false adds the quantity to the line of the same article and price. */
    public void addItem(SalesOrderItem item, boolean newLine) {
        int position = -1;
        for (int i = 0; !newLine && i < items.size(); i++) {
            SalesOrderItem line = items.get(i);
            if (line.getArticleId().equals(item.getArticleId()) && line.getPrice() == item.getPrice()) {
                position = i;
            }
        }
        if (position >= 0) {
            items.get(position).setAmount(items.get(position).getAmount() + item.getAmount());
            notifyItemChanged(position);
        } else {
            items.add(item);
            position = items.size() - 1;
            notifyItemInserted(position);
        }
        totalChanged();
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(position);
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
        totalChanged();
    }

    /** The sum of the line totals after their discounts. */
    public double getTotalPrice() {
        double total = 0;
        for (SalesOrderItem item : items) {
            total += item.getSubTotal();
        }
        return total;
    }

    private void totalChanged() {
        if (onTotalChangedListener != null) {
            onTotalChangedListener.onTotalChanged(getTotalPrice(), items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SalesOrderItem item = items.get(position);
        holder.binding = true;
        holder.tvCode.setText(item.getArticleId());
        holder.tvNombre.setText(item.getNameCN() == null || item.getNameCN().isEmpty()
                ? item.getNameES() : item.getNameES() + "\n" + item.getNameCN());
        holder.etPrecio.setText(String.format(Locale.US, "%.2f", item.getPrice()));
        holder.etAmount.setText(String.valueOf(item.getAmount()));
        holder.tvDiscount.setText(item.getDiscount() == 0 ? ""
                : String.format(Locale.US, "%.0f%%", OrderDetailsConverter.toPercent(item.getDiscount())));
        holder.showSubTotal(item);
        holder.binding = false;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCode, tvNombre, tvDiscount, tvSubTotal;
        final EditText etPrecio, etAmount;
        /** Set while the row is filled, so that filling the fields is not taken for an edit. */
        boolean binding;

        ViewHolder(View view) {
            super(view);
            tvCode = view.findViewById(R.id.tv_code);
            tvNombre = view.findViewById(R.id.tv_nombre);
            etPrecio = view.findViewById(R.id.et_precio);
            etAmount = view.findViewById(R.id.et_amount);
            tvDiscount = view.findViewById(R.id.tv_discount);
            tvSubTotal = view.findViewById(R.id.tv_sub_total);
            view.setOnLongClickListener(v -> {
                if (onItemLongClickListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemLongClickListener.onItemLongClick(getBindingAdapterPosition());
                }
                return true;
            });
            etPrecio.addTextChangedListener(new Edit() {
                @Override
                void onEdit(SalesOrderItem item, String text) {
                    item.setPrice(text.isEmpty() || text.equals(".") ? 0 : Double.parseDouble(text));
                }
            });
            etAmount.addTextChangedListener(new Edit() {
                @Override
                void onEdit(SalesOrderItem item, String text) {
                    item.setAmount(text.isEmpty() ? 0 : Integer.parseInt(text));
                }
            });
        }

        void showSubTotal(SalesOrderItem item) {
            tvSubTotal.setText(String.format(Locale.US, "%.2f", item.getSubTotal()));
        }

        /** A price or quantity typed into the row: the line, its total and the cart total follow it. */
        abstract class Edit implements TextWatcher {
            abstract void onEdit(SalesOrderItem item, String text);

            @Override
            public void afterTextChanged(Editable s) {
                int position = getBindingAdapterPosition();
                if (binding || position == RecyclerView.NO_POSITION) {
                    return;
                }
                SalesOrderItem item = items.get(position);
                onEdit(item, s.toString().trim());
                showSubTotal(item);
                totalChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        }
    }
}
