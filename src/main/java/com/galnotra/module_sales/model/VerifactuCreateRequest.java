package com.galnotra.module_sales.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An invoice for the Verifactu API ({@code verifactu/create}): serie and numero, issue date (dd-MM-yyyy),
 * type (F1 with the client's nif and name, F2 simplified without them), description, one line per tax rate
 * and the total, all amounts as text. Also kept in the invoice log and sent again from there.
 */
public class VerifactuCreateRequest {
    private String serie;
    private String numero;
    @SerializedName("fecha_expedicion")
    private String fechaExpedicion;
    @SerializedName("tipo_factura")
    private String tipoFactura;
    private String descripcion;
    private String nif;
    private String nombre;
    private List<Linea> lineas;
    @SerializedName("importe_total")
    private String importeTotal;

    public VerifactuCreateRequest(String serie, String numero, String fechaExpedicion, String tipoFactura,
                                  String descripcion, String nif, String nombre, List<Linea> lineas, String importeTotal) {
        this.serie = serie;
        this.numero = numero;
        this.fechaExpedicion = fechaExpedicion;
        this.tipoFactura = tipoFactura;
        this.descripcion = descripcion;
        this.nif = nif;
        this.nombre = nombre;
        this.lineas = lineas;
        this.importeTotal = importeTotal;
    }

    public String getSerie() { return serie; }
    public String getNumero() { return numero; }
    public String getFechaExpedicion() { return fechaExpedicion; }
    public String getTipoFactura() { return tipoFactura; }
    public String getDescripcion() { return descripcion; }
    public String getNif() { return nif; }
    public String getNombre() { return nombre; }
    public List<Linea> getLineas() { return lineas; }
    public String getImporteTotal() { return importeTotal; }

    /** The sales of one tax rate: the base, the IVA rate and amount, and the recargo (REQ) when there is one. */
    public static class Linea {
        @SerializedName("base_imponible")
        private String baseImponible;
        @SerializedName("tipo_impositivo")
        private String tipoImpositivo;
        @SerializedName("cuota_repercutida")
        private String cuotaRepercutida;
        @SerializedName("tipo_recargo_equivalencia")
        private String tipoRecargoEquivalencia;
        @SerializedName("cuota_recargo_equivalencia")
        private String cuotaRecargoEquivalencia;

        public Linea(String baseImponible, String tipoImpositivo, String cuotaRepercutida,
                     String tipoRecargoEquivalencia, String cuotaRecargoEquivalencia) {
            this.baseImponible = baseImponible;
            this.tipoImpositivo = tipoImpositivo;
            this.cuotaRepercutida = cuotaRepercutida;
            this.tipoRecargoEquivalencia = tipoRecargoEquivalencia;
            this.cuotaRecargoEquivalencia = cuotaRecargoEquivalencia;
        }
    }
}
