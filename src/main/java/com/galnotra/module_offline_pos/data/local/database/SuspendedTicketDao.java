/*
 * Keeps suspended (held) tickets in a local SQLite database, as one header row in ticket_colgando
 * plus line rows in suspended_ticket_item, linked by documentoNo. Private helpers turn bean fields
 * into ContentValues for writes and turn cursor rows back into beans for reads, always by column
 * name. The public methods share one writable database handle, and they wrap multi-row writes in a
 * transaction so a header and its lines are committed or rolled back together. Insert and update
 * stamp the header key onto every line before writing it. Failures are logged and returned as -1,
 * 0, null, false or an empty list instead of being thrown.
 */
package com.galnotra.module_offline_pos.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnotra.module_offline_pos.data.model.SuspendedTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线挂单数据库操作类 (DAO - Data Access Object)
 */
public class SuspendedTicketDao {

    private static final String TAG = "SuspendedTicketDao";
    /**
     * Opened once in the constructor and reused by every method; no method here closes it, so it
     * stays open for the DAO's lifetime.
     */
    private SQLiteDatabase database;

    public SuspendedTicketDao(Context context) {
        OfflinePosDatabaseHelper dbHelper = OfflinePosDatabaseHelper.getInstance(context);
        // The handle is fetched eagerly, so constructing the DAO already opens the database rather
        // than waiting for the first query.
        database = dbHelper.getWritableDatabase();
    }

    // --- 辅助方法：将Java Bean转换为ContentValues ---

    private ContentValues ticketColgandoToContentValues(SuspendedTicket.TicketColgando tc) {
        // Keys must match the ticket_colgando column names and the names read back in
        // cursorToTicketColgando; an unknown key makes the insert or update fail. documentoNo is
        // written too, so an insert stores whatever key the bean already carries, while
        // insertSuspendedTicket links the lines using the row ID that insert returns.
        ContentValues values = new ContentValues();
        values.put("documentoNo", tc.getDocumentoNo());
        values.put("documentoNoEnServidor", tc.getDocumentoNoEnServidor());
        values.put("documentoNoOriginal", tc.getDocumentoNoOriginal());
        values.put("fecha", tc.getFecha());
        values.put("fechaEntrada", tc.getFechaEntrada());
        values.put("fechaOriginal", tc.getFechaOriginal());
        values.put("tiempoUltimoEditar", tc.getTiempoUltimoEditar());
        values.put("tiempoUltimoActualizar", tc.getTiempoUltimoActualizar());
        values.put("cobrarTipo", tc.getCobrarTipo());
        values.put("descuento", tc.getDescuento());
        values.put("descuento2", tc.getDescuento2());
        values.put("descuentoDirecto", tc.getDescuentoDirecto());
        values.put("total", tc.getTotal());
        values.put("descuentoTotal", tc.getDescuentoTotal());
        values.put("descuentoExtra", tc.getDescuentoExtra());
        values.put("ganancias", tc.getGanancias());
        values.put("cantidadTotal", tc.getCantidadTotal());
        values.put("paqueteTotal", tc.getPaqueteTotal());
        values.put("cajaTotal", tc.getCajaTotal());
        values.put("volumenPesoTotal", tc.getVolumenPesoTotal());
        values.put("lineaTotal", tc.getLineaTotal());
        values.put("reglaIVA", tc.getReglaIVA());
        values.put("precioUsado", tc.getPrecioUsado());
        values.put("empresaID", tc.getEmpresaID());
        values.put("sucursalID", tc.getSucursalID());
        values.put("clienteNombre", tc.getClienteNombre());
        values.put("cobrarIntentado", tc.getCobrarIntentado());
        values.put("anulado", tc.getAnulado());
        values.put("operadorID", tc.getOperadorID());
        values.put("agenteID", tc.getAgenteID());
        values.put("transportistaID", tc.getTransportistaID());
        values.put("transporteModoID", tc.getTransporteModoID());
        values.put("envioGasto", tc.getEnvioGasto());
        values.put("almacenID", tc.getAlmacenID());
        values.put("documentoAdjuntoSimbolo", tc.getDocumentoAdjuntoSimbolo());
        values.put("cocheNo", tc.getCocheNo());
        values.put("ordenadorNombre", tc.getOrdenadorNombre());
        values.put("deviceUUID", tc.getDeviceUUID());
        values.put("documentoHash", tc.getDocumentoHash());
        values.put("subTiendaID", tc.getSubTiendaID());
        values.put("documentoIntercambioNo", tc.getDocumentoIntercambioNo());
        values.put("colgarNota", tc.getColgarNota());
        values.put("observacion", tc.getObservacion());
        values.put("ivaserie", tc.getIvaserie());
        return values;
    }

