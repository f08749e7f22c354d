package com.galnotra.changepriceandprint3.purchase.checkgoods.data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Reply of {@code GET /Scem/dy_dz_order_info}: the lines of an order, each with the article's name and id, the
 * ordered Cantidad and the received count (the text Comentario).
 */
public class GetDuihuo3Success {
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
        private String ArticuloID;
        private String NombreES;
        private BigDecimal Cantidad;
        private String Comentario;

        public String getDocumentoNo() {
            return DocumentoNo;
        }

        public String getArticuloID() {
            return ArticuloID;
        }

        public String getNombreES() {
            return NombreES;
        }

        public BigDecimal getCantidad() {
            return Cantidad;
        }

        public String getComentario() {
            return Comentario;
        }
    }
}
