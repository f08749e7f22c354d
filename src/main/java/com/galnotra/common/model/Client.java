package com.galnotra.common.model;

import java.io.Serializable;

/**
 * A client (customer company) of the shop server; handed between the sales screens as an Intent extra.
 */
public class Client implements Serializable {
    private int EmpresaID;
    private String CIF;
    private String NombreES;

    public int getEmpresaID() {
        return EmpresaID;
    }

    public String getCif() {
        return CIF;
    }

    public String getNombreES() {
        return NombreES;
    }
}
