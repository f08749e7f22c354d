package com.galnotra.module_return_order.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A return order sent to the server: the supplier and its lines.
 */
public class SubmitReturnOrderRequest {
    @SerializedName("EmpresaID")
    private String empresaId;
    @SerializedName("Articulos")
    private List<ReturnedArticulo> articuloList;

    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
    }

    public void setArticuloList(List<ReturnedArticulo> articuloList) {
        this.articuloList = articuloList;
    }
}
