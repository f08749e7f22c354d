/*
 * Keeps at most one sales order draft in the sales_order_draft table of the offline POS database,
 * storing a SubmitSalesOrderRequest as one row. Saving clears the table and inserts the new row
 * inside one transaction, reading takes at most one row, and deleting clears the table. Lists
 * inside the request are stored as Gson JSON text and rebuilt by cursorToSubmitSalesOrderRequest.
 * Each public method checks the shared database field first and reopens it through
 * refreshDatabaseConnection if it is closed. Each also retries once when an IllegalStateException
 * message contains "already-closed".
 */
package com.galnotra.module_offline_pos.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 销售订单草稿数据访问对象
 * 只保存一条草稿，新订单会覆盖旧草稿
 */
public class SalesOrderDraftDao {
    
    private static final String TAG = "SalesOrderDraftDao";
    
    private final Context context;
    private final Gson gson;
    /**
     * Not final because refreshDatabaseConnection replaces it, so code must read the field again
     * after any refresh rather than keep a local copy.
     */
    private SQLiteDatabase database;
    
    public SalesOrderDraftDao(Context context) {
        // Only the application context is kept, so the DAO does not hold on to a shorter-lived
        // Context such as the one passed in.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        refreshDatabaseConnection();
    }
    
    /**
     * 刷新数据库连接
     */
    public void refreshDatabaseConnection() {
        // The current handle is closed before a new one is fetched, so a refresh always starts
        // from a fresh writable database.
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = OfflinePosDatabaseHelper.getInstance(context).getWritableDatabase();
        Log.d(TAG, "数据库连接已刷新");
    }
    
