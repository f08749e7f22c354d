package com.galnotra.module_sales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galnotra.module_sales.model.VerifactuCreateRequest;
import com.galnotra.module_sales.model.VerifactuCreateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Log rows in api_call_logs point to verifactu_requests through request_numero_fk, which holds the
 * request's numero, and to verifactu_responses through response_uuid_fk, which holds the response
 * uuid. A log row also carries display_* copies, so the list queries read only that table.
 */
public class VerifactuLogRepository {

    private static final String TAG = "VerifactuLogRepo";
    private VerifactuDbHelper dbHelper;
    private Gson gson;

    public VerifactuLogRepository(Context context) {
        this.dbHelper = new VerifactuDbHelper(context.getApplicationContext());
        this.gson = new Gson();
    }

    // Helper to get content values from request pojo
    private ContentValues getRequestContentValues(VerifactuCreateRequest requestPojo) {
        ContentValues values = new ContentValues();
        if (requestPojo == null) {
            Log.w(TAG, "getRequestContentValues called with null requestPojo");
            return values; // Return empty values if pojo is null
        }
        values.put("numero", requestPojo.getNumero());
        values.put("serie", requestPojo.getSerie());
        values.put("fecha_expedicion", requestPojo.getFechaExpedicion());
        values.put("tipo_factura", requestPojo.getTipoFactura());
        values.put("descripcion", requestPojo.getDescripcion());
        values.put("nif", requestPojo.getNif());
        values.put("nombre_cliente", requestPojo.getNombre());
        values.put("importe_total", requestPojo.getImporteTotal());

        // Save lineas as JSON string
        if (requestPojo.getLineas() != null) {
            // The list is stored as JSON text. A null list becomes SQL NULL rather than the text
            // "null" that Gson would produce.
            values.put("lineas_json", gson.toJson(requestPojo.getLineas()));
        } else {
            values.putNull("lineas_json");
        }

        // Save the entire request POJO as JSON for raw_request_json
        values.put("raw_request_json", gson.toJson(requestPojo));
        return values;
    }

    // Helper to get content values from response pojo
    private ContentValues getResponseContentValues(VerifactuCreateResponse responsePojo, String rawResponseString) {
        ContentValues values = new ContentValues();
        if (responsePojo == null) {
            Log.w(TAG, "getResponseContentValues called with null responsePojo");
            return values; // Return empty values if pojo is null
        }
        if (responsePojo.getUuid() == null) {
            Log.w(TAG, "getResponseContentValues called for responsePojo without UUID. Raw JSON: " + rawResponseString);
            // Still keep the raw JSON if it exists, even without a UUID
            if (rawResponseString != null) {
                values.put("raw_response_json", rawResponseString);
            }
            return values; // Return without UUID so callers can detect the incomplete record
        }
        values.put("uuid", responsePojo.getUuid());
        values.put("estado", responsePojo.getEstado());
        values.put("url_aeat", responsePojo.getUrl());
        values.put("qr_base64", responsePojo.getQr());
        values.put("error_message_response", responsePojo.getError());
        values.put("raw_response_json", rawResponseString); // Store the original raw JSON
        return values;
    }

