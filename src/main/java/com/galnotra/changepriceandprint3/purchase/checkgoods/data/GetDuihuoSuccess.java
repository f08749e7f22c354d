package com.galnotra.changepriceandprint3.purchase.checkgoods.data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Reply of {@code GET /Scem/dy_dz_order}: the supplier orders, each with its number, supplier, date, total
 * and state (Bloqueado "1" approved, "0" not yet).
 */
public class GetDuihuoSuccess {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String DocumentoNo;
        private String ProNombreES;
        private String Fecha;
        private BigDecimal Total;
        private String Bloqueado;

        public String getDocumentoNo() {
            return DocumentoNo;
        }

        public String getProNombreES() {
            return ProNombreES;
        }

        public String getFecha() {
            return Fecha;
        }

        public BigDecimal getTotal() {
            return Total;
        }

        public String getBloqueado() {
            return Bloqueado;
        }
    }
}
