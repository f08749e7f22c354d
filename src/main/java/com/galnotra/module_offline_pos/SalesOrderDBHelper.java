package com.galnotra.module_offline_pos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_offline_pos.data.model.SuspendedTicket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every public method opens its own database handle from this helper and closes its cursors before
 * returning, so callers never manage cursors or transactions themselves.
 */
public class SalesOrderDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "SalesOrderDBHelper";
    /**
     * One Gson instance is shared by all helpers and is used only to turn the session order's paid
     * amounts into JSON and back.
     */
    private static final Gson gson = new Gson();

    /**
     * The file name and version below are passed to SQLiteOpenHelper, which creates the file on
     * first use and calls onUpgrade when the stored version is lower than this one.
     */
    private static final String DATABASE_NAME = "offline_pos_orders.db";
    // 数据库版本号
    private static final int DATABASE_VERSION = 1;

    // --- 会话订单表相关常量 ---
    private static final String TABLE_SESSION_ORDER = "session_order";
    /**
     * Declared INTEGER PRIMARY KEY, so in SQLite this column is the rowid itself and the ticket
     * number doubles as the row identifier.
     */
    private static final String COLUMN_SESSION_TICKET_NO = "ticket_no";
    private static final String COLUMN_SESSION_CHECK_OUT = "check_out";
    /**
     * Stores the paid amounts as a JSON array text, because a list has no native column type here.
     */
    private static final String COLUMN_SESSION_PAID = "paid_json";
    private static final String COLUMN_SESSION_ADDITIONAL_DISCOUNT = "additional_discount";
    /**
     * Same column name as COLUMN_SUS_EMPRESA_ID but it lives in a different table, so the two
     * constants never collide.
     */
    private static final String COLUMN_SESSION_EMPRESA_ID = "empresa_id";

    private static final String TABLE_SESSION_ORDER_ITEM = "session_order_item";
    private static final String COLUMN_SESSION_ITEM_ID = "id";
    /**
     * Holds the session ticket number of the owning row, not the item's own id.
     */
    private static final String COLUMN_SESSION_ITEM_TICKET_NO_FK = "ticket_no_fk";
    private static final String COLUMN_SESSION_ITEM_ARTICLE_ID = "article_id";
    private static final String COLUMN_SESSION_ITEM_NAME_ES = "name_es";
    private static final String COLUMN_SESSION_ITEM_NAME_CN = "name_cn";
    private static final String COLUMN_SESSION_ITEM_PRICE = "price";
    private static final String COLUMN_SESSION_ITEM_AMOUNT = "amount";
    private static final String COLUMN_SESSION_ITEM_DISCOUNT = "discount";

    // --- 挂单表相关常量 ---
    private static final String TABLE_SUSPENDED_TICKETS = "suspended_tickets";
    /**
     * Assigned by SQLite on insert; items reference this id, not the document number, so it must
     * stay stable for the header's lifetime.
     */
    private static final String COLUMN_SUS_TICKET_LOCAL_ID = "local_id"; // 本地自增主键
    /**
     * Business key used by every lookup, update and delete; the schema makes it UNIQUE and NOT
     * NULL, so at most one header per number can exist.
     */
    private static final String COLUMN_SUS_DOCUMENT_NO = "documento_no"; // 单据号
    private static final String COLUMN_SUS_FECHA = "fecha";
    private static final String COLUMN_SUS_FECHA_ENTRADA = "fecha_entrada";
    private static final String COLUMN_SUS_TOTAL = "total";
    private static final String COLUMN_SUS_DESCUENTO = "descuento";
    private static final String COLUMN_SUS_DESCUENTO_TOTAL = "descuento_total";
    private static final String COLUMN_SUS_CANTIDAD_TOTAL = "cantidad_total";
    private static final String COLUMN_SUS_EMPRESA_ID = "empresa_id";
    private static final String COLUMN_SUS_OPERADOR_ID = "operador_id";
    private static final String COLUMN_SUS_CLIENTE_NOMBRE = "cliente_nombre";
    private static final String COLUMN_SUS_OBSERVACION = "observacion";
    private static final String COLUMN_SUS_DEVICE_UUID = "device_uuid";
    /**
     * Filled by saveOrUpdateSuspendedTicket with the clock time of each save, not of the first
     * save, and used to order the list newest first.
     */
    private static final String COLUMN_SUS_CREATED_AT = "created_at"; // 挂单时间戳，用于排序

    private static final String TABLE_SUSPENDED_TICKET_ITEMS = "suspended_ticket_items";
    private static final String COLUMN_STI_LOCAL_ID = "id"; // 本地自增主键
    /**
     * Links each item to its header row by local id; with foreign keys on, deleting the header
     * removes these rows.
     */
    private static final String COLUMN_STI_SUS_TICKET_LOCAL_ID_FK = "suspended_ticket_local_id"; // 外键关联到 suspended_tickets.local_id
    /**
     * A per-item document number kept apart from the header's, and written and read back exactly
     * as the item gives it.
     */
    private static final String COLUMN_STI_DOCUMENT_NO = "documento_no_item"; // 明细单据号
    private static final String COLUMN_STI_ARTICULO_ID = "articulo_id";
    private static final String COLUMN_STI_NOMBRE_ES = "nombre_es";
    private static final String COLUMN_STI_NOMBRE_CN = "nombre_cn";
    private static final String COLUMN_STI_PRECIO = "precio";
    private static final String COLUMN_STI_CANTIDAD = "cantidad";
    private static final String COLUMN_STI_DESCUENTO = "descuento_item";


    // --- DDL for Session Order Tables ---
    private static final String CREATE_TABLE_SESSION_ORDER = "CREATE TABLE " + TABLE_SESSION_ORDER + "(" +
            COLUMN_SESSION_TICKET_NO + " INTEGER PRIMARY KEY," +
            COLUMN_SESSION_CHECK_OUT + " INTEGER," +
            COLUMN_SESSION_PAID + " TEXT," +
            COLUMN_SESSION_ADDITIONAL_DISCOUNT + " REAL," +
            COLUMN_SESSION_EMPRESA_ID + " INTEGER" +
            ")";

    private static final String CREATE_TABLE_SESSION_ORDER_ITEM = "CREATE TABLE " + TABLE_SESSION_ORDER_ITEM + "(" +
            COLUMN_SESSION_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_SESSION_ITEM_TICKET_NO_FK + " INTEGER," +
            COLUMN_SESSION_ITEM_ARTICLE_ID + " TEXT," +
            COLUMN_SESSION_ITEM_NAME_ES + " TEXT," +
            COLUMN_SESSION_ITEM_NAME_CN + " TEXT," +
            COLUMN_SESSION_ITEM_PRICE + " REAL," +
            COLUMN_SESSION_ITEM_AMOUNT + " INTEGER," +
            COLUMN_SESSION_ITEM_DISCOUNT + " REAL," +
            "FOREIGN KEY (" + COLUMN_SESSION_ITEM_TICKET_NO_FK + ") REFERENCES " + TABLE_SESSION_ORDER + "(" + COLUMN_SESSION_TICKET_NO + ") ON DELETE CASCADE" +
            ")";

    // --- 挂单表 DDL ---
    private static final String CREATE_TABLE_SUSPENDED_TICKETS = "CREATE TABLE " + TABLE_SUSPENDED_TICKETS + " (" +
            COLUMN_SUS_TICKET_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + // 本地自增ID
            COLUMN_SUS_DOCUMENT_NO + " INTEGER UNIQUE NOT NULL," + // 单据号，UNIQUE
            COLUMN_SUS_FECHA + " INTEGER," +
            COLUMN_SUS_FECHA_ENTRADA + " INTEGER," +
            COLUMN_SUS_TOTAL + " REAL," +
            COLUMN_SUS_DESCUENTO + " REAL," +
            COLUMN_SUS_DESCUENTO_TOTAL + " REAL," +
            COLUMN_SUS_CANTIDAD_TOTAL + " INTEGER," +
            COLUMN_SUS_EMPRESA_ID + " INTEGER," +
            COLUMN_SUS_OPERADOR_ID + " INTEGER," +
            COLUMN_SUS_CLIENTE_NOMBRE + " TEXT," +
            COLUMN_SUS_OBSERVACION + " TEXT," +
            COLUMN_SUS_DEVICE_UUID + " TEXT," +
            COLUMN_SUS_CREATED_AT + " INTEGER" + // 记录创建时间，用于排序挂单列表
            ")";

    // --- 挂单明细表 DDL ---
    private static final String CREATE_TABLE_SUSPENDED_TICKET_ITEMS = "CREATE TABLE " + TABLE_SUSPENDED_TICKET_ITEMS + " (" +
            COLUMN_STI_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_STI_SUS_TICKET_LOCAL_ID_FK + " INTEGER," + // 外键关联到 suspended_tickets.local_id
            COLUMN_STI_DOCUMENT_NO + " INTEGER," + // 明细单据号
            COLUMN_STI_ARTICULO_ID + " TEXT," +
            COLUMN_STI_NOMBRE_ES + " TEXT," +
            COLUMN_STI_NOMBRE_CN + " TEXT," +
            COLUMN_STI_PRECIO + " REAL," +
            COLUMN_STI_CANTIDAD + " INTEGER," +
            COLUMN_STI_DESCUENTO + " REAL," +
            "FOREIGN KEY (" + COLUMN_STI_SUS_TICKET_LOCAL_ID_FK + ") " +
            "REFERENCES " + TABLE_SUSPENDED_TICKETS + "(" + COLUMN_SUS_TICKET_LOCAL_ID + ") ON DELETE CASCADE" +
            ")";

    /**
     * Passing null as the cursor factory makes SQLite use its default cursors.
     */
    public SalesOrderDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Parent tables are created before the child tables that reference them, in both pairs.
        db.execSQL(CREATE_TABLE_SESSION_ORDER);
        db.execSQL(CREATE_TABLE_SESSION_ORDER_ITEM);
        db.execSQL(CREATE_TABLE_SUSPENDED_TICKETS);
        db.execSQL(CREATE_TABLE_SUSPENDED_TICKET_ITEMS);
        Log.d(TAG, "数据库 " + DATABASE_NAME + " version " + DATABASE_VERSION + " 创建成功。");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "数据库 " + DATABASE_NAME + " 从版本 " + oldVersion + " 升级到版本 " + newVersion + "。");
        // 删除所有表，然后重新创建
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_ORDER_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUSPENDED_TICKET_ITEMS); // 删除挂单明细表
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUSPENDED_TICKETS); // 删除挂单主表
        onCreate(db); // 重新创建所有表
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite starts each connection with foreign keys off; this turns them on every time a
        // connection opens, so ON DELETE CASCADE works for the whole session.
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    // --- Session Order 方法 ---

    public long saveCurrentSessionOrder(SubmitSalesOrderRequest order) {
        // Clears and writes inside one transaction, so a reader never sees the old order half
        // removed or the new one half written; any exception leaves the previous order in place.
        SQLiteDatabase db = getWritableDatabase();
        // Stays -1 unless the header insert succeeds; on success it ends up holding the ticket
        // number.
        long rowId = -1;

        db.beginTransaction();
        try {
            // Both tables are emptied before writing, so at most one session order ever exists;
            // items go first, which empties the child table whether or not the cascade is in
            // effect.
            db.delete(TABLE_SESSION_ORDER_ITEM, null, null);
            db.delete(TABLE_SESSION_ORDER, null, null);

            ContentValues sessionValues = new ContentValues();
            sessionValues.put(COLUMN_SESSION_TICKET_NO, order.getTicketNo());
            // SQLite has no boolean type, so check-out is stored as 1 or 0 and
            // getCurrentSessionOrder compares it with 1.
            sessionValues.put(COLUMN_SESSION_CHECK_OUT, order.isCheckOut() ? 1 : 0);
            sessionValues.put(COLUMN_SESSION_PAID, gson.toJson(order.getPaid()));
            sessionValues.put(COLUMN_SESSION_ADDITIONAL_DISCOUNT, order.getAdditionalDiscount());
            sessionValues.put(COLUMN_SESSION_EMPRESA_ID, order.getEmpresaId());

            // Because ticket_no aliases the rowid, a successful insert returns the ticket number
            // itself, for example 1042 for ticket 1042.
            rowId = db.insert(TABLE_SESSION_ORDER, null, sessionValues);

            // If the header insert returns -1 no items are written, yet the transaction below
            // still commits, so both tables stay empty and the method returns -1.
            if (rowId != -1) {
                // Each item is written with the order's ticket number as its link; a failed item
                // insert returns -1 but is not checked, so the loop carries on.
                for (SubmitSalesOrderRequest.SalesOrderItem item : order.getItems()) {
                    ContentValues itemValues = new ContentValues();
                    itemValues.put(COLUMN_SESSION_ITEM_TICKET_NO_FK, order.getTicketNo());
                    itemValues.put(COLUMN_SESSION_ITEM_ARTICLE_ID, item.getArticleId());
                    itemValues.put(COLUMN_SESSION_ITEM_NAME_ES, item.getNameES());
                    itemValues.put(COLUMN_SESSION_ITEM_NAME_CN, item.getNameCN());
                    itemValues.put(COLUMN_SESSION_ITEM_PRICE, item.getPrice());
                    itemValues.put(COLUMN_SESSION_ITEM_AMOUNT, item.getAmount());
                    itemValues.put(COLUMN_SESSION_ITEM_DISCOUNT, item.getDiscount());
                    db.insert(TABLE_SESSION_ORDER_ITEM, null, itemValues);
                }
                // Makes the returned value explicitly the ticket number, which equals the rowid
                // anyway because of the INTEGER PRIMARY KEY.
                rowId = order.getTicketNo();
            }

            // Marks the transaction to commit; without it endTransaction in the finally block
            // would roll back every delete and insert above.
            db.setTransactionSuccessful();
            Log.d(TAG, "保存当前会话订单成功, Session TicketNo: " + order.getTicketNo());
        } catch (Exception e) {
            Log.e(TAG, "保存当前会话订单失败: " + e.getMessage(), e);
            // Any exception, including from a getter on the order, yields -1, and endTransaction
            // then rolls back because success was never marked.
            rowId = -1;
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Returns null when no session order is stored or reading fails, and otherwise a new request
     * built from the first header row plus its items.
     */
    public SubmitSalesOrderRequest getCurrentSessionOrder() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        SubmitSalesOrderRequest order = null;

        try {
            // No filter is needed because saveCurrentSessionOrder keeps at most one row in this
            // table.
            cursor = db.query(TABLE_SESSION_ORDER, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                long ticketNo = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SESSION_TICKET_NO));
                boolean checkOut = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SESSION_CHECK_OUT)) == 1;
                String paidJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SESSION_PAID));
                double additionalDiscount = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_SESSION_ADDITIONAL_DISCOUNT));
                long empresaId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SESSION_EMPRESA_ID));

                List<SubmitSalesOrderRequest.SalesOrderItem> items = new ArrayList<>();
                Cursor itemsCursor = null;
                try {
                    // Items are read by the header's ticket number, in whatever order SQLite
                    // returns them, since no ORDER BY is given.
                    itemsCursor = db.query(TABLE_SESSION_ORDER_ITEM, null,
                            COLUMN_SESSION_ITEM_TICKET_NO_FK + " = ?",
                            new String[]{String.valueOf(ticketNo)},
                            null, null, null);
                    if (itemsCursor != null) {
                        while (itemsCursor.moveToNext()) {
                            String articleId = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_ARTICLE_ID));
                            String nameEs = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_NAME_ES));
                            String nameCn = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_NAME_CN));
                            double price = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_PRICE));
                            int amount = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_AMOUNT));
                            double discount = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_DISCOUNT));
                            items.add(new SubmitSalesOrderRequest.SalesOrderItem(articleId, nameEs, nameCn, price, amount, discount));
                        }
                    }
                } finally {
                    // The inner cursor is closed here, inside the outer try, so it is released
                    // even if building an item throws.
                    if (itemsCursor != null) itemsCursor.close();
                }

                // A TypeToken is needed because Gson cannot recover the element type of a generic
                // List at runtime from List.class alone.
                Type paidListType = new TypeToken<List<Double>>(){}.getType();
                List<Double> paid = gson.fromJson(paidJson, paidListType);

                // The order is rebuilt only after items and paid amounts are both read, so a
                // failure anywhere leaves the result null.
                order = new SubmitSalesOrderRequest(ticketNo, items, checkOut, paid, additionalDiscount, empresaId);
            }
            Log.d(TAG, "获取当前会话订单: " + (order != null ? "成功" : "无缓存"));
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers see null just as when nothing is
            // stored.
            Log.e(TAG, "获取当前会话订单失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return order;
    }

    /**
     * Deletes every session header and item without a transaction; items go first, and an
     * exception is logged and not rethrown.
     */
    public void clearCurrentSessionOrder() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_SESSION_ORDER_ITEM, null, null);
            db.delete(TABLE_SESSION_ORDER, null, null);
            Log.d(TAG, "已清空当前会话订单。");
        } catch (Exception e) {
            Log.e(TAG, "清空当前会话订单失败: " + e.getMessage(), e);
        }
    }

    // ✨✨✨ 根据 ticketId 获取订单详情 ✨✨✨
    public OrderDetails getOrderDetails(String ticketId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor ticketCursor = null;
        OrderDetails orderDetails = null; // 初始为 null

        try {
            // A non-numeric id throws NumberFormatException here, which the catch below turns into
            // a null result.
            long ticketNo = Long.parseLong(ticketId);
            // 1. 根据 ticketId 查询主订单表 session_order
            ticketCursor = db.query(TABLE_SESSION_ORDER,
                    null, // 查询所有列
                    COLUMN_SESSION_TICKET_NO + " = ?", // WHERE 语句， ticket_no 是主键
                    new String[]{String.valueOf(ticketNo)}, // WHERE 语句的参数
                    null, // GROUP BY
                    null, // HAVING
                    null); // ORDER BY

            if (ticketCursor != null && ticketCursor.moveToFirst()) {
                // 如果找到主订单记录
                OrderDetails.Ticket ticket = new OrderDetails.Ticket();
                // The document number is set from the caller's text as given, so an id like "007"
                // is kept as "007" even though the lookup used 7.
                ticket.setDocumentoNo(ticketId);

                // 2. 根据 ticketNo 查询订单项表 session_order_item，并累计折后总额
                List<OrderDetails.Detail> details = new ArrayList<>();
                // Accumulated from the items only; the header's additional discount and paid
                // amounts are not part of this total.
                double total = 0.0;
                Cursor itemCursor = null;
                try {
                    itemCursor = db.query(TABLE_SESSION_ORDER_ITEM,
                            null,
                            COLUMN_SESSION_ITEM_TICKET_NO_FK + " = ?",
                            new String[]{String.valueOf(ticketNo)},
                            null, null, null);
                    if (itemCursor != null) {
                        while (itemCursor.moveToNext()) {
                            OrderDetails.Detail detail = new OrderDetails.Detail();
                            detail.setArticuloID(itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_ARTICLE_ID)));
                            detail.setNombreES(itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_NAME_ES)));
                            detail.setNombreCN(itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_NAME_CN)));
                            detail.setPrecio(itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_PRICE)));
                            detail.setCantidad(itemCursor.getInt(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_AMOUNT)));
                            detail.setDescuento(itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_SESSION_ITEM_DISCOUNT)));
                            // 折扣为百分比
                            total += detail.getPrecio() * detail.getCantidad() * (1.0 - detail.getDescuento() / 100.0);
                            details.add(detail);
                        }
                    }
                } finally {
                    if (itemCursor != null) itemCursor.close();
                }

                ticket.setTotal(total);
                // The result pairs the ticket with its details in the order the item query
                // returned them.
                orderDetails = new OrderDetails(ticket, details);
                Log.d(TAG, "获取订单详情成功, ticketId: " + ticketId);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取订单详情失败: " + e.getMessage(), e);
        } finally {
            if (ticketCursor != null) {
                ticketCursor.close();
            }
        }
        return orderDetails;
    }
    // ✨✨✨ 保存或更新挂单 ✨✨✨
    public long saveOrUpdateSuspendedTicket(SuspendedTicket suspendedTicket) {
        // Header and items are saved in one transaction, so a failure rolls back both and a reader
        // never sees a header with half its items.
        SQLiteDatabase db = getWritableDatabase();
        // Returned to the caller: the header's local row id on success, -1 on any failure.
        long ticketLocalId = -1; // 本地数据库的ID
        Cursor cursor = null;

        db.beginTransaction();
        try {
            ContentValues ticketValues = new ContentValues();
            SuspendedTicket.TicketColgando colgando = suspendedTicket.getTicketColgando();

            long documentoNo = colgando.getDocumentoNo();
            // The document number is the key the lookup below uses to decide between update and
            // insert.
            ticketValues.put(COLUMN_SUS_DOCUMENT_NO, documentoNo);

            ticketValues.put(COLUMN_SUS_FECHA, colgando.getFecha());
            ticketValues.put(COLUMN_SUS_FECHA_ENTRADA, colgando.getFechaEntrada());
            ticketValues.put(COLUMN_SUS_TOTAL, colgando.getTotal());
            ticketValues.put(COLUMN_SUS_DESCUENTO, colgando.getDescuento());
            ticketValues.put(COLUMN_SUS_DESCUENTO_TOTAL, colgando.getDescuentoTotal());
            ticketValues.put(COLUMN_SUS_CANTIDAD_TOTAL, colgando.getCantidadTotal());
            ticketValues.put(COLUMN_SUS_EMPRESA_ID, colgando.getEmpresaID());
            ticketValues.put(COLUMN_SUS_OPERADOR_ID, colgando.getOperadorID());
            // Null text fields are stored as empty strings, so reading them back gives "" rather
            // than null.
            ticketValues.put(COLUMN_SUS_CLIENTE_NOMBRE, colgando.getClienteNombre() != null ? colgando.getClienteNombre() : "");
            ticketValues.put(COLUMN_SUS_OBSERVACION, colgando.getObservacion() != null ? colgando.getObservacion() : "");
            ticketValues.put(COLUMN_SUS_DEVICE_UUID, colgando.getDeviceUUID() != null ? colgando.getDeviceUUID() : "");
            // Stamped on every save, so updating an existing ticket also moves it to the top of
            // getAllSuspendedTickets.
            ticketValues.put(COLUMN_SUS_CREATED_AT, System.currentTimeMillis());

            // 检查是否已存在相同 documentoNo 的挂单，如果存在则更新，否则插入新记录
            cursor = db.query(TABLE_SUSPENDED_TICKETS, new String[]{COLUMN_SUS_TICKET_LOCAL_ID},
                    COLUMN_SUS_DOCUMENT_NO + " = ?",
                    new String[]{String.valueOf(documentoNo)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // 已存在，更新现有记录
                ticketLocalId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_TICKET_LOCAL_ID));
                // Overwrites every header column, including created_at, on the row found by local
                // id.
                db.update(TABLE_SUSPENDED_TICKETS, ticketValues, COLUMN_SUS_TICKET_LOCAL_ID + " = ?",
                        new String[]{String.valueOf(ticketLocalId)});
                // 删除旧的明细，以便插入最新的明细
                db.delete(TABLE_SUSPENDED_TICKET_ITEMS, COLUMN_STI_SUS_TICKET_LOCAL_ID_FK + " = ?",
                        new String[]{String.valueOf(ticketLocalId)});
                Log.d(TAG, "更新挂单主表成功, documentoNo: " + documentoNo + ", localId: " + ticketLocalId);
            } else {
                // 不存在，插入新记录
                ticketLocalId = db.insert(TABLE_SUSPENDED_TICKETS, null, ticketValues);
                if (ticketLocalId == -1) {
                    Log.e(TAG, "插入挂单主表失败, documentoNo: " + documentoNo);
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls the transaction back before -1 is returned.
                    return -1; // 插入失败
                }
                Log.d(TAG, "插入挂单主表成功, 本地ID: " + ticketLocalId + ", documentoNo: " + documentoNo);
            }
            if (cursor != null) cursor.close();


            // 插入挂单的所有明细项
            if (ticketLocalId != -1 && suspendedTicket.getDetails() != null) {
                for (SuspendedTicket.SuspendedTicketItem item : suspendedTicket.getDetails()) {
                    ContentValues itemValues = new ContentValues();
                    // Items are linked by the header's local id, not by document number, which
                    // matches how every read method fetches them.
                    itemValues.put(COLUMN_STI_SUS_TICKET_LOCAL_ID_FK, ticketLocalId);
                    itemValues.put(COLUMN_STI_DOCUMENT_NO, item.getDocumentoNo());
                    itemValues.put(COLUMN_STI_ARTICULO_ID, item.getArticuloID());
                    itemValues.put(COLUMN_STI_NOMBRE_ES, item.getNombreES());
                    itemValues.put(COLUMN_STI_NOMBRE_CN, item.getNombreCN());
                    itemValues.put(COLUMN_STI_PRECIO, item.getPrecio());
                    itemValues.put(COLUMN_STI_CANTIDAD, item.getCantidad());
                    itemValues.put(COLUMN_STI_DESCUENTO, item.getDescuento());
                    // Each item insert's result is not checked; a failed row returns -1 and the
                    // loop goes on.
                    db.insert(TABLE_SUSPENDED_TICKET_ITEMS, null, itemValues);
                }
                Log.d(TAG, "插入挂单详情成功，共 " + suspendedTicket.getDetails().size() + " 条。");
            }

            // Commits header and items together; reached only when no exception occurred.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "保存挂单失败: " + e.getMessage(), e);
            // Resetting to -1 hides any local id already obtained, since the rollback undoes that
            // insert or update.
            ticketLocalId = -1;
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return ticketLocalId;
    }

    // ✨✨✨ 获取所有挂单 ✨✨✨
    public List<SuspendedTicket> getAllSuspendedTickets() {
        List<SuspendedTicket> suspendedTickets = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            // Sorting on created_at puts the most recently saved or updated ticket first.
            cursor = db.query(TABLE_SUSPENDED_TICKETS, null, null, null, null, null, COLUMN_SUS_CREATED_AT + " DESC"); // 按创建时间倒序排列

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The local id is read only to fetch this ticket's items; it is not stored on
                    // the returned object.
                    long localId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_TICKET_LOCAL_ID));
                    long documentoNo = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_DOCUMENT_NO));
                    long fecha = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_FECHA));
                    long fechaEntrada = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_FECHA_ENTRADA));
                    double total = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_SUS_TOTAL));
                    double descuento = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_SUS_DESCUENTO));
                    double descuentoTotal = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_SUS_DESCUENTO_TOTAL));
                    int cantidadTotal = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SUS_CANTIDAD_TOTAL));
                    long empresaId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_EMPRESA_ID));
                    long operadorId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_OPERADOR_ID));
                    String clienteNombre = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUS_CLIENTE_NOMBRE));
                    String observacion = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUS_OBSERVACION));
                    String deviceUUID = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUS_DEVICE_UUID));

                    SuspendedTicket.TicketColgando colgando = new SuspendedTicket.TicketColgando();
                    colgando.setDocumentoNo(documentoNo);
                    colgando.setFecha(fecha);
                    colgando.setFechaEntrada(fechaEntrada);
                    colgando.setTotal(total);
                    colgando.setDescuento(descuento);
                    colgando.setDescuentoTotal(descuentoTotal);
                    colgando.setCantidadTotal(cantidadTotal);
                    colgando.setEmpresaID(empresaId);
                    colgando.setOperadorID(operadorId);
                    colgando.setClienteNombre(clienteNombre);
                    colgando.setObservacion(observacion);
                    colgando.setDeviceUUID(deviceUUID);

                    List<SuspendedTicket.SuspendedTicketItem> details = new ArrayList<>();
                    Cursor itemsCursor = null;
                    try {
                        // One extra query runs per ticket, so ten tickets cost eleven queries in
                        // total.
                        itemsCursor = db.query(TABLE_SUSPENDED_TICKET_ITEMS, null,
                                COLUMN_STI_SUS_TICKET_LOCAL_ID_FK + " = ?",
                                new String[]{String.valueOf(localId)}, null, null, null);
                        // moveToFirst with do-while reads each row once and skips the loop
                        // entirely when the ticket has no items.
                        if (itemsCursor != null && itemsCursor.moveToFirst()) {
                            do {
                                long itemDocumentoNo = itemsCursor.getLong(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_DOCUMENT_NO));
                                String articuloId = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_ARTICULO_ID));
                                String nombreEs = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_NOMBRE_ES));
                                String nombreCn = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_NOMBRE_CN));
                                double precio = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_PRECIO));
                                int cantidad = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_CANTIDAD));
                                double itemDescuento = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_DESCUENTO));

                                SuspendedTicket.SuspendedTicketItem item = new SuspendedTicket.SuspendedTicketItem();
                                item.setDocumentoNo(itemDocumentoNo);
                                item.setArticuloID(articuloId);
                                item.setNombreES(nombreEs);
                                item.setNombreCN(nombreCn);
                                item.setPrecio(precio);
                                item.setCantidad(cantidad);
                                item.setDescuento(itemDescuento);
                                details.add(item);
                            } while (itemsCursor.moveToNext());
                        }
                    } finally {
                        // Closed inside the outer loop so each per-ticket cursor is released
                        // before the next ticket is read.
                        if (itemsCursor != null) itemsCursor.close();
                    }

                    SuspendedTicket suspendedTicket = new SuspendedTicket();
                    suspendedTicket.setTicketColgando(colgando);
                    suspendedTicket.setDetails(details);
                    suspendedTickets.add(suspendedTicket);

                } while (cursor.moveToNext());
            }
            Log.d(TAG, "查询到 " + suspendedTickets.size() + " 条挂单数据。");
        } catch (Exception e) {
            // Logged and swallowed; the list already holds any tickets completed before the
            // failure.
            Log.e(TAG, "查询挂单数据失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return suspendedTickets;
    }

    // ✨✨✨ 根据 documentoNo 查询单条挂单数据 ✨✨✨
    public SuspendedTicket getSuspendedTicketByDocumentoNo(long documentoNo) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor ticketCursor = null;
        Cursor itemsCursor = null;
        SuspendedTicket suspendedTicket = null;

        try {
            // The UNIQUE constraint on documento_no means this matches at most one row, and
            // moveToFirst takes it.
            ticketCursor = db.query(TABLE_SUSPENDED_TICKETS,
                    null,
                    COLUMN_SUS_DOCUMENT_NO + " = ?",
                    new String[]{String.valueOf(documentoNo)},
                    null, null, null);

            if (ticketCursor != null && ticketCursor.moveToFirst()) {
                long localId = ticketCursor.getLong(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_TICKET_LOCAL_ID));
                long fecha = ticketCursor.getLong(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_FECHA));
                long fechaEntrada = ticketCursor.getLong(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_FECHA_ENTRADA));
                double total = ticketCursor.getDouble(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_TOTAL));
                double descuento = ticketCursor.getDouble(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_DESCUENTO));
                double descuentoTotal = ticketCursor.getDouble(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_DESCUENTO_TOTAL));
                int cantidadTotal = ticketCursor.getInt(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_CANTIDAD_TOTAL));
                long empresaId = ticketCursor.getLong(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_EMPRESA_ID));
                long operadorId = ticketCursor.getLong(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_OPERADOR_ID));
                String clienteNombre = ticketCursor.getString(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_CLIENTE_NOMBRE));
                String observacion = ticketCursor.getString(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_OBSERVACION));
                String deviceUUID = ticketCursor.getString(ticketCursor.getColumnIndexOrThrow(COLUMN_SUS_DEVICE_UUID));

                SuspendedTicket.TicketColgando colgando = new SuspendedTicket.TicketColgando();
                // Set from the parameter rather than read back, which gives the same value since
                // the query matched on it.
                colgando.setDocumentoNo(documentoNo);
                colgando.setFecha(fecha);
                colgando.setFechaEntrada(fechaEntrada);
                colgando.setTotal(total);
                colgando.setDescuento(descuento);
                colgando.setDescuentoTotal(descuentoTotal);
                colgando.setCantidadTotal(cantidadTotal);
                colgando.setEmpresaID(empresaId);
                colgando.setOperadorID(operadorId);
                colgando.setClienteNombre(clienteNombre);
                colgando.setObservacion(observacion);
                colgando.setDeviceUUID(deviceUUID);

                List<SuspendedTicket.SuspendedTicketItem> details = new ArrayList<>();
                try {
                    // Items are fetched by the header's local id, the same link
                    // saveOrUpdateSuspendedTicket writes.
                    itemsCursor = db.query(TABLE_SUSPENDED_TICKET_ITEMS, null,
                            COLUMN_STI_SUS_TICKET_LOCAL_ID_FK + " = ?",
                            new String[]{String.valueOf(localId)}, null, null, null);
                    if (itemsCursor != null && itemsCursor.moveToFirst()) {
                        do {
                            long itemDocumentoNo = itemsCursor.getLong(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_DOCUMENT_NO));
                            String articuloId = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_ARTICULO_ID));
                            String nombreEs = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_NOMBRE_ES));
                            String nombreCn = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_NOMBRE_CN));
                            double precio = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_PRECIO));
                            int cantidad = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_CANTIDAD));
                            double itemDescuento = itemsCursor.getDouble(itemsCursor.getColumnIndexOrThrow(COLUMN_STI_DESCUENTO));

                            SuspendedTicket.SuspendedTicketItem item = new SuspendedTicket.SuspendedTicketItem();
                            item.setDocumentoNo(itemDocumentoNo);
                            item.setArticuloID(articuloId);
                            item.setNombreES(nombreEs);
                            item.setNombreCN(nombreCn);
                            item.setPrecio(precio);
                            item.setCantidad(cantidad);
                            item.setDescuento(itemDescuento);
                            details.add(item);
                        } while (itemsCursor.moveToNext());
                    }
                } finally {
                    // Closed here because the finally block at the end releases only the header
                    // cursor.
                    if (itemsCursor != null) itemsCursor.close();
                }

                // Created only once header and items are both read, so an exception anywhere
                // leaves the result null.
                suspendedTicket = new SuspendedTicket();
                suspendedTicket.setTicketColgando(colgando);
                suspendedTicket.setDetails(details);
            }
            Log.d(TAG, "根据 documentoNo 查询挂单: " + (suspendedTicket != null ? "成功" : "未找到"));
        } catch (Exception e) {
            Log.e(TAG, "根据 documentoNo 查询挂单失败: " + e.getMessage(), e);
        } finally {
            if (ticketCursor != null) ticketCursor.close();
        }
        return suspendedTicket;
    }

    // ✨✨✨ 删除挂单 ✨✨✨
    public boolean deleteSuspendedTicket(long documentoNo) {
        SQLiteDatabase db = getWritableDatabase();
        boolean success = false;

        // 先根据 documentoNo 查找对应的 local_id
        long localTicketId = -1;
        Cursor cursor = null;
        try {
            // This lookup runs outside any transaction, before the delete below.
            cursor = db.query(TABLE_SUSPENDED_TICKETS, new String[]{COLUMN_SUS_TICKET_LOCAL_ID},
                    COLUMN_SUS_DOCUMENT_NO + " = ?",
                    new String[]{String.valueOf(documentoNo)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                localTicketId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SUS_TICKET_LOCAL_ID));
            }
        } catch (Exception e) {
            Log.e(TAG, "查询 localTicketId 失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        // With no matching header nothing is deleted and false is returned.
        if (localTicketId != -1) {
            db.beginTransaction();
            try {
                // 由于启用了外键约束并设置了 ON DELETE CASCADE，
                // 删除主表记录会自动删除所有相关的明细表记录
                int rowsAffected = db.delete(TABLE_SUSPENDED_TICKETS,
                        COLUMN_SUS_TICKET_LOCAL_ID + " = ?",
                        new String[]{String.valueOf(localTicketId)});
                // The transaction is marked successful only when a row was removed; with zero rows
                // it ends with no commit and the result stays false.
                if (rowsAffected > 0) {
                    db.setTransactionSuccessful();
                    success = true;
                    Log.d(TAG, "删除挂单成功, documentoNo: " + documentoNo + ", affected rows: " + rowsAffected);
                } else {
                    Log.e(TAG, "删除挂单失败: 未找到 documentoNo: " + documentoNo);
                }
            } catch (Exception e) {
                Log.e(TAG, "删除挂单失败: " + e.getMessage(), e);
            } finally {
                // Always ends the transaction, committing only if it was marked successful above,
                // so an exception during the delete rolls it back.
                db.endTransaction();
            }
        } else {
            Log.e(TAG, "删除挂单失败: 未找到对应的 localTicketId for documentoNo: " + documentoNo);
        }
        return success;
    }
}
