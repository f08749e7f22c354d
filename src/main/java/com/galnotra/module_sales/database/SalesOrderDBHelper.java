/*
 * Holds at most one draft ticket as a single JSON row, because saving deletes every row before
 * inserting. Reading turns the rows back into requests with Gson, and clearing empties the table.
 */
package com.galnotra.module_sales.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The sales screen's draft (sales_order.db): the ticket being entered, kept as JSON so that it survives the
 * screen. Saving replaces the draft kept before.
 */
public class SalesOrderDBHelper extends SQLiteOpenHelper {
    private final Gson gson = new Gson();

    public SalesOrderDBHelper(Context context) {
        super(context, "sales_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sales_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Delete and insert share one transaction: if serialising or the insert throws, endTransaction
     * rolls back and the previous draft stays.
     */
    public void saveSalesOrder(SubmitSalesOrderRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("sales_order", null, null);
            db.execSQL("INSERT INTO sales_order (request_json) VALUES (?)", new Object[]{gson.toJson(request)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<SubmitSalesOrderRequest> getAllSalesOrders() {
        List<SubmitSalesOrderRequest> orders = new ArrayList<>();
        // Newest first by _id; since saveSalesOrder keeps one row, the list has zero or one entry,
        // empty when nothing is saved or after clearSalesOrders.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT request_json FROM sales_order ORDER BY _id DESC", null)) {
            while (c.moveToNext()) {
                orders.add(gson.fromJson(c.getString(0), SubmitSalesOrderRequest.class));
            }
        }
        return orders;
    }

    public void clearSalesOrders() {
        getWritableDatabase().delete("sales_order", null, null);
    }
}
