package com.galnotra.common.model;

/**
 * A supplier of the shop server's list ({@code POST /articulo/proveedor}).
 */
public class Supplier {
    private String empresaID;
    private String nombreES;

    public String getEmpresaID() {
        return empresaID;
    }

    public String getNombreES() {
        return nombreES;
    }
}
