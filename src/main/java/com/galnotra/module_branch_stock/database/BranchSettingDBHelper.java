/*
 * Stores the branch list in one SQLite table whose primary key is the list index, so the saved
 * order comes back unchanged. saveBranchSettings rewrites the whole table and getAllBranchSettings
 * reads it sorted by that index; both close the database when done, and the next call opens it
 * again.
 */
package com.galnotra.module_branch_stock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.module_branch_stock.model.BranchSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored branch list, in the order the user gave it.
 */
public class BranchSettingDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "branch_settings";

    public BranchSettingDBHelper(Context context) {
        super(context, "branch_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (position INTEGER PRIMARY KEY, branch_name TEXT, server_address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The branches in their order, as a list the caller may change. */
    public ArrayList<BranchSetting> getAllBranchSettings() {
        ArrayList<BranchSetting> list = new ArrayList<>();
        // Sorting by position returns rows in saved order; try-with-resources closes the cursor
        // even if reading fails.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"branch_name", "server_address"}, null, null, null, null, "position")) {
            while (c.moveToNext()) {
                list.add(new BranchSetting(c.getString(0), c.getString(1)));
            }
        }
        close();
        return list;
    }

    /** Replaces the stored list with this one, keeping its order. */
    public void saveBranchSettings(List<BranchSetting> settings) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first makes positions start again at 0: [A, B, C] becomes rows 0, 1, 2, and
            // an empty list leaves the table empty.
            db.delete(TABLE, null, null);
            for (int i = 0; i < settings.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                values.put("branch_name", settings.get(i).getBranchName());
                values.put("server_address", settings.get(i).getServerAddress());
                db.insert(TABLE, null, values);
            }
            // Without this mark endTransaction rolls back, so an exception part-way keeps the old
            // list whole.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }
}