    /**
     * 保存销售订单草稿
     * 先删除所有旧的草稿，然后插入新的草稿
     * @param request 销售订单请求
     * @return 插入的行ID，如果失败返回-1
     */
    public long saveSalesOrderDraft(SubmitSalesOrderRequest request) {
        // A null request returns the same -1 as a database failure, so callers cannot tell the two
        // cases apart.
        if (request == null) {
            Log.e(TAG, "尝试保存空的销售订单草稿。");
            return -1;
        }
        
        // 检查数据库是否已关闭
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "保存销售订单草稿前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            // Checked again after the refresh, because getting the connection may still leave it
            // null or closed.
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法保存销售订单草稿");
                return -1;
            }
        }
        
        // Stays -1 unless insertOrThrow returns a row ID or the retry below returns one.
        long result = -1;
        try {
            // The delete and the insert share one transaction, so the table ends up holding either
            // the old draft or the new one, never an empty table from a half-finished save.
            database.beginTransaction();
            
            // 删除所有旧的草稿（只保存一条）
            int deletedRows = database.delete("sales_order_draft", null, null);
            Log.d(TAG, "清空了 " + deletedRows + " 条旧的销售订单草稿。");
            
            // 插入新的草稿
            ContentValues values = new ContentValues();
            values.put("ticketNo", request.getTicketNo());
            // The items list and the paid list are written as JSON strings, and checkOut as 1 or
            // 0. cursorToSubmitSalesOrderRequest depends on these exact encodings to read them
            // back.
            values.put("items", gson.toJson(request.getItems()));
            values.put("checkOut", request.isCheckOut() ? 1 : 0);
            values.put("paid", gson.toJson(request.getPaid()));
            values.put("additionalDiscount", request.getAdditionalDiscount());
            values.put("empresaId", request.getEmpresaId());
            
            // insertOrThrow: a failed insert throws, so the delete above is rolled back too.
            result = database.insertOrThrow("sales_order_draft", null, values);
            // Without this call, endTransaction in the finally block rolls back both the delete
            // and the insert.
            database.setTransactionSuccessful();
            Log.d(TAG, "销售订单草稿保存成功，行ID: " + result + ", 真实订单号: " + request.getTicketNo());
        } catch (Exception e) {
            Log.e(TAG, "保存销售订单草稿失败: " + e.getMessage(), e);
            // 如果是数据库已关闭的异常，尝试重新打开连接并重试一次
            if (e instanceof IllegalStateException && e.getMessage() != null 
                    && e.getMessage().contains("already-closed")) {
                Log.d(TAG, "数据库连接已关闭，尝试刷新连接并重试保存");
                try {
                    // Only a closed-connection error, matched by message text, leads to a retry.
                    // Any other exception is logged and -1 is returned. The retry is a full
                    // recursive save that runs its own transaction on the refreshed connection.
                    refreshDatabaseConnection();
                    if (database != null && database.isOpen()) {
                        result = saveSalesOrderDraft(request);
                    }
                } catch (Exception retryException) {
                    Log.e(TAG, "重试保存销售订单草稿失败: " + retryException.getMessage(), retryException);
                }
            }
        } finally {
            try {
                // Checks the field as it stands now, which may already point to the refreshed
                // connection. That connection's transaction was ended by the recursive call, so
                // endTransaction is not called on it again.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Log.e(TAG, "结束事务时出错: " + e.getMessage(), e);
                // 如果结束事务时出错，刷新连接
                refreshDatabaseConnection();
            }
        }
        return result;
    }
    
    /**
     * 获取保存的销售订单草稿
     * @return 销售订单请求，如果不存在返回null
     */
    public SubmitSalesOrderRequest getSalesOrderDraft() {
        // 检查数据库是否已关闭
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "获取销售订单草稿前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法获取销售订单草稿");
                return null;
            }
        }
        
        Cursor cursor = null;
        SubmitSalesOrderRequest request = null;
        try {
            // 查询一条草稿
            cursor = database.query("sales_order_draft",
                    null, null, null, null, null,
                    null, "1");
            // moveToFirst is false on an empty table, so the method returns null when no draft has
            // been saved.
            if (cursor != null && cursor.moveToFirst()) {
                request = cursorToSubmitSalesOrderRequest(cursor);
                Log.d(TAG, "销售订单草稿读取成功，订单号: " + request.getTicketNo());
            } else {
                Log.d(TAG, "未找到销售订单草稿。");
            }
        } catch (Exception e) {
            Log.e(TAG, "获取销售订单草稿失败: " + e.getMessage(), e);
            // 如果是数据库已关闭的异常，尝试重新打开连接并重试一次
            if (e instanceof IllegalStateException && e.getMessage() != null 
                    && e.getMessage().contains("already-closed")) {
                Log.d(TAG, "数据库连接已关闭，尝试刷新连接并重试获取");
                try {
                    refreshDatabaseConnection();
                    if (database != null && database.isOpen()) {
                        request = getSalesOrderDraft();
                    }
                } catch (Exception retryException) {
                    Log.e(TAG, "重试获取销售订单草稿失败: " + retryException.getMessage(), retryException);
                }
            }
        } finally {
            // The cursor is closed even when decoding the row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return request;
    }
    
    /**
     * 删除销售订单草稿
     * @return 删除的行数，如果不存在返回0
     */
    public int deleteSalesOrderDraft() {
        // 检查数据库是否已关闭
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "删除销售订单草稿前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法删除销售订单草稿");
                return 0;
            }
        }
        
        int deletedRows = 0;
        try {
            // Deleting also goes through a transaction, and endTransaction in the finally block
            // commits it only if setTransactionSuccessful was reached.
            database.beginTransaction();
            
            // 删除所有草稿
            deletedRows = database.delete("sales_order_draft", null, null);
            database.setTransactionSuccessful();
            Log.d(TAG, "销售订单草稿删除成功，影响行数: " + deletedRows);
        } catch (Exception e) {
            Log.e(TAG, "删除销售订单草稿失败: " + e.getMessage(), e);
            // 如果是数据库已关闭的异常，尝试重新打开连接并重试一次
            if (e instanceof IllegalStateException && e.getMessage() != null 
                    && e.getMessage().contains("already-closed")) {
                Log.d(TAG, "数据库连接已关闭，尝试刷新连接并重试删除");
                try {
                    refreshDatabaseConnection();
                    if (database != null && database.isOpen()) {
                        // The retry is a full recursive call, and its row count replaces the 0
                        // kept from the failed attempt.
                        deletedRows = deleteSalesOrderDraft();
                    }
                } catch (Exception retryException) {
                    Log.e(TAG, "重试删除销售订单草稿失败: " + retryException.getMessage(), retryException);
                }
            }
        } finally {
            try {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Log.e(TAG, "结束事务时出错: " + e.getMessage(), e);
                // 如果结束事务时出错，刷新连接
                refreshDatabaseConnection();
            }
        }
        return deletedRows;
    }
    
    /**
     * 将 Cursor 转换为 SubmitSalesOrderRequest 对象
     * @param cursor 数据库游标
     * @return 销售订单请求对象
     */
    private SubmitSalesOrderRequest cursorToSubmitSalesOrderRequest(Cursor cursor) {
        SubmitSalesOrderRequest request = new SubmitSalesOrderRequest();
        // getColumnIndexOrThrow throws if a column is missing. getSalesOrderDraft catches that, so
        // the read returns null instead of a partly filled request.
        request.setTicketNo(cursor.getLong(cursor.getColumnIndexOrThrow("ticketNo")));
        
        // 反序列化商品列表
        String itemsJson = cursor.getString(cursor.getColumnIndexOrThrow("items"));
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SalesOrderItem objects rather than generic maps.
        Type itemsType = new TypeToken<List<SubmitSalesOrderRequest.SalesOrderItem>>(){}.getType();
        List<SubmitSalesOrderRequest.SalesOrderItem> items = gson.fromJson(itemsJson, itemsType);
        request.setItems(items);
        
        // Only the stored integer 1 reads as true, matching the 1 or 0 written by
        // saveSalesOrderDraft.
        request.setCheckOut(cursor.getInt(cursor.getColumnIndexOrThrow("checkOut")) == 1);
        
        // 反序列化支付方式列表
        String paidJson = cursor.getString(cursor.getColumnIndexOrThrow("paid"));
        // The paid column decodes as a list of Double. For example, the text [12.5,3.0] becomes
        // [12.5, 3.0].
        Type paidType = new TypeToken<List<Double>>(){}.getType();
        List<Double> paid = gson.fromJson(paidJson, paidType);
        request.setPaid(paid);
        
        request.setAdditionalDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow("additionalDiscount")));
        request.setEmpresaId(cursor.getLong(cursor.getColumnIndexOrThrow("empresaId")));
        
        return request;
    }
}
