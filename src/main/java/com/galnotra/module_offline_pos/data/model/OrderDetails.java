package com.galnotra.module_offline_pos.data.model;

import java.util.List;

/**
 * A finished sale: its ticket (table ticket_details) and its lines (table order_details_item). The lines'
 * discount is a percentage: 15 is 15 %.
 */
public class OrderDetails {
    private Ticket ticket;
    private List<Detail> details;

    public OrderDetails(Ticket ticket, List<Detail> details) {
        this.ticket = ticket;
        this.details = details;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /**
     * The ticket: its number, time (epoch ms), the payment (formaDePago = the amounts paid in cash, card,
     * voucher; efectivo = the cash; cobroTotal = all that was paid), the total after discounts, the number of
     * articles and the client.
     */
    public static class Ticket {
        private String documentoNo;
        private long fecha;
        private String formaDePago;
        private double efectivo;
        private double total;
        private double cobroTotal;
        private int cantidadTotal;
        private long empresaID;

        public String getDocumentoNo() { return documentoNo; }
        public void setDocumentoNo(String value) { documentoNo = value; }
        public long getFecha() { return fecha; }
        public void setFecha(long value) { fecha = value; }
        public String getFormaDePago() { return formaDePago; }
        public void setFormaDePago(String value) { formaDePago = value; }
        public double getEfectivo() { return efectivo; }
        public void setEfectivo(double value) { efectivo = value; }
        public double getTotal() { return total; }
        public void setTotal(double value) { total = value; }
        public double getCobroTotal() { return cobroTotal; }
        public void setCobroTotal(double value) { cobroTotal = value; }
        public int getCantidadTotal() { return cantidadTotal; }
        public void setCantidadTotal(int value) { cantidadTotal = value; }
        public long getEmpresaID() { return empresaID; }
        public void setEmpresaID(long value) { empresaID = value; }
    }

    /** A line; iva and req are the tax rates in percent. */
    public static class Detail {
        private String articuloID;
        private String nombreES;
        private String nombreCN;
        private double precio;
        private int cantidad;
        private double descuento;
        private double iva;
        private double req;

        public String getArticuloID() { return articuloID; }
        public void setArticuloID(String value) { articuloID = value; }
        public String getNombreES() { return nombreES; }
        public void setNombreES(String value) { nombreES = value; }
        public String getNombreCN() { return nombreCN; }
        public void setNombreCN(String value) { nombreCN = value; }
        public double getPrecio() { return precio; }
        public void setPrecio(double value) { precio = value; }
        public int getCantidad() { return cantidad; }
        public void setCantidad(int value) { cantidad = value; }
        public double getDescuento() { return descuento; }
        public void setDescuento(double value) { descuento = value; }
        public double getIva() { return iva; }
        public void setIva(double value) { iva = value; }
        public double getReq() { return req; }
        public void setReq(double value) { req = value; }
    }
}
