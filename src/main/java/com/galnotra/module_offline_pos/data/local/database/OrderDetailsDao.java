package com.galnotra.module_offline_pos.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnotra.module_offline_pos.data.model.OrderDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished sales (tables ticket_details and order_details_item) and the ticket number series.
 * It takes the shared connection on every call, because ArticuloDao and SalesOrderDraftDao close it and
 * open a new one.
 */
public class OrderDetailsDao {
    private static final String TAG = "OrderDetailsDao";
    private final Context context;

    public OrderDetailsDao(Context context) {
        this.context = context.getApplicationContext();
    }

    private SQLiteDatabase database() {
        return OfflinePosDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The next ticket number. Suspended tickets and sales share one series: a sale keeps the number of the
     * suspended ticket it comes from, and checkout deletes the suspended ticket of the sale's number, so a new
     * sale must never get the number of a ticket still suspended.
     */
    public long nextDocumentoNo() {
        try (Cursor cursor = database().rawQuery("SELECT MAX(n) FROM (SELECT MAX(documentoNo) AS n FROM ticket_colgando"
                + " UNION ALL SELECT MAX(CAST(documentoNo AS INTEGER)) FROM ticket_details)", null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) + 1 : 1;
        }
    }

    /** Saves the sale, replacing a saved one of the same number with its lines. */
    public boolean saveOrderDetails(OrderDetails orderDetails) {
        SQLiteDatabase db = database();
        OrderDetails.Ticket ticket = orderDetails.getTicket();
        String[] no = {ticket.getDocumentoNo()};
        db.beginTransaction();
        try {
            db.delete("order_details_item", "documentoNo = ?", no);
            db.delete("ticket_details", "documentoNo = ?", no);
            ContentValues values = new ContentValues();
            values.put("documentoNo", ticket.getDocumentoNo());
            values.put("fecha", ticket.getFecha());
            values.put("formaDePago", ticket.getFormaDePago());
            values.put("efectivo", ticket.getEfectivo());
            values.put("total", ticket.getTotal());
            values.put("cobroTotal", ticket.getCobroTotal());
            values.put("cantidadTotal", ticket.getCantidadTotal());
            values.put("lineaTotal", orderDetails.getDetails().size());
            values.put("empresaID", ticket.getEmpresaID());
            db.insertOrThrow("ticket_details", null, values);
            int ordenNo = 0;
            for (OrderDetails.Detail detail : orderDetails.getDetails()) {
                ContentValues item = new ContentValues();
                item.put("documentoNo", ticket.getDocumentoNo());
                item.put("articuloID", detail.getArticuloID());
                item.put("nombreES", detail.getNombreES());
                item.put("nombreCN", detail.getNombreCN());
                item.put("precio", detail.getPrecio());
                item.put("cantidad", detail.getCantidad());
                item.put("descuento", detail.getDescuento());
                item.put("ordenNo", ordenNo++);
                item.put("iva", detail.getIva());
                item.put("req", detail.getReq());
                db.insertOrThrow("order_details_item", null, item);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "保存订单失败: " + e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The tickets (without lines) of the sales made from time {@code from} (inclusive) to {@code to}, newest first. */
    public List<OrderDetails.Ticket> getTicketsBetween(long from, long to) {
        List<OrderDetails.Ticket> tickets = new ArrayList<>();
        try (Cursor cursor = database().query("ticket_details", new String[]{"documentoNo", "fecha", "total"},
                "fecha >= ? AND fecha < ?", new String[]{String.valueOf(from), String.valueOf(to)},
                null, null, "fecha DESC")) {
            while (cursor.moveToNext()) {
                OrderDetails.Ticket ticket = new OrderDetails.Ticket();
                ticket.setDocumentoNo(cursor.getString(0));
                ticket.setFecha(cursor.getLong(1));
                ticket.setTotal(cursor.getDouble(2));
                tickets.add(ticket);
            }
        }
        return tickets;
    }
}
