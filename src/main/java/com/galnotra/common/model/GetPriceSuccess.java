/*
 * Holds a parsed article look-up reply: a code string and a nested DataBean with the article's
 * ids, names, prices, stock and flags. Parsing fills the fields from the JSON reply. The setters
 * let other code fill a DataBean by hand, as the offline look-up does.
 */
package com.galnotra.common.model;

import java.math.BigDecimal;

/**
 * Reply of {@code POST /articulo/scan}: code "200" with the article in data, "404" (or "200" without data)
 * when the code is unknown. The JSON names are the lower-case field names of {@link DataBean}.
 */
public class GetPriceSuccess {
    /**
     * The code is a string, so callers compare it with "200" or "404" as text, not as a number.
     */
    private String code;
    /**
     * Null when the reply carries no data, as for an unknown code, so check it before reading any
     * article field.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String articuloid;
        private String codigobarra;
        private String nombrees;
        private String nombrecn;
        private String claseid;
        private String empresaid;
        private String proveedordd;
        private String dibujo;
        private String sitioenalmacen;
        /**
         * Prices are primitive doubles, so a price missing from the reply stays 0.0, which looks
         * the same as a real zero price.
         */
        private double preciocoste;
        private double preciodetalle;
        private double preciomayor;
        private double descuento;
        /**
         * Stock is an object, unlike the prices, and stays null when it is never set, so callers
         * must check for null before any arithmetic.
         */
        private BigDecimal stockda;
        // filled by the offline look-up (OfflineQueryActivity) from the local catalogue
        private double preciodomicilio;
        private double preciosocio;
        private double preciofactura;
        private double preciointernet;
        private double precioamigo;
        private double precioespecial;
        private double preciooferta;
        private double facturaporcentaje;
        private String descripcion;
        private String observacion;
        private String unidadnombre;
        /**
         * The flags are ints and stay 0 when never set.
         */
        private int oferta;
        private int privado;
        private int bloqueado;

        /**
         * Ids and the barcode are kept as strings, so they are compared as text and any leading
         * zeros of a barcode are kept.
         */
        public String getArticuloid() {
            return articuloid;
        }

        public void setArticuloid(String articuloid) {
            this.articuloid = articuloid;
        }

        public String getCodigobarra() {
            return codigobarra;
        }

        public void setCodigobarra(String codigobarra) {
            this.codigobarra = codigobarra;
        }

        public String getNombrees() {
            return nombrees;
        }

        public void setNombrees(String nombrees) {
            this.nombrees = nombrees;
        }

        public String getNombrecn() {
            return nombrecn;
        }

        public void setNombrecn(String nombrecn) {
            this.nombrecn = nombrecn;
        }

        public String getClaseid() {
            return claseid;
        }

        public void setClaseid(String claseid) {
            this.claseid = claseid;
        }

        public String getEmpresaid() {
            return empresaid;
        }

        public void setEmpresaid(String empresaid) {
            this.empresaid = empresaid;
        }

        public String getProveedordd() {
            return proveedordd;
        }

        public void setProveedordd(String proveedordd) {
            this.proveedordd = proveedordd;
        }

        public String getDibujo() {
            return dibujo;
        }

        public void setDibujo(String dibujo) {
            this.dibujo = dibujo;
        }

        /**
         * This field has no setter, so a DataBean filled by hand keeps it null.
         */
        public String getSitioenalmacen() {
            return sitioenalmacen;
        }

        public double getPreciocoste() {
            return preciocoste;
        }

        public void setPreciocoste(double preciocoste) {
            this.preciocoste = preciocoste;
        }

        public double getPreciodetalle() {
            return preciodetalle;
        }

        public void setPreciodetalle(double preciodetalle) {
            this.preciodetalle = preciodetalle;
        }

        public double getPreciomayor() {
            return preciomayor;
        }

        public void setPreciomayor(double preciomayor) {
            this.preciomayor = preciomayor;
        }

        public double getDescuento() {
            return descuento;
        }

        public void setDescuento(double descuento) {
            this.descuento = descuento;
        }

        public BigDecimal getStockda() {
            return stockda;
        }

        /**
         * Stores the given BigDecimal as it is; null is accepted and reads back as null.
         */
        public void setStockda(BigDecimal stockda) {
            this.stockda = stockda;
        }

        /**
         * The fields set from here on have setters but no getters in this class, so nothing in it
         * reads them back.
         */
        public void setPreciodomicilio(double preciodomicilio) {
            this.preciodomicilio = preciodomicilio;
        }

        public void setPreciosocio(double preciosocio) {
            this.preciosocio = preciosocio;
        }

        public void setPreciofactura(double preciofactura) {
            this.preciofactura = preciofactura;
        }

        public void setPreciointernet(double preciointernet) {
            this.preciointernet = preciointernet;
        }

        public void setPrecioamigo(double precioamigo) {
            this.precioamigo = precioamigo;
        }

        public void setPrecioespecial(double precioespecial) {
            this.precioespecial = precioespecial;
        }

        public void setPreciooferta(double preciooferta) {
            this.preciooferta = preciooferta;
        }

        public void setFacturaporcentaje(double facturaporcentaje) {
            this.facturaporcentaje = facturaporcentaje;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }

        public void setObservacion(String observacion) {
            this.observacion = observacion;
        }

        public void setUnidadnombre(String unidadnombre) {
            this.unidadnombre = unidadnombre;
        }

        /**
         * Each flag is stored as given; this class does not check that the value is 0 or 1.
         */
        public void setOferta(int oferta) {
            this.oferta = oferta;
        }

        public void setPrivado(int privado) {
            this.privado = privado;
        }

        public void setBloqueado(int bloqueado) {
            this.bloqueado = bloqueado;
        }
    }
}
