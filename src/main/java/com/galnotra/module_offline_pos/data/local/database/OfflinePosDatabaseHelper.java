/*
 * Defines the local SQLite schema for offline point-of-sale data: an article catalogue, suspended
 * tickets with their line items, sales order drafts, and ticket details with their line items.
 * getInstance hands out one helper for the whole process. The framework calls onCreate the first
 * time the file is opened and onUpgrade when the stored version is below DATABASE_VERSION;
 * onUpgrade drops every table before rebuilding, so any version bump discards stored rows. onOpen
 * turns on foreign key enforcement for writable connections so the cascading deletes on the two
 * item tables take effect. resetInstance and forceDeleteDatabase close the shared helper and clear
 * it, and the latter also removes the file.
 */
package com.galnotra.module_offline_pos.data.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * OfflinePosDatabaseHelper - Single point for table creation and schema
 * updates.
 * Tables live in the offline_pos.db database.
 */
public class OfflinePosDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "OfflinePosDbHelper";
    /**
     * The file name inside the app's database directory; forceDeleteDatabase deletes by this same
     * name, so both must stay in step.
     */
    private static final String DATABASE_NAME = "offline_pos.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which wipes every table. For example,
     * a device holding version 1 that opens with 2 gets onUpgrade(db, 1, 2) and loses its tickets
     * and articles.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Null until the first getInstance call and again after a reset or deletion. All three static
     * methods that touch it are synchronized on the class, so they cannot interleave.
     */
    private static OfflinePosDatabaseHelper instance;

    // Singleton pattern
    public static synchronized OfflinePosDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so a helper that lives as
            // long as the process does not hold an activity alive. Later calls ignore their
            // context argument and return this same object.
            instance = new OfflinePosDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private OfflinePosDatabaseHelper(Context context) {
        // A null cursor factory means default cursors. The file is not opened here; that happens
        // on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create all tables - single place for all DDL statements
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet, or when onUpgrade calls it after dropping
        // everything, inside the framework's open transaction.
        Log.d(TAG, "Creating database tables...");

        // Table: articulos
        db.execSQL("CREATE TABLE articulos ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ArticuloID TEXT UNIQUE,"
                + "AliAdjuncion TEXT,"
                + "AliFechaCaducada TEXT,"
                + "AliImportador TEXT,"
                + "AliIngrediente TEXT,"
                + "AliLugarFabricante TEXT,"
                + "AliNumeroLote TEXT,"
                + "AliNumeroSanitario TEXT,"
                + "AliPesoNeto TEXT,"
                + "AliPesoTotal TEXT,"
                + "Bloqueado TEXT,"
                + "Cantidad1 TEXT,"
                + "Cantidad2 TEXT,"
                + "Cantidad3 TEXT,"
                + "Cantidad4 TEXT,"
                + "Cantidad5 TEXT,"
                + "CantidadPorUnidad TEXT,"
                + "CantidadPorUnidad2 TEXT,"
                + "ClaseID TEXT,"
                + "CodigoBarra TEXT,"
                + "Descripcion TEXT,"
                + "Descuento TEXT,"
                + "Descuento1 TEXT,"
                + "Descuento2 TEXT,"
                + "Descuento3 TEXT,"
                + "Descuento4 TEXT,"
                + "Descuento5 TEXT,"
                + "Descuento6 TEXT,"
                + "DescuentoCambioProhibido TEXT,"
                + "DibujoID TEXT,"
                + "EmpresaID TEXT,"
                + "FacturaPorcentaje TEXT,"
                + "FechaCaducada TEXT,"
                + "FechaPrecioCoste TEXT,"
                + "MaxiStock TEXT,"
                + "MiniStock TEXT,"
                + "MultiCodigo TEXT,"
                + "Nombre1 TEXT,"
                + "Nombre2 TEXT,"
                + "Nombre3 TEXT,"
                + "Nombre4 TEXT,"
                + "Nombre5 TEXT,"
                + "Nombre6 TEXT,"
                + "Nombre7 TEXT,"
                + "Nombre8 TEXT,"
                + "Nombre9 TEXT,"
                + "NombreCN TEXT,"
                + "NombreES TEXT,"
                + "Observacion TEXT,"
                + "Oferta TEXT,"
                + "OrdenNo TEXT,"
                + "OrdenNoFinal TEXT,"
                + "Precio1 TEXT,"
                + "Precio2 TEXT,"
                + "Precio3 TEXT,"
                + "Precio4 TEXT,"
                + "Precio5 TEXT,"
                + "Precio6 TEXT,"
                + "PrecioAmigo TEXT,"
                + "PrecioCoste TEXT,"
                + "PrecioDetalle TEXT,"
                + "PrecioDomicilio TEXT,"
                + "PrecioEspecial TEXT,"
                + "PrecioFactura TEXT,"
                + "PrecioInternet TEXT,"
                + "PrecioMayor TEXT,"
                + "PrecioOferta TEXT,"
                + "PrecioSocio TEXT,"
                + "Privado TEXT,"
                + "Prop1Titulo TEXT,"
                + "Prop2Titulo TEXT,"
                + "PropCount TEXT,"
                + "Recomendado TEXT,"
                + "SerialNo TEXT,"
                + "SitioEnAlmacen TEXT,"
                + "SitioEnEstante TEXT,"
                + "UnidadNombre TEXT,"
                + "UnidadUsarRegla TEXT,"
                + "UsarDescuentoPorCantidad TEXT,"
                + "UsarPrecioPorCantidad TEXT,"
                + "VolumenPeso TEXT)");
        // Every articulos column apart from the surrogate id is TEXT, so prices, quantities and
        // stock limits are stored and compared as strings. ArticuloID is UNIQUE, so a second row
        // with the same id is rejected under SQLite's default conflict handling.
        Log.d(TAG, "Table articulos created.");

        // Table: ticket_colgando
        db.execSQL("CREATE TABLE ticket_colgando ("
                + "documentoNo INTEGER PRIMARY KEY,"
                + "documentoNoEnServidor INTEGER,"
                + "documentoNoOriginal INTEGER,"
                + "fecha INTEGER,"
                + "fechaEntrada INTEGER,"
                + "fechaOriginal INTEGER,"
                + "tiempoUltimoEditar INTEGER,"
                + "tiempoUltimoActualizar INTEGER,"
                + "cobrarTipo INTEGER,"
                + "descuento REAL,"
                + "descuento2 REAL,"
                + "descuentoDirecto REAL,"
                + "total REAL,"
                + "descuentoTotal REAL,"
                + "descuentoExtra REAL,"
                + "ganancias REAL,"
                + "cantidadTotal INTEGER,"
                + "paqueteTotal INTEGER,"
                + "cajaTotal INTEGER,"
                + "volumenPesoTotal REAL,"
                + "lineaTotal INTEGER,"
                + "reglaIVA INTEGER,"
                + "precioUsado INTEGER,"
                + "empresaID INTEGER,"
                + "sucursalID INTEGER,"
                + "clienteNombre TEXT,"
                + "cobrarIntentado INTEGER,"
                + "anulado INTEGER,"
                + "operadorID INTEGER,"
                + "agenteID INTEGER,"
                + "transportistaID INTEGER,"
                + "transporteModoID INTEGER,"
                + "envioGasto REAL,"
                + "almacenID INTEGER,"
                + "documentoAdjuntoSimbolo TEXT,"
                + "cocheNo TEXT,"
                + "ordenadorNombre TEXT,"
                + "deviceUUID TEXT,"
                + "documentoHash TEXT,"
                + "subTiendaID TEXT,"
                + "documentoIntercambioNo INTEGER,"
                + "colgarNota TEXT,"
                + "observacion TEXT,"
                + "ivaserie INTEGER);");
        // documentoNo is an INTEGER PRIMARY KEY, which SQLite treats as the rowid. An insert that
        // omits it gets a number one above the current maximum.
        Log.d(TAG, "Table ticket_colgando created.");

        // Table: suspended_ticket_item (FK -> ticket_colgando with CASCADE)
        db.execSQL("CREATE TABLE suspended_ticket_item ("
                + "itemId INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "documentoNo INTEGER NOT NULL,"
                + "articuloID TEXT,"
                + "propCount INTEGER,"
                + "propID1 TEXT,"
                + "propID2 TEXT,"
                + "propiedad TEXT,"
                + "serialNo TEXT,"
                + "codigoBarra TEXT,"
                + "codigoBarraBalanza INTEGER,"
                + "nombreES TEXT,"
                + "nombreCN TEXT,"
                + "precio REAL,"
                + "cantidad INTEGER,"
                + "descuento REAL,"
                + "descuentoCambioProhibido REAL,"
                + "precioCoste REAL,"
                + "comentario TEXT,"
                + "necesitaSerialNo INTEGER,"
                + "temporal INTEGER,"
                + "ordenNo INTEGER,"
                + "iva INTEGER,"
                + "req INTEGER,"
                + "FOREIGN KEY(documentoNo) REFERENCES "
                + "ticket_colgando(documentoNo"
                + ") ON DELETE CASCADE);");
        // Each suspended_ticket_item row must name an existing ticket_colgando documentoNo once
        // foreign keys are on. Deleting a suspended ticket removes all of its items through ON
        // DELETE CASCADE.
        Log.d(TAG, "Table suspended_ticket_item created.");

        // Table: sales_order_draft
        db.execSQL("CREATE TABLE sales_order_draft ("
                + "ticketNo TEXT PRIMARY KEY NOT NULL,"
                + "items TEXT,"
                + "checkOut INTEGER,"
                + "paid TEXT,"
                + "additionalDiscount REAL,"
                + "empresaId INTEGER);");
        // Unlike the ticket tables, a draft has no child table: its items live in the single TEXT
        // column, keyed by a text ticketNo that callers must supply.
        Log.d(TAG, "Table sales_order_draft created.");

        // Table: ticket_details
        db.execSQL("CREATE TABLE ticket_details ("
                + "documentoNo TEXT PRIMARY KEY NOT NULL,"
                + "documentoNoEnServidor INTEGER,"
                + "documentoNoOriginal INTEGER,"
                + "fecha INTEGER,"
                + "fechaEntrada INTEGER,"
                + "fechaOriginal INTEGER,"
                + "tiempoUltimoEditar INTEGER,"
                + "tiempoUltimoActualizar INTEGER,"
                + "documentoOrigenTipo TEXT,"
                + "documentoOrigenNo INTEGER,"
                + "documentoDestinoTipo TEXT,"
                + "documentoDestinoNo INTEGER,"
                + "cobrarTipo INTEGER,"
                + "formaDePago TEXT,"
                + "efectivo REAL,"
                + "descuento REAL,"
                + "descuento2 REAL,"
                + "descuentoDirecto REAL,"
                + "total REAL,"
                + "descuentoTotal REAL,"
                + "descuentoExtra REAL,"
                + "descuentoUsarRegla REAL,"
                + "ganancias REAL,"
                + "cobroTotal REAL,"
                + "cantidadTotal INTEGER,"
                + "paqueteTotal REAL,"
                + "cajaTotal REAL,"
                + "volumenPesoTotal REAL,"
                + "lineaTotal INTEGER,"
                + "reglaIVA REAL,"
                + "precioUsado REAL,"
                + "cajonID INTEGER,"
                + "empresaID INTEGER,"
                + "sucursalID INTEGER,"
                + "clienteIVAClase INTEGER,"
                + "clienteReglaIVA INTEGER,"
                + "usarClienteReglaIVA INTEGER,"
                + "agenteID INTEGER,"
                + "transportistaID INTEGER,"
                + "transporteModoID INTEGER,"
                + "envioGasto REAL,"
                + "cocheNo TEXT,"
                + "operadorID INTEGER,"
                + "verificadorID INTEGER,"
                + "almacenID INTEGER,"
                + "documentoAdjuntoSimbolo TEXT,"
                + "preFormaDePagoNo INTEGER,"
                + "ordenadorNombre TEXT,"
                + "deviceUUID TEXT,"
                + "documentoHash TEXT,"
                + "subTiendaID TEXT,"
                + "documentoIntercambioNo INTEGER,"
                + "abonoTotal REAL,"
                + "cobrado INTEGER,"
                + "bloqueado INTEGER,"
                + "anulado INTEGER,"
                + "modificando INTEGER,"
                + "emailMandado INTEGER,"
                + "progressID INTEGER,"
                + "progressStatus INTEGER,"
                + "logID INTEGER,"
                + "hayAdjunto INTEGER,"
                + "imprimido INTEGER,"
                + "observacion TEXT,"
                + "ivaserie INTEGER);");
        // ticket_details is keyed by a TEXT documentoNo rather than the integer key of
        // ticket_colgando. It is not a rowid alias, so each insert must provide the value.
        Log.d(TAG, "Table ticket_details created.");

        // Table: order_details_item (FK -> ticket_details)
        db.execSQL("CREATE TABLE order_details_item ("
                + "detailId INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "documentoNo TEXT NOT NULL,"
                + "articuloID TEXT,"
                + "propCount INTEGER,"
                + "propID1 TEXT,"
                + "propID2 TEXT,"
                + "propiedad TEXT,"
                + "serialNo TEXT,"
                + "codigoBarra TEXT,"
                + "codigoBarraBalanza INTEGER,"
                + "nombreES TEXT,"
                + "nombreCN TEXT,"
                + "precio REAL,"
                + "cantidad INTEGER,"
                + "descuento REAL,"
                + "descuentoCambioProhibido REAL,"
                + "precioCoste REAL,"
                + "comentario TEXT,"
                + "necesitaSerialNo INTEGER,"
                + "temporal INTEGER,"
                + "ordenNo INTEGER,"
                + "iva REAL,"
                + "req REAL,"
                + "FOREIGN KEY(documentoNo) REFERENCES "
                + "ticket_details(documentoNo"
                + ") ON DELETE CASCADE);");
        // order_details_item points at ticket_details by its text documentoNo with the same
        // cascade behaviour. Here iva and req are REAL, whereas the suspended item table declares
        // them INTEGER.
        Log.d(TAG, "Table order_details_item created.");

        Log.d(TAG, "Database tables created successfully.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every old/new version pair takes this same path, so no data is migrated. Each child item
        // table is dropped before its parent ticket table.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data.");
        db.execSQL("DROP TABLE IF EXISTS articulos");
        db.execSQL("DROP TABLE IF EXISTS suspended_ticket_item");
        db.execSQL("DROP TABLE IF EXISTS ticket_colgando");
        db.execSQL("DROP TABLE IF EXISTS sales_order_draft");
        db.execSQL("DROP TABLE IF EXISTS order_details_item");
        db.execSQL("DROP TABLE IF EXISTS ticket_details");
        // Rebuilding with the current DDL gives an upgraded device the same schema as a fresh
        // install.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key enforcement off per connection and does not store the setting
        // in the file, so it must be issued on every open. Without it, the ON DELETE CASCADE
        // clauses do nothing. Read-only connections skip it because they never delete.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * 重置数据库实例
     */
    public static synchronized void resetInstance(Context context) {
        // Closes the current helper, then builds and opens a new one. Callers still holding the
        // old helper or its connections are left with closed objects.
        if (instance != null) {
            try {
                // 确保关闭所有范围内的数据库对象
                SQLiteDatabase readableDb = instance.getReadableDatabase();
                // The helper normally caches one connection for both reads and writes, so this
                // usually closes the shared connection.
                if (readableDb != null && readableDb.isOpen()) {
                    Log.d(TAG, "关闭可读数据库连接");
                    readableDb.close();
                }
                // Because the cached connection was just closed, this call opens the file again,
                // which can run onCreate or onUpgrade, before it is closed below.
                SQLiteDatabase writableDb = instance.getWritableDatabase();
                if (writableDb != null && writableDb.isOpen()) {
                    Log.d(TAG, "关闭可写数据库连接");
                    writableDb.close();
                }
                // 关闭辅助类
                instance.close();
                Log.d(TAG, "数据库实例已关闭");
            } catch (Exception e) {
                Log.e(TAG, "关闭数据库实例失败: " + e.getMessage(), e);
            } finally {
                // Runs even when closing throws, so the next step always builds a new helper
                // rather than reusing a half-closed one.
                instance = null;
            }
        }

        // 创建新实例
        try {
            // Calling getInstance from here works because the class lock is reentrant. With
            // instance now null, it constructs a helper from the given context.
            instance = getInstance(context);
            Log.d(TAG, "数据库实例已重置");

            // 验证新实例是否可用
            SQLiteDatabase db = instance.getReadableDatabase();
            if (db != null && db.isOpen()) {
                Log.d(TAG, "新数据库实例验证成功");
            }
        } catch (Exception e) {
            Log.e(TAG, "重新获取数据库实例失败: " + e.getMessage(), e);
        }
    }

    /**
     * 强制删除数据库文件
     */
    public static synchronized boolean forceDeleteDatabase(Context context) {
        // 先关闭数据库连接
        if (instance != null) {
            // Closes the helper so the file is not held open while it is deleted.
            try {
                // If the file was not open yet, this opens it, possibly creating the schema, only
                // to close it again.
                SQLiteDatabase readableDb = instance.getReadableDatabase();
                if (readableDb != null && readableDb.isOpen()) {
                    readableDb.close();
                }
                instance.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭数据库实例失败: " + e.getMessage(), e);
            }
            // Cleared outside the try, so even a failed close leaves no stale helper. The next
            // getInstance builds a new one, which recreates an empty schema through onCreate.
            instance = null;
        }

        // 强制删除数据库
        boolean deleted = context.deleteDatabase(DATABASE_NAME);
        // Context.deleteDatabase returns false when nothing was removed, for example when the file
        // never existed, so "failed" here does not always mean an error.
        Log.d(TAG, "强制删除数据库文件: " + (deleted ? "成功" : "失败"));
        // The caller receives the deletion result; the static helper is already cleared whatever
        // that result is.
        return deleted;
    }
}
