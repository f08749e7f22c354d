/*
 * Keeps products for offline use in the local SQLite table articulos: writes them, looks them up,
 * prunes them after a sync, and can clear or rebuild the table. Each Articulo string field maps
 * one-to-one onto a same-named TEXT column. All writes go through articuloToContentValues, and all
 * reads that return Articulo objects go through cursorToArticulo. Every method works on the single
 * SQLiteDatabase handle held in database. That handle is opened from OfflinePosDatabaseHelper's
 * singleton at construction and replaced by refreshDatabaseConnection, which several methods call
 * first when the handle is closed. Failures are mostly caught, logged and turned into 0, false,
 * null, "" or an empty list rather than thrown.
 */
package com.galnotra.module_offline_pos.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnotra.module_offline_pos.data.model.Articulo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 离线模式商品数据访问对象
 */
public class ArticuloDao {
    private static final String TAG = "ArticuloDao";
    
    /**
     * The one connection shared by every method of this DAO. refreshDatabaseConnection swaps it
     * out, so code must read the field at the moment of use and not keep a copy.
     */
    private SQLiteDatabase database;
    /**
     * Holds the application context rather than the one passed in, so a long-lived DAO does not
     * keep an Activity reachable. The field is used only to reach the database helper.
     */
    private Context context;
    
    /**
     * The constructor opens the connection right away, so the first query can run without any
     * extra setup call.
     */
    public ArticuloDao(Context context) {
        this.context = context.getApplicationContext();
        refreshDatabaseConnection();
    }
    
    /**
     * 刷新数据库连接
     */
    public void refreshDatabaseConnection() {
        // An open handle is closed before it is replaced, so the old one is not left open. The
        // isOpen check skips closing a handle that is already closed.
        if (database != null && database.isOpen()) {
            database.close();
        }
        // The new handle comes from the helper's singleton instance, so each refresh asks the same
        // helper again rather than creating a new helper.
        database = OfflinePosDatabaseHelper.getInstance(context).getWritableDatabase();
        Log.d(TAG, "数据库连接已刷新");
    }
    
    /**
     * 将Articulo对象转换为ContentValues
     */
    private ContentValues articuloToContentValues(Articulo articulo) {
        // Copies every Articulo field, all Strings, under a key equal to the column name. A null
        // field becomes SQL NULL. ArticuloID is included but the auto-increment id column is not,
        // so an insert gets a fresh id from SQLite and an update leaves the existing id untouched.
        ContentValues values = new ContentValues();
        values.put("AliAdjuncion", articulo.AliAdjuncion);
        values.put("AliFechaCaducada", articulo.AliFechaCaducada);
        values.put("AliImportador", articulo.AliImportador);
        values.put("AliIngrediente", articulo.AliIngrediente);
        values.put("AliLugarFabricante", articulo.AliLugarFabricante);
        values.put("AliNumeroLote", articulo.AliNumeroLote);
        values.put("AliNumeroSanitario", articulo.AliNumeroSanitario);
        values.put("AliPesoNeto", articulo.AliPesoNeto);
        values.put("AliPesoTotal", articulo.AliPesoTotal);
        values.put("ArticuloID", articulo.ArticuloID);
        values.put("Bloqueado", articulo.Bloqueado);
        values.put("Cantidad1", articulo.Cantidad1);
        values.put("Cantidad2", articulo.Cantidad2);
        values.put("Cantidad3", articulo.Cantidad3);
        values.put("Cantidad4", articulo.Cantidad4);
        values.put("Cantidad5", articulo.Cantidad5);
        values.put("CantidadPorUnidad", articulo.CantidadPorUnidad);
        values.put("CantidadPorUnidad2", articulo.CantidadPorUnidad2);
        values.put("ClaseID", articulo.ClaseID);
        values.put("CodigoBarra", articulo.CodigoBarra);
        values.put("Descripcion", articulo.Descripcion);
        values.put("Descuento", articulo.Descuento);
        values.put("Descuento1", articulo.Descuento1);
        values.put("Descuento2", articulo.Descuento2);
        values.put("Descuento3", articulo.Descuento3);
        values.put("Descuento4", articulo.Descuento4);
        values.put("Descuento5", articulo.Descuento5);
        values.put("Descuento6", articulo.Descuento6);
        values.put("DescuentoCambioProhibido", articulo.DescuentoCambioProhibido);
        values.put("DibujoID", articulo.DibujoID);
        values.put("EmpresaID", articulo.EmpresaID);
        values.put("FacturaPorcentaje", articulo.FacturaPorcentaje);
        values.put("FechaCaducada", articulo.FechaCaducada);
        values.put("FechaPrecioCoste", articulo.FechaPrecioCoste);
        values.put("MaxiStock", articulo.MaxiStock);
        values.put("MiniStock", articulo.MiniStock);
        values.put("MultiCodigo", articulo.MultiCodigo);
        values.put("Nombre1", articulo.Nombre1);
        values.put("Nombre2", articulo.Nombre2);
        values.put("Nombre3", articulo.Nombre3);
        values.put("Nombre4", articulo.Nombre4);
        values.put("Nombre5", articulo.Nombre5);
        values.put("Nombre6", articulo.Nombre6);
        values.put("Nombre7", articulo.Nombre7);
        values.put("Nombre8", articulo.Nombre8);
        values.put("Nombre9", articulo.Nombre9);
        values.put("NombreCN", articulo.NombreCN);
        values.put("NombreES", articulo.NombreES);
        values.put("Observacion", articulo.Observacion);
        values.put("Oferta", articulo.Oferta);
        values.put("OrdenNo", articulo.OrdenNo);
        values.put("OrdenNoFinal", articulo.OrdenNoFinal);
        values.put("Precio1", articulo.Precio1);
        values.put("Precio2", articulo.Precio2);
        values.put("Precio3", articulo.Precio3);
        values.put("Precio4", articulo.Precio4);
        values.put("Precio5", articulo.Precio5);
        values.put("Precio6", articulo.Precio6);
        values.put("PrecioAmigo", articulo.PrecioAmigo);
        values.put("PrecioCoste", articulo.PrecioCoste);
        values.put("PrecioDetalle", articulo.PrecioDetalle);
        values.put("PrecioDomicilio", articulo.PrecioDomicilio);
        values.put("PrecioEspecial", articulo.PrecioEspecial);
        values.put("PrecioFactura", articulo.PrecioFactura);
        values.put("PrecioInternet", articulo.PrecioInternet);
        values.put("PrecioMayor", articulo.PrecioMayor);
        values.put("PrecioOferta", articulo.PrecioOferta);
        values.put("PrecioSocio", articulo.PrecioSocio);
        values.put("Privado", articulo.Privado);
        values.put("Prop1Titulo", articulo.Prop1Titulo);
        values.put("Prop2Titulo", articulo.Prop2Titulo);
        values.put("PropCount", articulo.PropCount);
        values.put("Recomendado", articulo.Recomendado);
        values.put("SerialNo", articulo.SerialNo);
        values.put("SitioEnAlmacen", articulo.SitioEnAlmacen);
        values.put("SitioEnEstante", articulo.SitioEnEstante);
        values.put("UnidadNombre", articulo.UnidadNombre);
        values.put("UnidadUsarRegla", articulo.UnidadUsarRegla);
        values.put("UsarDescuentoPorCantidad", articulo.UsarDescuentoPorCantidad);
        values.put("UsarPrecioPorCantidad", articulo.UsarPrecioPorCantidad);
        values.put("VolumenPeso", articulo.VolumenPeso);
        
        return values;
    }
    
