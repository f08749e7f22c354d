/*
 * Keeps the return lines in one SQLite table whose primary key is the line's position. A save
 * therefore rewrites the whole list with positions 0 to n-1, and a read orders by position to give
 * the list back in its order. Each public method opens the database, does its work and closes the
 * helper before it returns, so no connection stays open between calls.
 */
package com.galnotra.module_return_order.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.module_return_order.model.ReturnArticuloItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The return order being built, kept between visits of the screen until it is submitted.
 */
public class ReturnOrderDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "return_articulos";
    /**
     * getAllReturnArticulos reads each column by its index in this array, so the array and the
     * order of the ReturnArticuloItem constructor's parameters must stay in step.
     */
    private static final String[] COLUMNS = {"id", "barcode_matched", "key", "amount", "nombre", "precio", "stock",
            "codigobarra", "value", "manual_input"};

    public ReturnOrderDBHelper(Context context) {
        super(context, "return_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position holds the line's index in the list; id is an ordinary text column, not the key.
        db.execSQL("CREATE TABLE " + TABLE + " (position INTEGER PRIMARY KEY, id TEXT, barcode_matched INTEGER, key TEXT,"
                + " amount INTEGER, nombre TEXT, precio REAL, stock INTEGER, codigobarra TEXT, value TEXT, manual_input INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the kept lines with these, in their order. */
    public void saveReturnArticulos(List<ReturnArticuloItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and all the inserts share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back the delete as well, and the old
            // lines stay.
            db.delete(TABLE, null, null);
            for (int i = 0; i < items.size(); i++) {
                ReturnArticuloItem item = items.get(i);
                ContentValues values = new ContentValues();
                values.put("position", i);
                values.put("id", item.getId());
                values.put("barcode_matched", item.getBarcodeMatched());
                values.put("key", item.getKey());
                values.put("amount", item.getAmount());
                values.put("nombre", item.getNombre());
                values.put("precio", item.getPrecio());
                values.put("stock", item.getStock());
                values.put("codigobarra", item.getCodigobarra());
                values.put("value", item.getValue());
                // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as "==
                // 1".
                values.put("manual_input", item.isManualInput() ? 1 : 0);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs whether or not the save succeeded, so the helper is closed even after a
            // failure.
            close();
        }
    }

    public void clearReturnArticulos() {
        getWritableDatabase().delete(TABLE, null, null);
        close();
    }

    public List<ReturnArticuloItem> getAllReturnArticulos() {
        List<ReturnArticuloItem> items = new ArrayList<>();
        // try-with-resources closes the cursor before the helper itself is closed below.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "position")) {
            while (c.moveToNext()) {
                items.add(new ReturnArticuloItem(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4),
                        c.getDouble(5), c.getInt(6), c.getString(7), c.getString(8), c.getInt(9) == 1));
            }
        }
        close();
        return items;
    }
}