    /**
     * documentoNo here is whatever the caller set on the item; both insertSuspendedTicket and
     * updateSuspendedTicket overwrite it with the header key just before calling this, so stale
     * values on the bean never reach the table.
     */
    private ContentValues suspendedTicketItemToContentValues(SuspendedTicket.SuspendedTicketItem item) {
        ContentValues values = new ContentValues();
        values.put("documentoNo", item.getDocumentoNo());
        values.put("articuloID", item.getArticuloID());
        values.put("propCount", item.getPropCount());
        values.put("propID1", item.getPropID1());
        values.put("propID2", item.getPropID2());
        values.put("propiedad", item.getPropiedad());
        values.put("serialNo", item.getSerialNo());
        values.put("codigoBarra", item.getCodigoBarra());
        values.put("codigoBarraBalanza", item.getCodigoBarraBalanza());
        values.put("nombreES", item.getNombreES());
        values.put("nombreCN", item.getNombreCN());
        values.put("precio", item.getPrecio());
        values.put("cantidad", item.getCantidad());
        values.put("descuento", item.getDescuento());
        values.put("descuentoCambioProhibido", item.getDescuentoCambioProhibido());
        values.put("precioCoste", item.getPrecioCoste());
        values.put("comentario", item.getComentario());
        values.put("necesitaSerialNo", item.getNecesitaSerialNo());
        values.put("temporal", item.getTemporal());
        values.put("ordenNo", item.getOrdenNo());
        values.put("iva", item.getIva());
        values.put("req", item.getReq());
        return values;
    }

    // --- 辅助方法：将Cursor转换为Java Bean ---

