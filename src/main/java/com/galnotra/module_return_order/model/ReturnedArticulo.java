/*
 * Gson writes each field under the name in its SerializedName annotation, e.g. articuloID goes out
 * as "ArticuloID". Quantity is a BigDecimal, so the slip can multiply it by a price and sum the
 * results exactly. precioCoste and comentario have setters but no getters here.
 */
package com.galnotra.module_return_order.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A line of a return order as the server takes it and the slip prints it.
 */
public class ReturnedArticulo {
    @SerializedName("NombreES")
    private String nombreES;
    @SerializedName("ArticuloID")
    private String articuloID;
    @SerializedName("Precio")
    private double precio;
    @SerializedName("PrecioCoste")
    private double precioCoste;
    /**
     * Gson writes a BigDecimal as a JSON number, e.g. -3.
     */
    @SerializedName("Cantidad")
    private BigDecimal cantidad;
    @SerializedName("Comentario")
    private String comentario;

    public String getNombreES() {
        return nombreES;
    }

    public void setNombreES(String nombreES) {
        this.nombreES = nombreES;
    }

    public String getArticuloID() {
        return articuloID;
    }

    public void setArticuloID(String articuloID) {
        this.articuloID = articuloID;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public void setPrecioCoste(double precioCoste) {
        this.precioCoste = precioCoste;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