    /**
     * 将Cursor转换为Articulo对象
     */
    private Articulo cursorToArticulo(Cursor cursor) {
        // Reads the row the cursor is currently on, so the caller must have positioned it first,
        // for example with moveToFirst. getColumnIndexOrThrow throws IllegalArgumentException if
        // any of these columns is missing from the cursor. That is why the queries feeding this
        // method pass a null projection, which selects all columns. NULL columns come back as null
        // strings.
        Articulo articulo = new Articulo();
        
        articulo.AliAdjuncion = cursor.getString(cursor.getColumnIndexOrThrow("AliAdjuncion"));
        articulo.AliFechaCaducada = cursor.getString(cursor.getColumnIndexOrThrow("AliFechaCaducada"));
        articulo.AliImportador = cursor.getString(cursor.getColumnIndexOrThrow("AliImportador"));
        articulo.AliIngrediente = cursor.getString(cursor.getColumnIndexOrThrow("AliIngrediente"));
        articulo.AliLugarFabricante = cursor.getString(cursor.getColumnIndexOrThrow("AliLugarFabricante"));
        articulo.AliNumeroLote = cursor.getString(cursor.getColumnIndexOrThrow("AliNumeroLote"));
        articulo.AliNumeroSanitario = cursor.getString(cursor.getColumnIndexOrThrow("AliNumeroSanitario"));
        articulo.AliPesoNeto = cursor.getString(cursor.getColumnIndexOrThrow("AliPesoNeto"));
        articulo.AliPesoTotal = cursor.getString(cursor.getColumnIndexOrThrow("AliPesoTotal"));
        articulo.ArticuloID = cursor.getString(cursor.getColumnIndexOrThrow("ArticuloID"));
        articulo.Bloqueado = cursor.getString(cursor.getColumnIndexOrThrow("Bloqueado"));
        articulo.Cantidad1 = cursor.getString(cursor.getColumnIndexOrThrow("Cantidad1"));
        articulo.Cantidad2 = cursor.getString(cursor.getColumnIndexOrThrow("Cantidad2"));
        articulo.Cantidad3 = cursor.getString(cursor.getColumnIndexOrThrow("Cantidad3"));
        articulo.Cantidad4 = cursor.getString(cursor.getColumnIndexOrThrow("Cantidad4"));
        articulo.Cantidad5 = cursor.getString(cursor.getColumnIndexOrThrow("Cantidad5"));
        articulo.CantidadPorUnidad = cursor.getString(cursor.getColumnIndexOrThrow("CantidadPorUnidad"));
        articulo.CantidadPorUnidad2 = cursor.getString(cursor.getColumnIndexOrThrow("CantidadPorUnidad2"));
        articulo.ClaseID = cursor.getString(cursor.getColumnIndexOrThrow("ClaseID"));
        articulo.CodigoBarra = cursor.getString(cursor.getColumnIndexOrThrow("CodigoBarra"));
        articulo.Descripcion = cursor.getString(cursor.getColumnIndexOrThrow("Descripcion"));
        articulo.Descuento = cursor.getString(cursor.getColumnIndexOrThrow("Descuento"));
        articulo.Descuento1 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento1"));
        articulo.Descuento2 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento2"));
        articulo.Descuento3 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento3"));
        articulo.Descuento4 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento4"));
        articulo.Descuento5 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento5"));
        articulo.Descuento6 = cursor.getString(cursor.getColumnIndexOrThrow("Descuento6"));
        articulo.DescuentoCambioProhibido = cursor.getString(cursor.getColumnIndexOrThrow("DescuentoCambioProhibido"));
        articulo.DibujoID = cursor.getString(cursor.getColumnIndexOrThrow("DibujoID"));
        articulo.EmpresaID = cursor.getString(cursor.getColumnIndexOrThrow("EmpresaID"));
        articulo.FacturaPorcentaje = cursor.getString(cursor.getColumnIndexOrThrow("FacturaPorcentaje"));
        articulo.FechaCaducada = cursor.getString(cursor.getColumnIndexOrThrow("FechaCaducada"));
        articulo.FechaPrecioCoste = cursor.getString(cursor.getColumnIndexOrThrow("FechaPrecioCoste"));
        articulo.MaxiStock = cursor.getString(cursor.getColumnIndexOrThrow("MaxiStock"));
        articulo.MiniStock = cursor.getString(cursor.getColumnIndexOrThrow("MiniStock"));
        articulo.MultiCodigo = cursor.getString(cursor.getColumnIndexOrThrow("MultiCodigo"));
        articulo.Nombre1 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre1"));
        articulo.Nombre2 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre2"));
        articulo.Nombre3 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre3"));
        articulo.Nombre4 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre4"));
        articulo.Nombre5 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre5"));
        articulo.Nombre6 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre6"));
        articulo.Nombre7 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre7"));
        articulo.Nombre8 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre8"));
        articulo.Nombre9 = cursor.getString(cursor.getColumnIndexOrThrow("Nombre9"));
        articulo.NombreCN = cursor.getString(cursor.getColumnIndexOrThrow("NombreCN"));
        articulo.NombreES = cursor.getString(cursor.getColumnIndexOrThrow("NombreES"));
        articulo.Observacion = cursor.getString(cursor.getColumnIndexOrThrow("Observacion"));
        articulo.Oferta = cursor.getString(cursor.getColumnIndexOrThrow("Oferta"));
        articulo.OrdenNo = cursor.getString(cursor.getColumnIndexOrThrow("OrdenNo"));
        articulo.OrdenNoFinal = cursor.getString(cursor.getColumnIndexOrThrow("OrdenNoFinal"));
        articulo.Precio1 = cursor.getString(cursor.getColumnIndexOrThrow("Precio1"));
        articulo.Precio2 = cursor.getString(cursor.getColumnIndexOrThrow("Precio2"));
        articulo.Precio3 = cursor.getString(cursor.getColumnIndexOrThrow("Precio3"));
        articulo.Precio4 = cursor.getString(cursor.getColumnIndexOrThrow("Precio4"));
        articulo.Precio5 = cursor.getString(cursor.getColumnIndexOrThrow("Precio5"));
        articulo.Precio6 = cursor.getString(cursor.getColumnIndexOrThrow("Precio6"));
        articulo.PrecioAmigo = cursor.getString(cursor.getColumnIndexOrThrow("PrecioAmigo"));
        articulo.PrecioCoste = cursor.getString(cursor.getColumnIndexOrThrow("PrecioCoste"));
        articulo.PrecioDetalle = cursor.getString(cursor.getColumnIndexOrThrow("PrecioDetalle"));
        articulo.PrecioDomicilio = cursor.getString(cursor.getColumnIndexOrThrow("PrecioDomicilio"));
        articulo.PrecioEspecial = cursor.getString(cursor.getColumnIndexOrThrow("PrecioEspecial"));
        articulo.PrecioFactura = cursor.getString(cursor.getColumnIndexOrThrow("PrecioFactura"));
        articulo.PrecioInternet = cursor.getString(cursor.getColumnIndexOrThrow("PrecioInternet"));
        articulo.PrecioMayor = cursor.getString(cursor.getColumnIndexOrThrow("PrecioMayor"));
        articulo.PrecioOferta = cursor.getString(cursor.getColumnIndexOrThrow("PrecioOferta"));
        articulo.PrecioSocio = cursor.getString(cursor.getColumnIndexOrThrow("PrecioSocio"));
        articulo.Privado = cursor.getString(cursor.getColumnIndexOrThrow("Privado"));
        articulo.Prop1Titulo = cursor.getString(cursor.getColumnIndexOrThrow("Prop1Titulo"));
        articulo.Prop2Titulo = cursor.getString(cursor.getColumnIndexOrThrow("Prop2Titulo"));
        articulo.PropCount = cursor.getString(cursor.getColumnIndexOrThrow("PropCount"));
        articulo.Recomendado = cursor.getString(cursor.getColumnIndexOrThrow("Recomendado"));
        articulo.SerialNo = cursor.getString(cursor.getColumnIndexOrThrow("SerialNo"));
        articulo.SitioEnAlmacen = cursor.getString(cursor.getColumnIndexOrThrow("SitioEnAlmacen"));
        articulo.SitioEnEstante = cursor.getString(cursor.getColumnIndexOrThrow("SitioEnEstante"));
        articulo.UnidadNombre = cursor.getString(cursor.getColumnIndexOrThrow("UnidadNombre"));
        articulo.UnidadUsarRegla = cursor.getString(cursor.getColumnIndexOrThrow("UnidadUsarRegla"));
        articulo.UsarDescuentoPorCantidad = cursor.getString(cursor.getColumnIndexOrThrow("UsarDescuentoPorCantidad"));
        articulo.UsarPrecioPorCantidad = cursor.getString(cursor.getColumnIndexOrThrow("UsarPrecioPorCantidad"));
        articulo.VolumenPeso = cursor.getString(cursor.getColumnIndexOrThrow("VolumenPeso"));
        
        return articulo;
    }
    
