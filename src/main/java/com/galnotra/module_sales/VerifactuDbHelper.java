package com.galnotra.module_sales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The invoice log's database (verifactu_log.db): the requests sent (one per numero), the responses
 * received (one per uuid) and the log rows. The log rows point to the other two by value, with no foreign
 * keys, so they outlive a request sent again and need no response row.
 */
public class VerifactuDbHelper extends SQLiteOpenHelper {

    public VerifactuDbHelper(Context context) {
        super(context, "verifactu_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE verifactu_requests (numero TEXT PRIMARY KEY, serie TEXT, fecha_expedicion TEXT,"
                + " tipo_factura TEXT, descripcion TEXT, nif TEXT, nombre_cliente TEXT, importe_total TEXT,"
                + " lineas_json TEXT, raw_request_json TEXT)");
        db.execSQL("CREATE TABLE verifactu_responses (uuid TEXT PRIMARY KEY, estado TEXT, url_aeat TEXT,"
                + " qr_base64 TEXT, error_message_response TEXT, raw_response_json TEXT)");
        db.execSQL("CREATE TABLE api_call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_numero_fk TEXT,"
                + " response_uuid_fk TEXT, timestamp INTEGER, upload_status TEXT, failure_reason TEXT,"
                + " display_numero TEXT, display_uuid TEXT, display_importe_total TEXT,"
                + " display_nombre_cliente TEXT, display_fecha_expedicion TEXT, display_descripcion TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
