package com.galnotra.common.model;

/**
 * A supplier of the shop server's list ({@code POST /articulo/proveedor}).
 */
public class Supplier {
    private String EmpresaID;
    private String NombreES;

    public String getEmpresaID() {
        return EmpresaID;
    }

    public String getNombreES() {
        return NombreES;
    }
}
