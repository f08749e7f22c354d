package com.galnotra.module_sales.model;

/**
 * The Verifactu API's answer: the invoice's uuid, its state, the AEAT check url and that url's QR code (a
 * base64 PNG), or an error text.
 */
public class VerifactuCreateResponse {
    private String uuid;
    private String estado;
    private String url;
    private String qr;
    private String error;

    public String getUuid() { return uuid; }
    public String getEstado() { return estado; }
    public String getUrl() { return url; }
    public String getQr() { return qr; }
    public String getError() { return error; }
}
