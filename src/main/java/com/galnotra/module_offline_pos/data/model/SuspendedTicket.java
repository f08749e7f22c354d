/*
 * Holds a suspended ticket in memory as a header object plus a list of line objects, with plain
 * getters and setters and no logic of its own. The header's documentoNo comes from the same series
 * as the finished sales: OrderDetailsDao.nextDocumentoNo takes the highest number across
 * ticket_colgando and ticket_details and adds one, so a sale made from this ticket can keep its
 * number. Each line repeats the header's number in its own documentoNo. Nothing here ties the
 * lines to the header or derives any header total from them. Both nested classes and the outer
 * class have only the default constructor, so every field starts at zero or null until a setter
 * runs.
 */
package com.galnotra.module_offline_pos.data.model;

import java.util.List;

/**
 * A suspended ticket (挂单): its header (table ticket_colgando) and its lines (table suspended_ticket_item).
 * The lines' discount is a percentage: 15 is 15 %.
 */
public class SuspendedTicket {
    /**
     * The class declares no constructor, so this stays null until setTicketColgando runs, and
     * getTicketColgando returns null before then.
     */
    private TicketColgando ticketColgando;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getDetails. It is null until set.
     */
    private List<SuspendedTicketItem> details;

    public TicketColgando getTicketColgando() {
        return ticketColgando;
    }

    public void setTicketColgando(TicketColgando ticketColgando) {
        this.ticketColgando = ticketColgando;
    }

    public List<SuspendedTicketItem> getDetails() {
        return details;
    }

    public void setDetails(List<SuspendedTicketItem> details) {
        this.details = details;
    }

    /** The header; fechaOriginal and the two edit times may be unset (null). */
    public static class TicketColgando {
        /**
         * This number shares one series with ticket_details. If the highest number here is 42 and
         * the highest sale is 40, OrderDetailsDao.nextDocumentoNo gives 43. It is a long here,
         * while a sale's ticket stores its number as text, which the DAO casts back to INTEGER
         * when it looks for the highest one.
         */
        private long documentoNo;
        private int documentoNoEnServidor;
        private int documentoNoOriginal;
        private long fecha;
        private long fechaEntrada;
        /**
         * This field is boxed so that an unset value can be null. Reading it into a long through
         * auto-unboxing throws NullPointerException when it is null, so callers must check first.
         * The same holds for the two edit times below.
         */
        private Long fechaOriginal;
        private Long tiempoUltimoEditar;
        private Long tiempoUltimoActualizar;
        private int cobrarTipo;
        /**
         * The header discounts (descuento, descuento2, descuentoDirecto, descuentoExtra) are kept
         * apart from the lines' percentages. Nothing in this class combines them or applies them
         * to total.
         */
        private double descuento;
        private double descuento2;
        private double descuentoDirecto;
        /**
         * The total is stored as given. Nothing in this class computes it from the lines, their
         * prices or their discounts.
         */
        private double total;
        private double descuentoTotal;
        private double descuentoExtra;
        private double ganancias;
        /**
         * cantidadTotal and lineaTotal are set by hand and can drift from details. For finished
         * sales, OrderDetailsDao writes lineaTotal as the number of lines, and
         * OrderDetailsConverter sums the line quantities into cantidadTotal.
         */
        private int cantidadTotal;
        private int paqueteTotal;
        private int cajaTotal;
        private double volumenPesoTotal;
        private int lineaTotal;
        private int reglaIVA;
        private int precioUsado;
        private long empresaID;
        private int sucursalID;
        private String clienteNombre;
        private int cobrarIntentado;
        private int anulado;
        private long operadorID;
        private int agenteID;
        private int transportistaID;
        private int transporteModoID;
        private double envioGasto;
        private int almacenID;
        private String documentoAdjuntoSimbolo;
        private String cocheNo;
        private String ordenadorNombre;
        private String deviceUUID;
        private String documentoHash;
        private String subTiendaID;
        private int documentoIntercambioNo;
        private String colgarNota;
        private String observacion;
        private int ivaserie;

