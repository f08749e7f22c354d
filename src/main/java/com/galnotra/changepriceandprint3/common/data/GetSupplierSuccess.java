package com.galnotra.changepriceandprint3.common.data;

import com.galnotra.common.model.Supplier;

import java.util.List;

/**
 * Reply of {@code POST /articulo/proveedor}: code "200" with the suppliers of the shop, each the same bean as
 * {@link Supplier} (getEmpresaID, getNombreES).
 */
public class GetSupplierSuccess {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends Supplier {
    }
}
