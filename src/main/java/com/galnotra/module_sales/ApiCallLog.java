/*
 * A plain holder for one log row, with a field per column and a getter and setter for each. The
 * exception is responseUuidFk, which can be set but not read through this class. The display
 * fields are all strings, so the total and the issue date are kept as text in the form shown.
 */
package com.galnotra.module_sales;

/**
 * One row of the invoice log (table api_call_logs): the invoice it is about (request numero, response uuid),
 * when it was last sent, its state (SUCCESS, FAILURE, CANCELED) with the reason, and the values shown in the
 * list.
 */
public class ApiCallLog {
    /**
     * The row's own id, separate from the invoice numero and uuid that the row refers to.
     */
    private long id;
    private String requestNumeroFk;
    private String responseUuidFk;
    /**
     * A long holding the time of the last send.
     */
    private long timestamp;
    private String uploadStatus;
    private String failureReason;
    private String displayNumero;
    private String displayUuid;
    /**
     * Stored as text, not as a number, so no arithmetic is done on it here.
     */
    private String displayImporteTotal;
    private String displayNombreCliente;
    private String displayFechaExpedicion;
    private String displayDescripcion;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getRequestNumeroFk() { return requestNumeroFk; }
    public void setRequestNumeroFk(String value) { requestNumeroFk = value; }
    public void setResponseUuidFk(String value) { responseUuidFk = value; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long value) { timestamp = value; }
    public String getUploadStatus() { return uploadStatus; }
    public void setUploadStatus(String value) { uploadStatus = value; }
    public String getFailureReason() { return failureReason; }
    public void setFailureReason(String value) { failureReason = value; }
    public String getDisplayNumero() { return displayNumero; }
    public void setDisplayNumero(String value) { displayNumero = value; }
    public String getDisplayUuid() { return displayUuid; }
    public void setDisplayUuid(String value) { displayUuid = value; }
    public String getDisplayImporteTotal() { return displayImporteTotal; }
    public void setDisplayImporteTotal(String value) { displayImporteTotal = value; }
    public String getDisplayNombreCliente() { return displayNombreCliente; }
    public void setDisplayNombreCliente(String value) { displayNombreCliente = value; }
    public String getDisplayFechaExpedicion() { return displayFechaExpedicion; }
    public void setDisplayFechaExpedicion(String value) { displayFechaExpedicion = value; }
    public String getDisplayDescripcion() { return displayDescripcion; }
    public void setDisplayDescripcion(String value) { displayDescripcion = value; }
}
