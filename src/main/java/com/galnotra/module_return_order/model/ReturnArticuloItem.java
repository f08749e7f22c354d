package com.galnotra.module_return_order.model;

/**
 * A line of the return order being built: a scanned article (amount -1 per scan, the stock of the shop) or an
 * item typed in the no-code dialog (manualInput, unlimited stock). value is the article id.
 */
public class ReturnArticuloItem {
    private final String id;
    private final int barcodeMatched;
    private final String key;
    private int amount;
    private final String nombre;
    private final double precio;
    private final int stock;
    private final String codigobarra;
    private final String value;
    private final boolean manualInput;

    public ReturnArticuloItem(String id, int barcodeMatched, String key, int amount, String nombre, double precio,
                              int stock, String codigobarra, String value, boolean manualInput) {
        this.id = id;
        this.barcodeMatched = barcodeMatched;
        this.key = key;
        this.amount = amount;
        this.nombre = nombre;
        this.precio = precio;
        this.stock = stock;
        this.codigobarra = codigobarra;
        this.value = value;
        this.manualInput = manualInput;
    }

    public String getId() {
        return id;
    }

    public int getBarcodeMatched() {
        return barcodeMatched;
    }

    public String getKey() {
        return key;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getNombre() {
        return nombre;
    }

    public double getPrecio() {
        return precio;
    }

    public int getStock() {
        return stock;
    }

    public String getCodigobarra() {
        return codigobarra;
    }

    public String getValue() {
        return value;
    }

    public boolean isManualInput() {
        return manualInput;
    }
}