        /**
         * The accessors only read and write fields. None of them validates or converts, so any
         * value, including a negative total or a null name, is kept as set.
         */
        public long getDocumentoNo() { return documentoNo; }
        public void setDocumentoNo(long value) { documentoNo = value; }
        public int getDocumentoNoEnServidor() { return documentoNoEnServidor; }
        public void setDocumentoNoEnServidor(int value) { documentoNoEnServidor = value; }
        public int getDocumentoNoOriginal() { return documentoNoOriginal; }
        public void setDocumentoNoOriginal(int value) { documentoNoOriginal = value; }
        public long getFecha() { return fecha; }
        public void setFecha(long value) { fecha = value; }
        public long getFechaEntrada() { return fechaEntrada; }
        public void setFechaEntrada(long value) { fechaEntrada = value; }
        public Long getFechaOriginal() { return fechaOriginal; }
        public void setFechaOriginal(Long value) { fechaOriginal = value; }
        public Long getTiempoUltimoEditar() { return tiempoUltimoEditar; }
        public void setTiempoUltimoEditar(Long value) { tiempoUltimoEditar = value; }
        public Long getTiempoUltimoActualizar() { return tiempoUltimoActualizar; }
        public void setTiempoUltimoActualizar(Long value) { tiempoUltimoActualizar = value; }
        public int getCobrarTipo() { return cobrarTipo; }
        public void setCobrarTipo(int value) { cobrarTipo = value; }
        public double getDescuento() { return descuento; }
        public void setDescuento(double value) { descuento = value; }
        public double getDescuento2() { return descuento2; }
        public void setDescuento2(double value) { descuento2 = value; }
        public double getDescuentoDirecto() { return descuentoDirecto; }
        public void setDescuentoDirecto(double value) { descuentoDirecto = value; }
        public double getTotal() { return total; }
        public void setTotal(double value) { total = value; }
        public double getDescuentoTotal() { return descuentoTotal; }
        public void setDescuentoTotal(double value) { descuentoTotal = value; }
        public double getDescuentoExtra() { return descuentoExtra; }
        public void setDescuentoExtra(double value) { descuentoExtra = value; }
        public double getGanancias() { return ganancias; }
        public void setGanancias(double value) { ganancias = value; }
        public int getCantidadTotal() { return cantidadTotal; }
        public void setCantidadTotal(int value) { cantidadTotal = value; }
        public int getPaqueteTotal() { return paqueteTotal; }
        public void setPaqueteTotal(int value) { paqueteTotal = value; }
        public int getCajaTotal() { return cajaTotal; }
        public void setCajaTotal(int value) { cajaTotal = value; }
        public double getVolumenPesoTotal() { return volumenPesoTotal; }
        public void setVolumenPesoTotal(double value) { volumenPesoTotal = value; }
        public int getLineaTotal() { return lineaTotal; }
        public void setLineaTotal(int value) { lineaTotal = value; }
        public int getReglaIVA() { return reglaIVA; }
        public void setReglaIVA(int value) { reglaIVA = value; }
        public int getPrecioUsado() { return precioUsado; }
        public void setPrecioUsado(int value) { precioUsado = value; }
        public long getEmpresaID() { return empresaID; }
        public void setEmpresaID(long value) { empresaID = value; }
        public int getSucursalID() { return sucursalID; }
        public void setSucursalID(int value) { sucursalID = value; }
        public String getClienteNombre() { return clienteNombre; }
        public void setClienteNombre(String value) { clienteNombre = value; }
        public int getCobrarIntentado() { return cobrarIntentado; }
        public void setCobrarIntentado(int value) { cobrarIntentado = value; }
        public int getAnulado() { return anulado; }
        public void setAnulado(int value) { anulado = value; }
        public long getOperadorID() { return operadorID; }
        public void setOperadorID(long value) { operadorID = value; }
        public int getAgenteID() { return agenteID; }
        public void setAgenteID(int value) { agenteID = value; }
        public int getTransportistaID() { return transportistaID; }
        public void setTransportistaID(int value) { transportistaID = value; }
        public int getTransporteModoID() { return transporteModoID; }
        public void setTransporteModoID(int value) { transporteModoID = value; }
        public double getEnvioGasto() { return envioGasto; }
        public void setEnvioGasto(double value) { envioGasto = value; }
        public int getAlmacenID() { return almacenID; }
        public void setAlmacenID(int value) { almacenID = value; }
        public String getDocumentoAdjuntoSimbolo() { return documentoAdjuntoSimbolo; }
        public void setDocumentoAdjuntoSimbolo(String value) { documentoAdjuntoSimbolo = value; }
        public String getCocheNo() { return cocheNo; }
        public void setCocheNo(String value) { cocheNo = value; }
        public String getOrdenadorNombre() { return ordenadorNombre; }
        public void setOrdenadorNombre(String value) { ordenadorNombre = value; }
        public String getDeviceUUID() { return deviceUUID; }
        public void setDeviceUUID(String value) { deviceUUID = value; }
        public String getDocumentoHash() { return documentoHash; }
        public void setDocumentoHash(String value) { documentoHash = value; }
        public String getSubTiendaID() { return subTiendaID; }
        public void setSubTiendaID(String value) { subTiendaID = value; }
        public int getDocumentoIntercambioNo() { return documentoIntercambioNo; }
        public void setDocumentoIntercambioNo(int value) { documentoIntercambioNo = value; }
        public String getColgarNota() { return colgarNota; }
        public void setColgarNota(String value) { colgarNota = value; }
        public String getObservacion() { return observacion; }
        public void setObservacion(String value) { observacion = value; }
        public int getIvaserie() { return ivaserie; }
        public void setIvaserie(int value) { ivaserie = value; }
    }