    /**
     * Adds a log entry to the database for an API call.
     *
     * @param requestPojo The request object. If it or its numero is null, nothing is logged.
     * @param responsePojo The response object. Can be null.
     * @param rawResponseJson The full JSON string of the response. Can be null.
     * @param success Whether the API call was considered successful.
     * @param failureReason If success is false, an optional reason.
     * @return The ID of the newly inserted log entry, or -1 if an error occurred.
     */
    public long addApiCallLog(VerifactuCreateRequest requestPojo,
                              VerifactuCreateResponse responsePojo,
                              String rawResponseJson,
                              boolean success,
                              String failureReason) {
        if (requestPojo == null || requestPojo.getNumero() == null) {
            Log.e(TAG, "Request or request numero cannot be null for logging.");
            return -1;
        }

        // All writes happen in one transaction. setTransactionSuccessful is reached only at the
        // end, so an exception in any insert lets the finally block roll back the request,
        // response and log rows together.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // 1. Insert or replace the request
            ContentValues requestValues = getRequestContentValues(requestPojo);
            if (requestValues.size() > 0) {
                // With CONFLICT_REPLACE, a row that clashes on a unique constraint is deleted and
                // reinserted instead of failing. Log rows reference the request only by numero, so
                // older log rows for the same numero then resolve to the newest request data.
                db.insertWithOnConflict(
                        "verifactu_requests",
                        null,
                        requestValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                );
            } else {
                Log.e(TAG, "Request content values are empty. Cannot log for numero: " + requestPojo.getNumero());
                db.endTransaction(); // End transaction before returning
                return -1;
            }

            // 2. Insert or replace the response (only if successful and UUID is available)
            if (success && responsePojo != null && responsePojo.getUuid() != null && rawResponseJson != null) {
                ContentValues responseValues = getResponseContentValues(responsePojo, rawResponseJson);
                if (responseValues.size() > 0 && responseValues.containsKey("uuid")) {
                    db.insertWithOnConflict(
                            "verifactu_responses",
                            null,
                            responseValues,
                            SQLiteDatabase.CONFLICT_REPLACE
                    );
                } else {
                    Log.w(TAG, "Response values prepared for SUCCESS log, but are empty or missing UUID. Response UUID: " + (responsePojo != null ? responsePojo.getUuid() : "null"));
                }
            } else if (!success && responsePojo != null && rawResponseJson != null && responsePojo.getError() != null) {
                // Business failure (e.g., AEAT error captured in responsePojo.getError()); only logged, not stored
                Log.d(TAG, "Business failure, but responsePojo and rawResponseJson are available. Raw: " + rawResponseJson);
            }


            ContentValues logValues = new ContentValues();
            logValues.put("request_numero_fk", requestPojo.getNumero());
            logValues.put("timestamp", System.currentTimeMillis());

            // A success without a uuid is still stored as SUCCESS, with null links.
            if (success) {
                logValues.put("upload_status", "SUCCESS");
                // The uuid is linked even when rawResponseJson was null and no response row was
                // written above. Readers must allow a response_uuid_fk with no matching
                // verifactu_responses row.
                if (responsePojo != null && responsePojo.getUuid() != null) {
                    logValues.put("response_uuid_fk", responsePojo.getUuid());
                    logValues.put("display_uuid", responsePojo.getUuid());
                } else {
                    Log.w(TAG, "Business success reported, but responsePojo or its UUID is null.");
                    logValues.putNull("response_uuid_fk");
                    logValues.putNull("display_uuid");
                }
                logValues.putNull("failure_reason");
            } else {
                logValues.put("upload_status", "FAILURE");
                logValues.put("failure_reason", failureReason);
                // For a failure, a UUID in responsePojo is not linked to the log entry.
                if (responsePojo != null && responsePojo.getUuid() != null) {
                    Log.d(TAG, "Logging FAILURE, but responsePojo contains a UUID: " + responsePojo.getUuid() + ". This UUID will NOT be set as RESPONSE_UUID_FK for a FAILURE log.");
                }
                logValues.putNull("response_uuid_fk");
                logValues.putNull("display_uuid");
            }

            // Populate display fields from the original request
            logValues.put("display_numero", requestPojo.getNumero());
            logValues.put("display_importe_total", requestPojo.getImporteTotal());
            logValues.put("display_nombre_cliente", requestPojo.getNombre());
            logValues.put("display_fecha_expedicion", requestPojo.getFechaExpedicion());
            logValues.put("display_descripcion", requestPojo.getDescripcion());

            // db.insert reports failure as -1 rather than throwing. The caller gets the same -1
            // sentinel as for the other error paths.
            long logId = db.insert("api_call_logs", null, logValues);
            if (logId == -1) {
                Log.e(TAG, "Failed to insert api_call_log for numero: " + requestPojo.getNumero());
            }
            db.setTransactionSuccessful();
            return logId;

        } catch (Exception e) {
            Log.e(TAG, "Error adding API call log in DB for numero: " +
                    (requestPojo != null ? requestPojo.getNumero() : "null"), e);
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates an existing log entry to mark it as a failure.
     *
     * @param logId The ID of the log entry to update.
     * @param failureReason The reason for the failure.
     * @return true if the update was successful, false otherwise.
     */
    public boolean updateExistingLogAsFailure(long logId, String failureReason) {
        // -1 is the sentinel addApiCallLog returns on error. Any other id that matches no row just
        // updates zero rows and returns false.
        if (logId == -1) {
            Log.e(TAG, "Invalid logId for updating log as failure.");
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upload_status", "FAILURE");
        values.put("failure_reason", failureReason);
        // FAILURE never keeps a uuid link, matching addApiCallLog.
        values.putNull("response_uuid_fk"); // Ensure UUIDs are null for failure
        values.putNull("display_uuid");   // Ensure UUIDs are null for failure
        // Bumping the timestamp moves the entry to the top of the timestamp DESC lists.
        values.put("timestamp", System.currentTimeMillis()); // Update timestamp

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(logId) };

        try {
            int rowsAffected = db.update(
                    "api_call_logs",
                    values,
                    selection,
                    selectionArgs);
            return rowsAffected > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error updating existing log as failure for logId: " + logId, e);
            return false;
        }
    }

    /**
     * Updates an existing log entry to mark it as canceled.
     *
     * @param logId The ID of the log entry to update.
     * @param failureReason The reason for cancellation.
     * @return true if the update was successful, false otherwise.
     */
    public boolean updateExistingLogAsCanceled(long logId, String failureReason) {
        if (logId == -1) {
            Log.e(TAG, "Invalid logId for updating log as canceled.");
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Unlike FAILURE, CANCELED leaves response_uuid_fk and display_uuid as they were.
        values.put("upload_status", "CANCELED");
        values.put("failure_reason", failureReason);
        values.put("timestamp", System.currentTimeMillis()); // Update timestamp

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(logId) };

        try {
            int rowsAffected = db.update(
                    "api_call_logs",
                    values,
                    selection,
                    selectionArgs);
            return rowsAffected > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error updating existing log as canceled for logId: " + logId, e);
            return false;
        }
    }

    /**
     * Updates the display_nombre_cliente for an existing log entry.
     *
     * @param logId The ID of the log entry to update.
     * @param nombreCliente The new customer name.
     * @return true if the update was successful, false otherwise.
     */
    public boolean updateDisplayNombreCliente(long logId, String nombreCliente) {
        if (logId == -1) {
            Log.e(TAG, "Invalid logId for updating display nombre_cliente.");
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display_nombre_cliente", nombreCliente);
        // The timestamp bump reorders the entry in the lists, even though only the name changed.
        values.put("timestamp", System.currentTimeMillis()); // Update timestamp

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(logId) };

        try {
            int rowsAffected = db.update(
                    "api_call_logs",
                    values,
                    selection,
                    selectionArgs);
            return rowsAffected > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error updating display nombre_cliente for logId: " + logId, e);
            return false;
        }
    }

    /**
     * Fetches all API call logs from the database, ordered by timestamp descending.
     *
     * @return A list of all ApiCallLog objects.
     */
    public List<ApiCallLog> getAllApiCallLogs() {
        // On a query error the list holds whatever rows were read before it, possibly none. It is
        // never null.
        List<ApiCallLog> logs = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "_id",
                "request_numero_fk",
                "response_uuid_fk",
                "timestamp",
                "upload_status",
                "failure_reason",
                "display_numero",
                "display_uuid",
                "display_importe_total",
                "display_nombre_cliente",
                "display_fecha_expedicion",
                "display_descripcion"
        };

        String sortOrder = "timestamp DESC";
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "api_call_logs",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            while (cursor.moveToNext()) {
                logs.add(mapCursorToApiCallLog(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error querying all API call logs", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    /**
     * Fetches API call logs from the database, filtered by upload status, ordered by timestamp descending.
     *
     * @param status The status to filter by ("SUCCESS" or "FAILURE").
     * @return A list of filtered ApiCallLog objects.
     */
    public List<ApiCallLog> getApiCallLogsByStatus(String status) {
        // Only SUCCESS and FAILURE pass this check, so CANCELED rows written by
        // updateExistingLogAsCanceled show up only in getAllApiCallLogs. A null status also yields
        // an empty list.
        if (!"SUCCESS".equals(status) &&
                !"FAILURE".equals(status)) {
            Log.w(TAG, "getApiCallLogsByStatus called with invalid status: " + status);
            return new ArrayList<>(); // Return empty list for invalid status
        }

        List<ApiCallLog> logs = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define columns to retrieve (same as getAllApiCallLogs)
        String[] projection = {
                "_id",
                "request_numero_fk",
                "response_uuid_fk",
                "timestamp",
                "upload_status",
                "failure_reason",
                "display_numero",
                "display_uuid",
                "display_importe_total",
                "display_nombre_cliente",
                "display_fecha_expedicion",
                "display_descripcion"
        };

        // Where clause to filter by status
        String selection = "upload_status = ?";
        String[] selectionArgs = { status };

        String sortOrder = "timestamp DESC";
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "api_call_logs",                                // Table
                    projection,                                     // Columns to return
                    selection,                                      // WHERE clause
                    selectionArgs,                                  // WHERE clause arguments
                    null,                                           // Don't group the rows
                    null,                                           // Don't filter by row groups
                    sortOrder                                       // Sort order
            );

            while (cursor.moveToNext()) {
                logs.add(mapCursorToApiCallLog(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error querying API call logs by status: " + status, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    /**
     * Fetches the original request associated with a specific log ID.
     *
     * @param logId The ID of the ApiCallLog.
     * @return The VerifactuCreateRequest or null if not found or on error.
     */
    public VerifactuCreateRequest getRequestForLog(long logId) {
        // This is a two-step lookup: first the log row, then the request row by its numero. It
        // returns null when either row is missing, when raw_request_json is NULL, on a parse
        // error, or on a query error. The result is the request currently stored for that numero.
        ApiCallLog logEntry = getApiCallLogById(logId);
        if (logEntry == null || logEntry.getRequestNumeroFk() == null) {
            Log.w(TAG, "getRequestForLog: Log not found or requestNumeroFk is null for logId " + logId);
            return null;
        }

        VerifactuCreateRequest request = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        // Only need raw_request_json column
        String[] requestProjection = {
                "raw_request_json"
        };
        String requestSelection = "numero = ?";
        String[] requestSelectionArgs = { logEntry.getRequestNumeroFk() };

        try {
            cursor = db.query(
                    "verifactu_requests",
                    requestProjection,
                    requestSelection,
                    requestSelectionArgs,
                    null, null, null
            );
            // If more than one request row matches the numero, only the first one returned is
            // used.
            if (cursor.moveToFirst()) {
                String rawRequestJson = cursor.getString(cursor.getColumnIndexOrThrow("raw_request_json"));
                if (rawRequestJson != null) {
                    try {
                        // The request is rebuilt from the full JSON copy, not from the separate
                        // columns, so lineas comes back as a list.
                        request = gson.fromJson(rawRequestJson, VerifactuCreateRequest.class);
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "Error parsing request JSON for numero: " + logEntry.getRequestNumeroFk(), e);
                    }
                } else {
                    Log.w(TAG, "Raw request JSON is null for numero: " + logEntry.getRequestNumeroFk());
                }
            } else {
                Log.w(TAG, "No request entry found for numero: " + logEntry.getRequestNumeroFk());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting request for logId: " + logId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return request;
    }

    /**
     * Fetches a single API call log entry by its ID.
     *
     * @param logId The ID of the log entry to fetch.
     * @return The ApiCallLog object or null if not found.
     */
    public ApiCallLog getApiCallLogById(long logId) {
        // Null means either no row with that id or a query error. The return value does not tell
        // the two apart.
        ApiCallLog logEntry = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        String[] projection = {
                "_id",
                "request_numero_fk",
                "response_uuid_fk",
                "timestamp",
                "upload_status",
                "failure_reason",
                "display_numero",
                "display_uuid",
                "display_importe_total",
                "display_nombre_cliente",
                "display_fecha_expedicion",
                "display_descripcion"
        };
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(logId) };

        try {
            cursor = db.query("api_call_logs", projection, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                logEntry = mapCursorToApiCallLog(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting ApiCallLog by ID: " + logId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logEntry;
    }

    /**
     * The cursor must include every column read through getColumnIndexOrThrow, or an
     * IllegalArgumentException is thrown. response_uuid_fk, failure_reason and display_uuid are
     * optional: when absent or NULL the matching field is left unset. display_importe_total is
     * read as text whatever type was stored.
     */
    private ApiCallLog mapCursorToApiCallLog(Cursor cursor) {
        ApiCallLog log = new ApiCallLog();
        log.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        log.setRequestNumeroFk(cursor.getString(cursor.getColumnIndexOrThrow("request_numero_fk")));

        int responseFkIndex = cursor.getColumnIndex("response_uuid_fk");
        if (responseFkIndex != -1 && !cursor.isNull(responseFkIndex)) {
            log.setResponseUuidFk(cursor.getString(responseFkIndex));
        }

        log.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
        log.setUploadStatus(cursor.getString(cursor.getColumnIndexOrThrow("upload_status")));

        int failureReasonIndex = cursor.getColumnIndex("failure_reason");
        if (failureReasonIndex != -1 && !cursor.isNull(failureReasonIndex)) {
            log.setFailureReason(cursor.getString(failureReasonIndex));
        }

        log.setDisplayNumero(cursor.getString(cursor.getColumnIndexOrThrow("display_numero")));

        int displayUuidIndex = cursor.getColumnIndex("display_uuid");
        if (displayUuidIndex != -1 && !cursor.isNull(displayUuidIndex)) {
            log.setDisplayUuid(cursor.getString(displayUuidIndex));
        }

        log.setDisplayImporteTotal(cursor.getString(cursor.getColumnIndexOrThrow("display_importe_total")));
        log.setDisplayNombreCliente(cursor.getString(cursor.getColumnIndexOrThrow("display_nombre_cliente")));
        log.setDisplayFechaExpedicion(cursor.getString(cursor.getColumnIndexOrThrow("display_fecha_expedicion")));
        log.setDisplayDescripcion(cursor.getString(cursor.getColumnIndexOrThrow("display_descripcion")));

        return log;
    }

    /**
     * Deletes a specific log entry from the database.
     *
     * @param logId The ID of the log entry to delete.
     * @return true if the deletion was successful, false otherwise.
     */
    public boolean deleteApiCallLog(long logId) {
        // Only the log row is removed. The request and response rows it pointed to stay in their
        // tables.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(logId) };
        try {
            int deletedRows = db.delete("api_call_logs", selection, selectionArgs);
            return deletedRows > 0;
        } catch (Exception e) {
            Log.e(TAG, "Error deleting API call log with ID: " + logId, e);
            return false;
        }
    }

    /**
     * Deletes all log entries from the api_call_logs table.
     * WARNING: This only deletes the log entries themselves, not the data in
     * the verifactu_requests or verifactu_responses tables.
     *
     * @return The number of rows deleted.
     */
    public int clearAllApiCallLogs() {
        // 0 is returned both for an empty table and on error.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = 0;
        try {
            // Passing null for whereClause and whereArgs will delete all rows.
            deletedRows = db.delete("api_call_logs", null, null);
            Log.i(TAG, deletedRows + " API call logs cleared from api_call_logs");
        } catch (Exception e) {
            Log.e(TAG, "Error clearing all API call logs", e);
        }
        return deletedRows;
    }

    /**
     * Updates an existing log entry with the given response data and status.
     *
     * @param logId The ID of the log entry to update.
     * @param requestPojo The original request.
     * @param responsePojo The response from the server.
     * @param rawResponseJson The raw JSON of the response.
     * @param success Whether the call was successful.
     * @param failureReason The failure reason, if any.
     * @return true if the update was successful, false otherwise.
     */
    public boolean updateApiCallLogWithResponse(long logId,
                                                VerifactuCreateRequest requestPojo,
                                                VerifactuCreateResponse responsePojo,
                                                String rawResponseJson,
                                                boolean success,
                                                String failureReason) {
        // Unlike addApiCallLog, this method does not check logId and does not touch the request
        // row. The display_* fields keep the values written when the row was created.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean recordUpdatedSuccessfully = false; // Initialize to false, set to true only on success
        db.beginTransaction();
        try {
            // 1. Insert or replace the response (if success and UUID is available)
            String responseUuidFkForLog = null;
            String displayUuidForLog = null;
            // There is no rawResponseJson check here, so the response row may store NULL in
            // raw_response_json.
            if (success && responsePojo != null && responsePojo.getUuid() != null) {
                ContentValues responseValues = new ContentValues();
                responseValues.put("uuid", responsePojo.getUuid());
                responseValues.put("estado", responsePojo.getEstado());
                responseValues.put("url_aeat", responsePojo.getUrl());
                responseValues.put("qr_base64", responsePojo.getQr());
                responseValues.put("error_message_response", responsePojo.getError());
                responseValues.put("raw_response_json", rawResponseJson);

                long insertedRespId = db.insertWithOnConflict(
                        "verifactu_responses",
                        null,
                        responseValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                );
                // The uuid is linked only if the response row was written. A failed write leaves
                // null links even when the status becomes SUCCESS.
                if (insertedRespId != -1) {
                    responseUuidFkForLog = responsePojo.getUuid();
                    displayUuidForLog = responsePojo.getUuid();
                } else {
                    Log.e(TAG, "Failed to insert/replace response for UUID: " + responsePojo.getUuid() + " during log update.");
                }
            }

            // 2. Update the existing log entry
            ContentValues logValues = new ContentValues();
            logValues.put("upload_status", success ? "SUCCESS" : "FAILURE");
            logValues.put("failure_reason", failureReason);
            logValues.put("timestamp", System.currentTimeMillis()); // Update timestamp
            // put with null writes SQL NULL, so any earlier uuid link is cleared on FAILURE.
            logValues.put("response_uuid_fk", responseUuidFkForLog);
            logValues.put("display_uuid", displayUuidForLog);

            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(logId) };

            int rowsAffected = db.update(
                    "api_call_logs",
                    logValues,
                    selection,
                    selectionArgs
            );

            // If no row has this id, the transaction is not marked successful. The response row
            // inserted above is then rolled back as well, so this call leaves no response without
            // a log entry.
            if (rowsAffected > 0) {
                recordUpdatedSuccessfully = true;
                db.setTransactionSuccessful();
            } else {
                recordUpdatedSuccessfully = false;
                // Without setTransactionSuccessful, db.endTransaction() rolls back
            }

        } catch (Exception e) {
            Log.e(TAG, "Error updating log with response", e);
            recordUpdatedSuccessfully = false;
        } finally {
            db.endTransaction();
        }
        return recordUpdatedSuccessfully;
    }
}