    private SuspendedTicket.TicketColgando cursorToTicketColgando(Cursor cursor) {
        // Each column is looked up with getColumnIndexOrThrow, so a renamed or missing column
        // throws IllegalArgumentException, which every public caller catches and turns into its
        // failure value.
        SuspendedTicket.TicketColgando tc = new SuspendedTicket.TicketColgando();
        tc.setDocumentoNo(cursor.getLong(cursor.getColumnIndexOrThrow("documentoNo")));
        tc.setDocumentoNoEnServidor(cursor.getInt(cursor.getColumnIndexOrThrow("documentoNoEnServidor")));
        tc.setDocumentoNoOriginal(cursor.getInt(cursor.getColumnIndexOrThrow("documentoNoOriginal")));
        tc.setFecha(cursor.getLong(cursor.getColumnIndexOrThrow("fecha")));
        tc.setFechaEntrada(cursor.getLong(cursor.getColumnIndexOrThrow("fechaEntrada")));
        // Only the three optional time columns are null-checked; for a NULL value the setter is
        // skipped and the bean keeps its own default instead of receiving a number read from NULL.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("fechaOriginal")))
            tc.setFechaOriginal(cursor.getLong(cursor.getColumnIndexOrThrow("fechaOriginal")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("tiempoUltimoEditar")))
            tc.setTiempoUltimoEditar(cursor.getLong(cursor.getColumnIndexOrThrow("tiempoUltimoEditar")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("tiempoUltimoActualizar")))
            tc.setTiempoUltimoActualizar(cursor.getLong(cursor.getColumnIndexOrThrow("tiempoUltimoActualizar")));
        tc.setCobrarTipo(cursor.getInt(cursor.getColumnIndexOrThrow("cobrarTipo")));
        tc.setDescuento(cursor.getDouble(cursor.getColumnIndexOrThrow("descuento")));
        tc.setDescuento2(cursor.getDouble(cursor.getColumnIndexOrThrow("descuento2")));
        tc.setDescuentoDirecto(cursor.getDouble(cursor.getColumnIndexOrThrow("descuentoDirecto")));
        tc.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total")));
        tc.setDescuentoTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("descuentoTotal")));
        tc.setDescuentoExtra(cursor.getDouble(cursor.getColumnIndexOrThrow("descuentoExtra")));
        tc.setGanancias(cursor.getDouble(cursor.getColumnIndexOrThrow("ganancias")));
        tc.setCantidadTotal(cursor.getInt(cursor.getColumnIndexOrThrow("cantidadTotal")));
        tc.setPaqueteTotal(cursor.getInt(cursor.getColumnIndexOrThrow("paqueteTotal")));
        tc.setCajaTotal(cursor.getInt(cursor.getColumnIndexOrThrow("cajaTotal")));
        tc.setVolumenPesoTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("volumenPesoTotal")));
        tc.setLineaTotal(cursor.getInt(cursor.getColumnIndexOrThrow("lineaTotal")));
        tc.setReglaIVA(cursor.getInt(cursor.getColumnIndexOrThrow("reglaIVA")));
        tc.setPrecioUsado(cursor.getInt(cursor.getColumnIndexOrThrow("precioUsado")));
        tc.setEmpresaID(cursor.getLong(cursor.getColumnIndexOrThrow("empresaID")));
        tc.setSucursalID(cursor.getInt(cursor.getColumnIndexOrThrow("sucursalID")));
        tc.setClienteNombre(cursor.getString(cursor.getColumnIndexOrThrow("clienteNombre")));
        tc.setCobrarIntentado(cursor.getInt(cursor.getColumnIndexOrThrow("cobrarIntentado")));
        tc.setAnulado(cursor.getInt(cursor.getColumnIndexOrThrow("anulado")));
        tc.setOperadorID(cursor.getLong(cursor.getColumnIndexOrThrow("operadorID")));
        tc.setAgenteID(cursor.getInt(cursor.getColumnIndexOrThrow("agenteID")));
        tc.setTransportistaID(cursor.getInt(cursor.getColumnIndexOrThrow("transportistaID")));
        tc.setTransporteModoID(cursor.getInt(cursor.getColumnIndexOrThrow("transporteModoID")));
        tc.setEnvioGasto(cursor.getDouble(cursor.getColumnIndexOrThrow("envioGasto")));
        tc.setAlmacenID(cursor.getInt(cursor.getColumnIndexOrThrow("almacenID")));
        tc.setDocumentoAdjuntoSimbolo(cursor.getString(cursor.getColumnIndexOrThrow("documentoAdjuntoSimbolo")));
        tc.setCocheNo(cursor.getString(cursor.getColumnIndexOrThrow("cocheNo")));
        tc.setOrdenadorNombre(cursor.getString(cursor.getColumnIndexOrThrow("ordenadorNombre")));
        tc.setDeviceUUID(cursor.getString(cursor.getColumnIndexOrThrow("deviceUUID")));
        tc.setDocumentoHash(cursor.getString(cursor.getColumnIndexOrThrow("documentoHash")));
        tc.setSubTiendaID(cursor.getString(cursor.getColumnIndexOrThrow("subTiendaID")));
        tc.setDocumentoIntercambioNo(cursor.getInt(cursor.getColumnIndexOrThrow("documentoIntercambioNo")));
        tc.setColgarNota(cursor.getString(cursor.getColumnIndexOrThrow("colgarNota")));
        tc.setObservacion(cursor.getString(cursor.getColumnIndexOrThrow("observacion")));
        tc.setIvaserie(cursor.getInt(cursor.getColumnIndexOrThrow("ivaserie")));
        return tc;
    }

    /**
     * Unlike the header mapper, nothing here is null-checked, so every column is read with the
     * plain typed getter for that column.
     */
    private SuspendedTicket.SuspendedTicketItem cursorToSuspendedTicketItem(Cursor cursor) {
        SuspendedTicket.SuspendedTicketItem item = new SuspendedTicket.SuspendedTicketItem();
        item.setDocumentoNo(cursor.getLong(cursor.getColumnIndexOrThrow("documentoNo")));
        item.setArticuloID(cursor.getString(cursor.getColumnIndexOrThrow("articuloID")));
        item.setPropCount(cursor.getInt(cursor.getColumnIndexOrThrow("propCount")));
        item.setPropID1(cursor.getString(cursor.getColumnIndexOrThrow("propID1")));
        item.setPropID2(cursor.getString(cursor.getColumnIndexOrThrow("propID2")));
        item.setPropiedad(cursor.getString(cursor.getColumnIndexOrThrow("propiedad")));
        item.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));
        item.setCodigoBarra(cursor.getString(cursor.getColumnIndexOrThrow("codigoBarra")));
        item.setCodigoBarraBalanza(cursor.getInt(cursor.getColumnIndexOrThrow("codigoBarraBalanza")));
        item.setNombreES(cursor.getString(cursor.getColumnIndexOrThrow("nombreES")));
        item.setNombreCN(cursor.getString(cursor.getColumnIndexOrThrow("nombreCN")));
        item.setPrecio(cursor.getDouble(cursor.getColumnIndexOrThrow("precio")));
        item.setCantidad(cursor.getInt(cursor.getColumnIndexOrThrow("cantidad")));
        item.setDescuento(cursor.getDouble(cursor.getColumnIndexOrThrow("descuento")));
        item.setDescuentoCambioProhibido(cursor.getDouble(cursor.getColumnIndexOrThrow("descuentoCambioProhibido")));
        item.setPrecioCoste(cursor.getDouble(cursor.getColumnIndexOrThrow("precioCoste")));
        item.setComentario(cursor.getString(cursor.getColumnIndexOrThrow("comentario")));
        item.setNecesitaSerialNo(cursor.getInt(cursor.getColumnIndexOrThrow("necesitaSerialNo")));
        item.setTemporal(cursor.getInt(cursor.getColumnIndexOrThrow("temporal")));
        item.setOrdenNo(cursor.getInt(cursor.getColumnIndexOrThrow("ordenNo")));
        item.setIva(cursor.getInt(cursor.getColumnIndexOrThrow("iva")));
        item.setReq(cursor.getInt(cursor.getColumnIndexOrThrow("req")));
        return item;
    }

    // --- 核心 CRUD 方法 ---

    /**
     * 插入一条挂单数据 (主信息和明细)
     *
     * @param suspendedTicket 挂单对象
     * @return 插入的挂单主信息的documentoNo，或-1表示失败
     */
    public long insertSuspendedTicket(SuspendedTicket suspendedTicket) {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached; every other path, including a thrown exception, rolls back both tables.
        database.beginTransaction(); // 开启事务
        long ticketId = -1;
        try {
            // 插入主表
            ContentValues ticketValues = ticketColgandoToContentValues(suspendedTicket.getTicketColgando());
            // insert returns -1 on failure; in that case no lines are written and the transaction
            // ends without the success flag, so the method returns -1 with nothing stored.
            ticketId = database.insert("ticket_colgando", null, ticketValues);

            if (ticketId != -1) {
                // 插入明细表
                if (suspendedTicket.getDetails() != null) {
                    for (SuspendedTicket.SuspendedTicketItem item : suspendedTicket.getDetails()) {
                        // This mutates the caller's item objects, so after the call each item in
                        // the passed ticket carries the new header key.
                        item.setDocumentoNo(ticketId); // 确保外键正确
                        ContentValues itemValues = suspendedTicketItemToContentValues(item);
                        long itemId = database.insert("suspended_ticket_item", null, itemValues);
                        if (itemId == -1) {
                            // 如果明细插入失败，整个事务回滚
                            Log.e(TAG, "插入挂单明细失败: " + item.getArticuloID());
                            // Throwing jumps to the catch block and skips
                            // setTransactionSuccessful, so the already inserted header and earlier
                            // lines are undone too. For example, with three lines where the second
                            // fails, the header and the first line roll back and the method
                            // returns -1.
                            throw new RuntimeException("Failed to insert suspended ticket item.");
                        }
                    }
                }
                database.setTransactionSuccessful(); // 标记事务成功
                Log.d(TAG, "成功插入挂单，单据号: " + ticketId);
            } else {
                Log.e(TAG, "插入挂单主信息失败。");
            }
        } catch (Exception e) {
            Log.e(TAG, "插入挂单失败: " + e.getMessage(), e);
            // Without this reset the caller would receive the row ID of a header that was just
            // rolled back.
            ticketId = -1; // 事务已回滚，标记失败
        } finally {
            database.endTransaction(); // 结束事务
        }
        return ticketId;
    }

    /**
     * 更新一条挂单数据 (主信息和明细)
     *
     * @param suspendedTicket 要更新的挂单对象
     * @return 受影响的行数
     */
    public int updateSuspendedTicket(SuspendedTicket suspendedTicket) {
        database.beginTransaction();
        int affectedRows = 0;
        try {
            // The header's own key is both the WHERE value for the update and the foreign key
            // given to every rewritten line.
            long documentoNo = suspendedTicket.getTicketColgando().getDocumentoNo();

            // 更新主表
            ContentValues ticketValues = ticketColgandoToContentValues(suspendedTicket.getTicketColgando());
            // ticketValues also contains documentoNo, which is set to the same value it is matched
            // on, so the key itself does not change.
            affectedRows = database.update("ticket_colgando", ticketValues,
                    "documentoNo = ?", new String[]{String.valueOf(documentoNo)});

            // Zero rows means no header has this documentoNo; the lines are then left untouched
            // and 0 is returned. Otherwise the lines are replaced wholesale: every existing line
            // for the document is deleted and the current details are inserted, so null or empty
            // details leave the ticket with no lines at all.
            if (affectedRows > 0) {
                // 删除旧明细
                database.delete("suspended_ticket_item",
                        "documentoNo = ?", new String[]{String.valueOf(documentoNo)});

                // 插入新明细
                if (suspendedTicket.getDetails() != null) {
                    for (SuspendedTicket.SuspendedTicketItem item : suspendedTicket.getDetails()) {
                        item.setDocumentoNo(documentoNo); // 确保外键正确
                        ContentValues itemValues = suspendedTicketItemToContentValues(item);
                        long itemId = database.insert("suspended_ticket_item", null, itemValues);
                        if (itemId == -1) {
                            Log.e(TAG, "更新挂单时，插入挂单明细失败: " + item.getArticuloID());
                            // As in insert, the throw skips the success flag, so the header update
                            // and the line delete are rolled back and the stored ticket stays as
                            // it was.
                            throw new RuntimeException("Failed to insert suspended ticket item during update.");
                        }
                    }
                }
                database.setTransactionSuccessful();
                Log.d(TAG, "成功更新挂单，单据号: " + documentoNo);
            } else {
                Log.e(TAG, "更新挂单主信息失败，单据号: " + documentoNo);
            }
        } catch (Exception e) {
            Log.e(TAG, "更新挂单失败: " + e.getMessage(), e);
            // The header update may already have set affectedRows to 1 before a line failed;
            // resetting it keeps the return value consistent with the rolled-back state.
            affectedRows = 0; // 事务已回滚，标记失败
        } finally {
            database.endTransaction();
        }
        return affectedRows;
    }

    /**
     * 删除一条挂单数据
     *
     * @param documentoNo 要删除挂单的单据号
     * @return 受影响的行数
     */
    public int deleteSuspendedTicket(long documentoNo) {
        // Only ticket_colgando is deleted here. The result is 0 when no header matches or when an
        // error is caught, so callers cannot tell those two cases apart.
        database.beginTransaction();
        int affectedRows = 0;
        try {
            // 删除主表
            affectedRows = database.delete("ticket_colgando",
                    "documentoNo = ?", new String[]{String.valueOf(documentoNo)});

            database.setTransactionSuccessful();
            Log.d(TAG, "成功删除挂单，单据号: " + documentoNo + ", 影响行数: " + affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "删除挂单失败: " + e.getMessage(), e);
        } finally {
            database.endTransaction();
        }
        return affectedRows;
    }

    /**
     * 根据单据号查询挂单数据 (主信息和明细)
     *
     * @param documentoNo 挂单的单据号
     * @return SuspendedTicket对象，如果找不到则返回null
     */
    public SuspendedTicket getSuspendedTicketByDocumentoNo(long documentoNo) {
        // Returns null both when no header matches and when any query or mapping step throws.
        SuspendedTicket suspendedTicket = null;
        Cursor ticketCursor = null;
        Cursor itemCursor = null;

        try {
            // 查询主表
            ticketCursor = database.query(
                    "ticket_colgando",
                    null, // columns
                    "documentoNo = ?",
                    new String[]{String.valueOf(documentoNo)},
                    null, null, null // groupBy, having, orderBy
            );

            // moveToFirst returns false for an empty result, which leaves the result null; when
            // rows exist only the first one is mapped, since documentoNo is used as a
            // single-ticket key.
            if (ticketCursor != null && ticketCursor.moveToFirst()) {
                suspendedTicket = new SuspendedTicket();
                suspendedTicket.setTicketColgando(cursorToTicketColgando(ticketCursor));

                // 查询明细表
                itemCursor = database.query(
                        "suspended_ticket_item",
                        null, // columns
                        "documentoNo = ?",
                        new String[]{String.valueOf(documentoNo)},
                        null, null, null
                );

                // The list is set even when the ticket has no lines, so a found ticket always has
                // a non-null, possibly empty, details list.
                List<SuspendedTicket.SuspendedTicketItem> details = new ArrayList<>();
                if (itemCursor != null && itemCursor.moveToFirst()) {
                    do {
                        details.add(cursorToSuspendedTicketItem(itemCursor));
                    } while (itemCursor.moveToNext());
                }
                suspendedTicket.setDetails(details);
            }
        } catch (Exception e) {
            Log.e(TAG, "查询挂单失败: " + e.getMessage(), e);
            suspendedTicket = null; // 发生错误时返回null
        } finally {
            // Both cursors are closed on every path; itemCursor is still null when the header was
            // not found or the header query threw.
            if (ticketCursor != null) ticketCursor.close();
            if (itemCursor != null) itemCursor.close();
        }
        return suspendedTicket;
    }

    /**
     * 获取所有挂单的 TicketColgando 记录。
     * 注意：此方法只返回挂单的主信息，不包括其明细。
     *
     * @return 所有挂单的 TicketColgando 列表
     */
    public List<SuspendedTicket.TicketColgando> getAllSuspendedTicketSummaries() {
        // Headers are mapped with the same helper as the single lookup, but the line table is
        // never queried. An empty table and a failed query both yield an empty list.
        List<SuspendedTicket.TicketColgando> ticketColgandoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 查询所有主表数据
            cursor = database.query(
                    "ticket_colgando",
                    null, // 查询所有列
                    null, null, null, null, // 无筛选条件
                    "fecha DESC" // 按时间降序排列
            );

            // The do/while after moveToFirst maps every row exactly once, including a single-row
            // result, and skips the loop when there are no rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ticketColgandoList.add(cursorToTicketColgando(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "获取所有挂单摘要失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ticketColgandoList;
    }

    /**
     * 检查本地是否有挂单数据
     * @return 如果有至少一条挂单记录则返回true，否则返回false
     */
    public boolean hasSuspendedTickets() {
        boolean hasData = false;
        Cursor cursor = null;
        try {
            // 查询 ticket_colgando 表的总记录数
            cursor = database.rawQuery("SELECT COUNT(*) FROM ticket_colgando", null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                Log.d(TAG, "本地挂单数据量: " + count);
                hasData = count > 0; // 如果数量大于0，则表示有数据
            }
        } catch (Exception e) {
            // An error is reported the same way as an empty table, so false does not guarantee
            // that the table is empty.
            Log.e(TAG, "检查挂单数据失败: " + e.getMessage(), e);
            // 发生异常时返回false
            hasData = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasData;
    }

    /**
     * 清空所有挂单数据（主表和明细表）。
     * 警告：此操作不可逆，请谨慎使用！
     */
    public void clearAllSuspendedTickets() {
        // Lines are deleted before headers, inside one transaction, so either both tables are
        // emptied or, if an exception occurs, the rollback restores both. Errors are only logged,
        // and the void return gives the caller no signal of failure.
        database.beginTransaction();
        try {
            // 删除所有明细表
            int deletedItems = database.delete("suspended_ticket_item", null, null);
            // 删除所有主表
            int deletedTickets = database.delete("ticket_colgando", null, null);
            database.setTransactionSuccessful();
            // delete with a null WHERE clause returns the number of rows removed, so these counts
            // reflect what was actually cleared from each table.
            Log.d(TAG, "已清空 " + deletedItems + " 条挂单明细数据和 " + deletedTickets + " 条挂单主数据。");
        } catch (Exception e) {
            Log.e(TAG, "清空所有挂单数据失败: " + e.getMessage(), e);
        } finally {
            database.endTransaction();
        }
    }
}