    /**
     * 批量插入或更新商品数据
     */
    public int bulkInsertOrUpdateArticulos(List<Articulo> articulos) {
        // A null or empty list returns 0 before the database is touched.
        if (articulos == null || articulos.isEmpty()) {
            Log.d(TAG, "批量插入/更新 - 输入列表为空，直接返回");
            return 0;
        }
        
        Log.d(TAG, "开始批量插入/更新 " + articulos.size() + " 条记录");
        
        // 检查数据库连接状态
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "批量插入前发现数据库连接已关闭，重新获取连接");
            // After a refresh the handle is checked again. If it is still unusable, 0 means
            // nothing was processed.
            refreshDatabaseConnection();
            
            // 再次检查是否成功获取了连接
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，放弃批量插入");
                return 0;
            }
        }
        
        // insertedCount counts rows either updated or inserted and is the value returned.
        // errorCount appears only in the log.
        int insertedCount = 0;
        int errorCount = 0;
        
        // 开始事务，失败时刷新连接后重试一次
        try {
            // All rows are written inside one transaction, so the batch commits once. Only an
            // IllegalStateException here leads to a refresh and a single retry. Any other
            // exception from beginTransaction is not caught and leaves this method.
            database.beginTransaction();
        } catch (IllegalStateException e) {
            Log.e(TAG, "开始事务失败，可能数据库已关闭: " + e.getMessage());
            refreshDatabaseConnection();
            try {
                database.beginTransaction();
            } catch (Exception retryE) {
                Log.e(TAG, "重试开始事务仍然失败: " + retryE.getMessage());
                return 0;
            }
        }
        
        try {
            // 处理每个商品
            for (Articulo articulo : articulos) {
                // The conversion runs outside the per-item try. A null element in the list
                // therefore throws into the outer catch, and the whole batch is rolled back
                // instead of skipping that one item.
                ContentValues values = articuloToContentValues(articulo);
                try {
                    // 检查ArticuloID是否有效
                    if (articulo.ArticuloID != null && !articulo.ArticuloID.trim().isEmpty()) {
                        // 尝试更新，如果不存在则插入
                        int rowsAffected = database.update(
                                "articulos",
                                values,
                                "ArticuloID = ?",
                                new String[]{articulo.ArticuloID}
                        );
                        
                        // The write is an upsert keyed on ArticuloID: update first, insert only
                        // when no row matched. Example: with IDs A (already stored) and B (new), A
                        // updates 1 row and B updates 0 and is inserted, so insertedCount ends at
                        // 2.
                        if (rowsAffected == 0) {
                            // 没有更新到记录，尝试插入
                            long result = database.insert("articulos", null, values);
                            // SQLiteDatabase.insert reports failure, such as a constraint
                            // violation, by returning -1 instead of throwing. The continue skips
                            // the success count for that item.
                            if (result == -1) {
                                errorCount++;
                                Log.e(TAG, "插入商品失败: " + articulo.ArticuloID);
                                continue;
                            }
                        }
                    } else {
                        // 直接插入，没有ID可以更新
                        long result = database.insert("articulos", null, values);
                        // An article with a null or blank ArticuloID is always inserted, and its
                        // ID value is stored as-is. Because the update step is never tried for it,
                        // sending the same ID-less article again adds another row.
                        if (result == -1) {
                            errorCount++;
                            Log.e(TAG, "插入无ID商品失败");
                            continue;
                        } else {
                            // On success insert returns the new row's rowid, which is what gets
                            // logged here.
                            Log.d(TAG, "插入无ID商品成功，新ID: " + result);
                        }
                    }
                    
                    // Reached for both a successful update and a successful insert. Failed inserts
                    // never reach this line because of the continue.
                    insertedCount++;
                } catch (Exception e) {
                    // A per-item exception, for example from update, skips only that article. The
                    // loop goes on, and the other rows still commit with the transaction.
                    errorCount++;
                    Log.e(TAG, "处理商品时出错: " + 
                            (articulo.ArticuloID != null ? articulo.ArticuloID : "无ID") + 
                            ", 错误: " + e.getMessage(), e);
                }
            }
            
            // 设置事务成功
            database.setTransactionSuccessful();
            Log.d(TAG, "批量插入/更新成功，共 " + insertedCount + " 条数据，失败 " + errorCount + " 条。");
        } catch (Exception e) {
            // Reached only by failures outside the per-item try, such as a null list element or
            // setTransactionSuccessful throwing. Because the transaction was never marked
            // successful in that case, endTransaction rolls it back.
            Log.e(TAG, "批量插入/更新商品数据失败: " + e.getMessage(), e);
            insertedCount = 0; // 整批回滚，没有保存任何记录
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back. The inTransaction guard avoids calling it when no transaction is active
            // on the current handle.
            try {
                // 结束事务
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                // A failure while ending the transaction is logged and the handle is refreshed.
                // The method still returns the count from the loop.
                Log.e(TAG, "结束事务时出错: " + e.getMessage(), e);
                // 尝试刷新连接
                refreshDatabaseConnection();
            }
        }
        
        // 验证数据是否成功插入
        try {
            // Verification only writes to the log. Its errors are caught so they can never change
            // the returned count.
            verifyDataInserted(insertedCount);
        } catch (Exception e) {
            Log.e(TAG, "验证数据插入时出错: " + e.getMessage(), e);
        }
        
        return insertedCount;
    }
    
    /**
     * 验证数据是否成功插入数据库
     */
    private void verifyDataInserted(int expectedCount) {
        // Compares the table's total row count with the number this batch wrote. The table can
        // also hold rows from earlier batches, so only a total below the batch count is flagged.
        // Example: 50 expected but 48 in the table logs a warning, while 50 expected and 300 in
        // the table passes. Nothing is returned.
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "验证数据插入前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法验证数据插入");
                return;
            }
        }
        
        Cursor cursor = null;
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst fails only if the query
            // itself failed.
            cursor = database.rawQuery("SELECT COUNT(*) FROM articulos", null);
            if (cursor != null && cursor.moveToFirst()) {
                int actualCount = cursor.getInt(0);
                Log.d(TAG, "验证数据插入: 期望 " + expectedCount + " 条记录, 实际有 " + actualCount + " 条记录");
                
                if (actualCount < expectedCount) {
                    Log.e(TAG, "警告: 实际插入的记录数少于期望值，可能有数据丢失");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "验证数据插入时出错: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 根据商品ID或条码查询商品
     */
    public Articulo getArticuloByIdOrBarcode(String idOrBarcode) {
        // Returns null in three cases: nothing matched, no usable connection, or the query failed.
        // Callers cannot tell these cases apart.
        Articulo articulo = null;
        Cursor cursor = null;
        
        // 检查数据库连接状态
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "查询商品前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法查询商品");
                return null;
            }
        }
        
        try {
            // Uses an exact match on either ArticuloID or CodigoBarra with limit "1". A code equal
            // to one product's ID and another product's barcode returns a single row, and with no
            // ORDER BY SQLite decides which one. A null idOrBarcode makes argument binding throw
            // IllegalArgumentException, which is caught below, so the result is null.
            cursor = database.query(
                    "articulos",
                    null,
                    "ArticuloID = ? OR CodigoBarra = ?",
                    new String[]{idOrBarcode, idOrBarcode},
                    null,
                    null,
                    null,
                    "1"
            );
            
            if (cursor != null && cursor.moveToFirst()) {
                articulo = cursorToArticulo(cursor);
                if (cursor.getCount() > 1) {
                    Log.w(TAG, "通过ID或条码查询到多条商品数据，只返回第一条：" + idOrBarcode);
                }
                Log.d(TAG, "通过ID或条码查询到商品: " + (articulo != null ? articulo.ArticuloID : "null"));
            } else {
                 Log.d(TAG, "未通过ID或条码查询到商品: " + idOrBarcode);
            }
        } catch (Exception e) {
            // The retry happens only for an IllegalStateException whose message contains
            // "already-closed", the wording Android uses for operations on a closed SQLite object.
            // Any other failure just logs and returns null.
            Log.e(TAG, "查询单个商品数据失败 (ID/条码): " + e.getMessage(), e);
            
            // 如果是数据库关闭相关的错误，尝试重新获取连接
            if (e instanceof IllegalStateException && e.getMessage() != null && 
                e.getMessage().contains("already-closed")) {
                Log.d(TAG, "数据库连接已关闭，尝试刷新连接并重试查询");
                
                try {
                    // 关闭当前游标
                    if (cursor != null) {
                        cursor.close();
                        // Setting cursor to null stops the finally block from closing the failed
                        // cursor a second time if the retry throws before assigning a new one.
                        cursor = null;
                    }
                    
                    // 刷新数据库连接
                    refreshDatabaseConnection();
                    
                    // 再次检查连接是否有效
                    if (database != null && database.isOpen()) {
                        // 重新执行查询
                        cursor = database.query(
                            "articulos",
                            null,
                            "ArticuloID = ? OR CodigoBarra = ?",
                            new String[]{idOrBarcode, idOrBarcode},
                            null,
                            null,
                            null,
                            "1"
                        );
                        
                        // The retry uses the same selection and limit. If it finds nothing,
                        // articulo stays null.
                        if (cursor != null && cursor.moveToFirst()) {
                            articulo = cursorToArticulo(cursor);
                            Log.d(TAG, "重试查询成功: " + (articulo != null ? articulo.ArticuloID : "null"));
                        }
                    }
                } catch (Exception retryE) {
                    Log.e(TAG, "重试查询商品数据失败: " + retryE.getMessage(), retryE);
                }
            }
        } finally {
            // Closes whichever cursor is current, the first one or the retry's, on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return articulo;
    }
    
    /**
     * 模糊查询商品
     */
    public List<Articulo> searchArticulos(String keyword) {
        // The result is never null. It is empty when nothing matched, when there is no connection,
        // or when the query failed.
        List<Articulo> articulos = new ArrayList<>();
        Cursor cursor = null;
        
        // 检查数据库连接状态
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "模糊查询商品前发现数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
            
            if (database == null || !database.isOpen()) {
                Log.e(TAG, "无法获取有效的数据库连接，无法模糊查询商品");
                return articulos;
            }
        }
        
        try {
            String query = "NombreCN LIKE ? OR NombreES LIKE ? OR CodigoBarra LIKE ?";
            // The keyword is wrapped for a substring match in any of the three columns. For
            // example "cola" becomes "%cola%". Any % or _ inside the keyword also act as
            // wildcards. SQLite's LIKE ignores case for ASCII letters by default. A null keyword
            // produces the pattern "%null%".
            String likeKeyword = "%" + keyword + "%";
            String[] args = new String[] {likeKeyword, likeKeyword, likeKeyword};
            
            // There is no ORDER BY and no limit, so every matching row is returned in whatever
            // order SQLite produces.
            cursor = database.query(
                    "articulos",
                    null,
                    query,
                    args,
                    null,
                    null,
                    null
            );
            
            // moveToFirst already positions the cursor on row one, so a do-while reads that row
            // before advancing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    articulos.add(cursorToArticulo(cursor));
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "通过关键词模糊查询到 " + articulos.size() + " 条商品数据。");
        } catch (Exception e) {
            Log.e(TAG, "模糊查询商品数据失败: " + e.getMessage(), e);
            
            // 如果是数据库关闭相关的错误，尝试重新获取连接
            if (e instanceof IllegalStateException && e.getMessage() != null && 
                e.getMessage().contains("already-closed")) {
                Log.d(TAG, "数据库连接已关闭，尝试刷新连接并重试模糊查询");
                
                try {
                    // 关闭当前游标
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    
                    // 刷新数据库连接
                    refreshDatabaseConnection();
                    
                    // 再次检查连接是否有效
                    if (database != null && database.isOpen()) {
                        // 重新执行查询
                        String query = "NombreCN LIKE ? OR NombreES LIKE ? OR CodigoBarra LIKE ?";
                        String likeKeyword = "%" + keyword + "%";
                        String[] args = new String[] {likeKeyword, likeKeyword, likeKeyword};
                        
                        cursor = database.query(
                            "articulos",
                            null,
                            query,
                            args,
                            null,
                            null,
                            null
                        );
                        
                        if (cursor != null && cursor.moveToFirst()) {
                            // The list is cleared because the failed first attempt may have added
                            // some rows before it threw, which would otherwise appear twice.
                            articulos.clear(); // 清空之前可能已经添加的结果
                            do {
                                articulos.add(cursorToArticulo(cursor));
                            } while (cursor.moveToNext());
                            Log.d(TAG, "重试模糊查询成功，查询到 " + articulos.size() + " 条商品数据。");
                        }
                    }
                } catch (Exception retryE) {
                    Log.e(TAG, "重试模糊查询商品数据失败: " + retryE.getMessage(), retryE);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return articulos;
    }
    
    /**
     * 检查是否有本地商品数据
     */
    public boolean hasArticulos() {
        // 检查数据库连接状态
        if (database == null || !database.isOpen()) {
            // Unlike the bulk write, this method does not re-check the handle after refreshing. If
            // it is still closed, the query below fails and the catch reports false.
            Log.d(TAG, "数据库连接已关闭，重新获取连接");
            refreshDatabaseConnection();
        }
        
        Cursor cursor = null;
        
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM articulos", null);
            
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                Log.d(TAG, "本地商品数据量: " + count);
                // Any positive count means true. A failed query or a missing row falls through to
                // false.
                return count > 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "检查商品数据失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
    
    /**
     * 删除ID不在给定集合中的商品（全量同步完成后，移除服务器已不再发送的商品）
     * @return 已删除的记录数
     */
    public int deleteArticulosNotIn(Set<String> articuloIds) {
        // Returns 0 if anything fails: the delete is rolled back and every article stays.
        if (database == null || !database.isOpen()) {
            // The handle is refreshed when closed. A failure after that lands in the catch and
            // yields 0.
            refreshDatabaseConnection();
        }
        int deletedCount = 0;
        List<String> staleIds = new ArrayList<>();
        // Only id and ArticuloID are read, so getString(0) is the internal id and getString(1) is
        // the ArticuloID.
        try (Cursor cursor = database.query("articulos", new String[]{"id", "ArticuloID"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // A row is kept only if its ArticuloID is in the given set, so an empty set marks
                // every row for deletion. Example: stored IDs A, B and C with the set {A, C} marks
                // only B's row, giving deletedCount 1. A null set throws here and the method
                // returns 0.
                if (!articuloIds.contains(cursor.getString(1))) {
                    staleIds.add(cursor.getString(0));
                }
            }
            // The ids are collected first and the transaction starts only after the scan ends. All
            // deletes then go through one commit or one rollback.
            database.beginTransaction();
            try {
                for (String id : staleIds) {
                    // Rows are deleted by the internal id captured during the scan. Each delete's
                    // affected-row count is added to the total.
                    deletedCount += database.delete("articulos", "id = ?", new String[]{id});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            Log.d(TAG, "全量同步后删除了 " + deletedCount + " 条服务器已不再发送的商品。");
        } catch (Exception e) {
            Log.e(TAG, "删除服务器已不再发送的商品失败: " + e.getMessage(), e);
            deletedCount = 0;
        }
        return deletedCount;
    }

    /**
     * 清空所有商品数据
     * @return 已删除的记录数
     */
    public int clearAllArticulos() {
        // Uses the handle as-is, with no closed-connection check, so the caller must make sure it
        // is open.
        int deletedCount = 0;
        
        try {
            Log.d(TAG, "开始清空商品数据表");
            
            // 先查询当前数据量
            Cursor cursor = null;
            int totalCount = 0;
            
            try {
                // The count before deleting is only logged. It does not affect the return value.
                cursor = database.rawQuery("SELECT COUNT(*) FROM articulos", null);
                if (cursor != null && cursor.moveToFirst()) {
                    totalCount = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            Log.d(TAG, "清空前数据量: " + totalCount);
            
            // 开始事务
            database.beginTransaction();
            
            // 执行删除
            deletedCount = database.delete("articulos", null, null);
            
            // 设置事务成功
            database.setTransactionSuccessful();
            
            Log.d(TAG, "已清空 " + deletedCount + " 条商品数据。");
            
            // 再次查询确认
            int afterCount = 0;
            cursor = null;
            try {
                // This runs before the finally calls endTransaction, so the same connection sees
                // its own uncommitted delete. afterCount therefore shows the delete's effect even
                // though the commit has not happened yet.
                cursor = database.rawQuery("SELECT COUNT(*) FROM articulos", null);
                if (cursor != null && cursor.moveToFirst()) {
                    afterCount = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Log.d(TAG, "清空后数据量: " + afterCount);
            
            if (afterCount > 0) {
                Log.e(TAG, "警告: 清空操作后仍有 " + afterCount + " 条数据");
            }
        } catch (Exception e) {
            // If the delete or setTransactionSuccessful fails, the finally rolls the delete back.
            // If only the after-count query fails, the delete is already marked successful, still
            // commits, and deletedCount is returned.
            Log.e(TAG, "清空所有商品数据失败: " + e.getMessage(), e);
        } finally {
            // Ends the transaction on every path once it has begun. It commits only if it was
            // marked successful.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
        
        return deletedCount;
    }
    
    /**
     * 插入商品数据
     */
    public long insertArticulo(Articulo articulo) {
        // Returns the new rowid, or -1 if the insert failed. There is no connection check and no
        // duplicate-ID check, so the caller must avoid duplicate IDs.
        return database.insert("articulos", null, articuloToContentValues(articulo));
    }
    
    /**
     * 更新商品数据
     */
    public int updateArticulo(Articulo articulo) {
        ContentValues values = articuloToContentValues(articulo);
        // Returns the number of rows changed, which is 0 when no row has this ArticuloID. A null
        // ArticuloID makes argument binding throw instead.
        return database.update("articulos", values, "ArticuloID = ?", new String[]{articulo.ArticuloID});
    }
    
    /**
     * 删除商品数据
     */
    public void deleteArticulo(String articuloId) {
        // Nothing is reported back. When no row matches, the call changes nothing.
        database.delete("articulos", "ArticuloID = ?", new String[]{articuloId});
    }
    
    /**
     * 执行SQL语句
     * @param sql SQL语句
     * @return 执行结果，成功返回true，失败返回false
     */
    public boolean executeSQL(String sql) {
        try {
            Log.d(TAG, "执行SQL: " + sql);
            // execSQL runs a single statement that returns no rows, and Android does not support
            // several semicolon-separated statements here. Any failure is logged and reported as
            // false rather than thrown.
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "执行SQL失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 执行查询SQL并返回结果字符串
     * @param sql SQL查询语句
     * @return 查询结果字符串
     */
    public String executeQuery(String sql) {
        StringBuilder result = new StringBuilder();
        Cursor cursor = null;
        
        try {
            Log.d(TAG, "执行查询SQL: " + sql);
            // Runs the SQL as-is with no bind arguments, so every value must already be written
            // into the string.
            cursor = database.rawQuery(sql, null);
            
            // The header line is written only when there is at least one row. An empty result
            // therefore gives "", the same as a failed query.
            if (cursor != null && cursor.moveToFirst()) {
                // 添加列名
                String[] columnNames = cursor.getColumnNames();
                for (String name : columnNames) {
                    result.append(name).append("\t");
                }
                result.append("\n");
                
                // 添加数据
                do {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Each value is followed by a tab, and each row ends with a tab and a
                        // newline. A SQL NULL is appended as the text "null". Example: columns id
                        // and Nombre1 with one row 7 and abc give "id\tNombre1\t\n7\tabc\t\n".
                        result.append(cursor.getString(i)).append("\t");
                    }
                    result.append("\n");
                } while (cursor.moveToNext());
            }
            
            return result.toString();
        } catch (Exception e) {
            Log.e(TAG, "执行查询SQL失败: " + e.getMessage(), e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 重建商品表（删除并重新创建表结构）
     * 警告：这将删除所有现有数据
     * @return 是否成功重建表
     */
    public boolean recreateTable() {
        // Drops and recreates the table. It returns true only once the CREATE has run inside the
        // transaction, and false on any failure, with the finally rolling the transaction back. No
        // connection check is made first.
        try {
            // 记录开始操作
            Log.w(TAG, "正在重建商品表结构，所有数据将被删除");
            
            // 检查表是否存在
            boolean tableExists = false;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", 
                        new String[]{"articulos"});
                // getCount is greater than 0 only when sqlite_master lists a table named
                // articulos.
                tableExists = cursor != null && cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // 开始事务
            database.beginTransaction();
            
            // 如果表存在，先删除
            if (tableExists) {
                // The drop runs inside the transaction. Because SQLite rolls back schema changes
                // too, a failing CREATE below leaves the old table and its data in place.
                database.execSQL("DROP TABLE IF EXISTS articulos");
                Log.d(TAG, "已删除原有商品表");
            }
            
            // 创建新表
            String CREATE_ARTICULOS_TABLE = "CREATE TABLE articulos (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ArticuloID TEXT UNIQUE," + // 唯一索引
                    "AliAdjuncion TEXT," +
                    "AliFechaCaducada TEXT," +
                    "AliImportador TEXT," +
                    "AliIngrediente TEXT," +
                    "AliLugarFabricante TEXT," +
                    "AliNumeroLote TEXT," +
                    "AliNumeroSanitario TEXT," +
                    "AliPesoNeto TEXT," +
                    "AliPesoTotal TEXT," +
                    "Bloqueado TEXT," +
                    "Cantidad1 TEXT," +
                    "Cantidad2 TEXT," +
                    "Cantidad3 TEXT," +
                    "Cantidad4 TEXT," +
                    "Cantidad5 TEXT," +
                    "CantidadPorUnidad TEXT," +
                    "CantidadPorUnidad2 TEXT," +
                    "ClaseID TEXT," +
                    "CodigoBarra TEXT," +
                    "Descripcion TEXT," +
                    "Descuento TEXT," +
                    "Descuento1 TEXT," +
                    "Descuento2 TEXT," +
                    "Descuento3 TEXT," +
                    "Descuento4 TEXT," +
                    "Descuento5 TEXT," +
                    "Descuento6 TEXT," +
                    "DescuentoCambioProhibido TEXT," +
                    "DibujoID TEXT," +
                    "EmpresaID TEXT," +
                    "FacturaPorcentaje TEXT," +
                    "FechaCaducada TEXT," +
                    "FechaPrecioCoste TEXT," +
                    "MaxiStock TEXT," +
                    "MiniStock TEXT," +
                    "MultiCodigo TEXT," +
                    "Nombre1 TEXT," +
                    "Nombre2 TEXT," +
                    "Nombre3 TEXT," +
                    "Nombre4 TEXT," +
                    "Nombre5 TEXT," +
                    "Nombre6 TEXT," +
                    "Nombre7 TEXT," +
                    "Nombre8 TEXT," +
                    "Nombre9 TEXT," +
                    "NombreCN TEXT," +
                    "NombreES TEXT," +
                    "Observacion TEXT," +
                    "Oferta TEXT," +
                    "OrdenNo TEXT," +
                    "OrdenNoFinal TEXT," +
                    "Precio1 TEXT," +
                    "Precio2 TEXT," +
                    "Precio3 TEXT," +
                    "Precio4 TEXT," +
                    "Precio5 TEXT," +
                    "Precio6 TEXT," +
                    "PrecioAmigo TEXT," +
                    "PrecioCoste TEXT," +
                    "PrecioDetalle TEXT," +
                    "PrecioDomicilio TEXT," +
                    "PrecioEspecial TEXT," +
                    "PrecioFactura TEXT," +
                    "PrecioInternet TEXT," +
                    "PrecioMayor TEXT," +
                    "PrecioOferta TEXT," +
                    "PrecioSocio TEXT," +
                    "Privado TEXT," +
                    "Prop1Titulo TEXT," +
                    "Prop2Titulo TEXT," +
                    "PropCount TEXT," +
                    "Recomendado TEXT," +
                    "SerialNo TEXT," +
                    "SitioEnAlmacen TEXT," +
                    "SitioEnEstante TEXT," +
                    "UnidadNombre TEXT," +
                    "UnidadUsarRegla TEXT," +
                    "UsarDescuentoPorCantidad TEXT," +
                    "UsarPrecioPorCantidad TEXT," +
                    "VolumenPeso TEXT)";
            // The new schema has an auto-increment id plus one TEXT column for each column the
            // mappers use. ArticuloID is UNIQUE, so inserting a second row with an existing
            // non-null ArticuloID fails.
            database.execSQL(CREATE_ARTICULOS_TABLE);
            Log.d(TAG, "已创建新的商品表");
            
            // 提交事务
            database.setTransactionSuccessful();
            // setTransactionSuccessful only marks the transaction. The commit happens when the
            // finally calls endTransaction.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "重建商品表失败: " + e.getMessage(), e);
            return false;
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
    }
    
    /**
     * 获取商品记录数
     * @return 商品记录数，出错时返回0
     */
    public int getArticuloCount() {
        // 检查数据库连接状态
        if (database == null || !database.isOpen()) {
            Log.d(TAG, "数据库连接已关闭，重新获取连接");
            // As in hasArticulos, the handle is not re-checked after refreshing. A failure in the
            // query is caught and reported as 0.
            refreshDatabaseConnection();
        }
        
        Cursor cursor = null;
        
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM articulos", null);
            
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取商品记录数失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // 0 is returned both for an empty table and for an error, so callers cannot tell the two
        // apart.
        return 0;
    }
}