    /**
     * A line of the suspended ticket. One header can own many lines, linked only through
     * documentoNo.
     */
    public static class SuspendedTicketItem {
        /**
         * This must equal the owning header's documentoNo for the line to belong to it. Setting
         * the header's number does not update lines already built, so renumbering a ticket means
         * setting each line as well.
         */
        private long documentoNo;
        private String articuloID;
        private int propCount;
        private String propID1;
        private String propID2;
        private String propiedad;
        private String serialNo;
        private String codigoBarra;
        private int codigoBarraBalanza;
        private String nombreES;
        private String nombreCN;
        private double precio;
        /**
         * The quantity is a whole count in an int, as in OrderDetails.Detail and in the cart's
         * amount, so fractional quantities cannot be held.
         */
        private int cantidad;
        /**
         * This is a percentage, unlike a cart line's fraction: 15 here is 0.15 in SalesOrderItem.
         * With precio 2.50, cantidad 4 and descuento 15, the line comes to 2.50 × 4 × (1 − 15/100)
         * = 8.50, the same value getSubTotal gives for that line with a discount of 0.15.
         */
        private double descuento;
        private double descuentoCambioProhibido;
        private double precioCoste;
        private String comentario;
        private int necesitaSerialNo;
        private int temporal;
        /**
         * This is only stored here. When a sale is saved, OrderDetailsDao assigns its own ordenNo,
         * counting 0, 1, 2 in the order of the detail list, and OrderDetails.Detail has no such
         * field, so a value here is not carried over by that path.
         */
        private int ordenNo;
        /**
         * iva and req are ints here but doubles in OrderDetails.Detail. Copying them into Detail
         * widens without loss, while going the other way needs a cast that drops any fraction.
         */
        private int iva;
        private int req;

        public long getDocumentoNo() { return documentoNo; }
        public void setDocumentoNo(long value) { documentoNo = value; }
        public String getArticuloID() { return articuloID; }
        public void setArticuloID(String value) { articuloID = value; }
        public int getPropCount() { return propCount; }
        public void setPropCount(int value) { propCount = value; }
        public String getPropID1() { return propID1; }
        public void setPropID1(String value) { propID1 = value; }
        public String getPropID2() { return propID2; }
        public void setPropID2(String value) { propID2 = value; }
        public String getPropiedad() { return propiedad; }
        public void setPropiedad(String value) { propiedad = value; }
        public String getSerialNo() { return serialNo; }
        public void setSerialNo(String value) { serialNo = value; }
        public String getCodigoBarra() { return codigoBarra; }
        public void setCodigoBarra(String value) { codigoBarra = value; }
        public int getCodigoBarraBalanza() { return codigoBarraBalanza; }
        public void setCodigoBarraBalanza(int value) { codigoBarraBalanza = value; }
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
        public double getDescuentoCambioProhibido() { return descuentoCambioProhibido; }
        public void setDescuentoCambioProhibido(double value) { descuentoCambioProhibido = value; }
        public double getPrecioCoste() { return precioCoste; }
        public void setPrecioCoste(double value) { precioCoste = value; }
        public String getComentario() { return comentario; }
        public void setComentario(String value) { comentario = value; }
        public int getNecesitaSerialNo() { return necesitaSerialNo; }
        public void setNecesitaSerialNo(int value) { necesitaSerialNo = value; }
        public int getTemporal() { return temporal; }
        public void setTemporal(int value) { temporal = value; }
        public int getOrdenNo() { return ordenNo; }
        public void setOrdenNo(int value) { ordenNo = value; }
        public int getIva() { return iva; }
        public void setIva(int value) { iva = value; }
        public int getReq() { return req; }
        public void setReq(int value) { req = value; }
    }
}
