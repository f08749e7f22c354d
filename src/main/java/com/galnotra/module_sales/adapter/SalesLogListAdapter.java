/*
 * Keeps the log rows in the list handed to the constructor and binds each to one item_sales_log
 * row. The owner changes rows only through updateLogs, updateLogItem and removeLogItem, which edit
 * that list and then notify RecyclerView. No action is carried out here: each menu choice goes to
 * the listener with the row's log and its adapter position.
 */
package com.galnotra.module_sales.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.common.utils.DateUtils;
import com.galnotra.module_sales.ApiCallLog;
import com.galnotra.module_sales.R;

import java.util.List;

/**
 * The invoice log, one row per invoice: number, time, state (coloured), total, client, description, uuid and
 * the reason of a failure. The row's menu offers what its state allows: a failed upload is sent again, a
 * registered invoice is cancelled or given another client, and any row is deleted.
 */
public class SalesLogListAdapter extends RecyclerView.Adapter<SalesLogListAdapter.ViewHolder> {

    /**
     * Each callback gets the log bound to the row when the menu was opened and the row's position
     * at the moment of the click, which the owner can pass back to updateLogItem or removeLogItem.
     */
    public interface OnSalesLogActionsListener {
        void onRetryUpload(ApiCallLog log, int position);

        void onCancelInvoice(ApiCallLog log, int position);

        void onModifyClient(ApiCallLog log, int position);

        void onDeleteLog(ApiCallLog log, int position);
    }

    private final Context context;
    /**
     * The caller's own list, not a copy, so the three update methods change it in place for the
     * caller too.
     */
    private final List<ApiCallLog> logs;
    private final OnSalesLogActionsListener listener;

    public SalesLogListAdapter(Context context, List<ApiCallLog> logs, OnSalesLogActionsListener listener) {
        this.context = context;
        this.logs = logs;
        this.listener = listener;
    }

    /**
     * Replaces every row and redraws the whole list; an empty newLogs leaves an empty list.
     */
    public void updateLogs(List<ApiCallLog> newLogs) {
        logs.clear();
        logs.addAll(newLogs);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the changed log and redraws that row only; position must lie inside the list or set
     * throws.
     */
    public void updateLogItem(ApiCallLog log, int position) {
        logs.set(position, log);
        notifyItemChanged(position);
    }

    /**
     * Rows below shift up by one after this, which is why the menu reads the position at click
     * time.
     */
    public void removeLogItem(int position) {
        logs.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        ApiCallLog log = logs.get(position);
        String status = log.getUploadStatus();
        h.tvNumero.setText(log.getDisplayNumero());
        h.tvTimestamp.setText(DateUtils.formatTimestamp(log.getTimestamp()));
        // Any status other than SUCCESS or CANCELED, null included, shows as failed (上传失败), in the
        // failure colour below.
        h.tvStatus.setText("SUCCESS".equals(status) ? "已上传" : "CANCELED".equals(status) ? "已作废" : "上传失败");
        h.tvStatus.setTextColor(ContextCompat.getColor(context, "SUCCESS".equals(status) ? R.color.status_success
                : "CANCELED".equals(status) ? R.color.status_canceled : R.color.status_failure));
        h.tvImporteTotal.setText(log.getDisplayImporteTotal() + " €");
        // A null client name shows 无 (none); an empty one shows blank.
        h.tvNombreCliente.setText(log.getDisplayNombreCliente() == null ? "无" : log.getDisplayNombreCliente());
        h.tvDescripcion.setText(log.getDisplayFechaExpedicion() + " " + log.getDisplayDescripcion());
        // The uuid and failure reason rows, label included, are hidden when their text is null or
        // empty.
        show(h.tvUuidLabel, h.tvUuid, log.getDisplayUuid());
        show(h.tvFailureReasonLabel, h.tvFailureReason, log.getFailureReason());
        h.btnMoreActions.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.sales_log_item_menu);
            Menu menu = popup.getMenu();
            // Retry needs the exact status FAILURE, so a row shown as failed under another status
            // gets none; delete keeps the visibility the menu resource gives it.
            menu.findItem(R.id.action_retry_upload).setVisible("FAILURE".equals(status));
            menu.findItem(R.id.action_cancel_invoice).setVisible("SUCCESS".equals(status));
            menu.findItem(R.id.action_modify_client).setVisible("SUCCESS".equals(status));
            popup.setOnMenuItemClickListener(item -> {
                // Read on click rather than taken from the bound position, since removals after
                // binding can have moved the row.
                int at = h.getBindingAdapterPosition();
                int id = item.getItemId();
                if (id == R.id.action_retry_upload) {
                    listener.onRetryUpload(log, at);
                } else if (id == R.id.action_cancel_invoice) {
                    listener.onCancelInvoice(log, at);
                } else if (id == R.id.action_modify_client) {
                    listener.onModifyClient(log, at);
                } else {
                    listener.onDeleteLog(log, at);
                }
                return true;
            });
            popup.show();
        });
    }

    /**
     * Sets the text even when hiding, so a recycled row never keeps an earlier row's value.
     */
    private static void show(TextView label, TextView value, String text) {
        int visibility = text == null || text.isEmpty() ? View.GONE : View.VISIBLE;
        label.setVisibility(visibility);
        value.setVisibility(visibility);
        value.setText(text);
    }

    /**
     * Each view is looked up once per inflated row; an id missing from the layout leaves that
     * field null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumero, tvTimestamp, tvStatus, tvImporteTotal, tvNombreCliente, tvDescripcion, tvUuidLabel,
                tvUuid, tvFailureReasonLabel, tvFailureReason;
        final View btnMoreActions;

        ViewHolder(View v) {
            super(v);
            tvNumero = v.findViewById(R.id.tvNumero);
            tvTimestamp = v.findViewById(R.id.tvTimestamp);
            tvStatus = v.findViewById(R.id.tvStatus);
            tvImporteTotal = v.findViewById(R.id.tvImporteTotal);
            tvNombreCliente = v.findViewById(R.id.tvNombreCliente);
            tvDescripcion = v.findViewById(R.id.tvDescripcion);
            tvUuidLabel = v.findViewById(R.id.tvUuidLabel);
            tvUuid = v.findViewById(R.id.tvUuid);
            tvFailureReasonLabel = v.findViewById(R.id.tvFailureReasonLabel);
            tvFailureReason = v.findViewById(R.id.tvFailureReason);
            btnMoreActions = v.findViewById(R.id.btnMoreActions);
        }
    }
}
