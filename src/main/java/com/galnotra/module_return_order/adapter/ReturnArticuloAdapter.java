/*
 * Holds the return order's lines in one list that the screen both shows and edits. Adding merges
 * into an existing line with the same value, removing drops a line by its position, and typing in
 * a row's amount field writes straight back into its item. Each of these paths ends in
 * totalChanged, which recomputes total and quantity over the whole list and passes them to the
 * listener. getReturnArticulos converts the list into the request lines used for submitting and
 * printing.
 */
package com.galnotra.module_return_order.adapter;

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

import com.galnotra.common.SettingsManager;
import com.galnotra.module_return_order.R;
import com.galnotra.module_return_order.model.ReturnArticuloItem;
import com.galnotra.module_return_order.model.ReturnedArticulo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the return order: name, article id, amount (editable), cost price (when the setting shows it)
 * and stock. Scanning an article already listed adds its amount to that line. Every change reports the total
 * (sum of amount x price) and the quantity (sum of amounts).
 */
public class ReturnArticuloAdapter extends RecyclerView.Adapter<ReturnArticuloAdapter.ViewHolder> {

    public interface OnTotalChangedListener {
        void onTotalChanged(double total, int quantity);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnDataChangedListener {
        void onDataChanged(int position);
    }

    private final Context context;
    /**
     * Read once, when the adapter is made; a later change of the setting shows only in an adapter
     * created after it.
     */
    private final boolean showPrecio = SettingsManager.getSwitchJhj();
    /**
     * Replaced by a copy in updateItems, so later changes to the list passed in do not reach the
     * adapter.
     */
    private List<ReturnArticuloItem> items = new ArrayList<>();
    private OnTotalChangedListener onTotalChangedListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnDataChangedListener onDataChangedListener;

    public ReturnArticuloAdapter(Context context) {
        this.context = context;
    }

    public void setOnTotalChangedListener(OnTotalChangedListener listener) {
        this.onTotalChangedListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy; changing it directly skips the notify calls and
     * the total update.
     */
    public List<ReturnArticuloItem> getItems() {
        return items;
    }

    public void updateItems(List<ReturnArticuloItem> newItems) {
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
        totalChanged();
    }

    /** The position of the line of the same article (its id; a typed item's code), -1 if none. */
    public int findItem(ReturnArticuloItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue().equals(item.getValue())) {
                return i;
            }
        }
        return -1;
    }

    public void addItem(ReturnArticuloItem item) {
        // A scan of an article already listed adds to that line instead of making a new one: a
        // line at -2 plus a scanned item of -1 becomes -3.
        int position = findItem(item);
        if (position == -1) {
            items.add(item);
            // New lines always go at the end, so the position reported to the listener is the last
            // index.
            position = items.size() - 1;
            notifyItemInserted(position);
        } else {
            items.get(position).setAmount(items.get(position).getAmount() + item.getAmount());
            notifyItemChanged(position);
        }
        totalChanged();
        // The listener hears the position of the line just added or changed, after the new total
        // has already been reported.
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(position);
        }
    }

    public void removeItem(int position) {
        // position must be a valid index; List.remove throws an IndexOutOfBoundsException
        // otherwise.
        items.remove(position);
        notifyItemRemoved(position);
        totalChanged();
    }

    /** The lines as the server takes them: the cost price as price, the amount as quantity. */
    public List<ReturnedArticulo> getReturnArticulos() {
        List<ReturnedArticulo> list = new ArrayList<>();
        for (ReturnArticuloItem item : items) {
            ReturnedArticulo articulo = new ReturnedArticulo();
            articulo.setNombreES(item.getNombre());
            articulo.setArticuloID(item.getValue());
            // Both precio and precioCoste take the item's one price.
            articulo.setPrecio(item.getPrecio());
            articulo.setPrecioCoste(item.getPrecio());
            // The int amount becomes an exact BigDecimal with scale 0, e.g. -3 stays -3.
            articulo.setCantidad(new BigDecimal(item.getAmount()));
            articulo.setComentario("");
            list.add(articulo);
        }
        return list;
    }

    private void totalChanged() {
        double total = 0;
        int quantity = 0;
        for (ReturnArticuloItem item : items) {
            // Scanned amounts are negative, so the sums are too: lines (-2 at 1.50) and (-1 at
            // 4.00) give a total of -7.00 and a quantity of -3.
            total += item.getAmount() * item.getPrecio();
            quantity += item.getAmount();
        }
        if (onTotalChangedListener != null) {
            onTotalChangedListener.onTotalChanged(total, quantity);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_return_articulo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReturnArticuloItem item = items.get(position);
        holder.tvNombre.setText(item.getNombre());
        holder.tvValue.setText(item.getValue());
        // String.format without a locale uses the device's default, so the decimal separator may
        // be a comma.
        holder.tvPrecio.setText(String.format("%.2f", item.getPrecio()));
        holder.tvPrecio.setVisibility(showPrecio ? View.VISIBLE : View.GONE);
        // Typed items carry no stock, so they show "-" instead of a number.
        holder.tvStock.setText(item.isManualInput() ? "-" : String.valueOf(item.getStock()));
        // The watcher is detached while setText fills the field, so filling a row during binding
        // does not count as an edit that rewrites an amount and recomputes the total.
        holder.etAmount.removeTextChangedListener(holder.watcher);
        holder.etAmount.setText(String.valueOf(item.getAmount()));
        holder.etAmount.addTextChangedListener(holder.watcher);
        // The listener is set again on every bind and reads the holder's position at click time,
        // so it stays right after lines are inserted or removed above it.
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNombre;
        final TextView tvValue;
        final TextView tvPrecio;
        final TextView tvStock;
        final EditText etAmount;
        /** A typed amount (a blank or a lone "-" counts as 0) goes into the line and the total. */
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Integer.parseInt accepts a leading minus, so "-5" stores -5. The value goes into
                // whatever item is at the holder's current position.
                items.get(getAdapterPosition()).setAmount(text.isEmpty() || text.equals("-") ? 0 : Integer.parseInt(text));
                totalChanged();
            }
        };

        ViewHolder(View view) {
            super(view);
            tvNombre = view.findViewById(R.id.tv_nombre);
            tvValue = view.findViewById(R.id.tv_value);
            tvPrecio = view.findViewById(R.id.tv_precio);
            tvStock = view.findViewById(R.id.tv_stock);
            etAmount = view.findViewById(R.id.et_amount);
        }
    }
}
