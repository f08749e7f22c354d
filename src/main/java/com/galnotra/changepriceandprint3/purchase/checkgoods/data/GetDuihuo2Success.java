package com.galnotra.changepriceandprint3.purchase.checkgoods.data;

import java.math.BigDecimal;

/**
 * Reply of {@code GET /Scem/dy_dz_order_info2}: one line of an order (ordered Cantidad, received count as the
 * text Comentario, order price Precio) with its article; data null when the order lacks the article.
 */
public class GetDuihuo2Success {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ArticuloID;
        private BigDecimal Cantidad;
        private String Comentario;
        private BigDecimal Precio;
        private Articulo Articulo;

        public String getArticuloID() {
            return ArticuloID;
        }

        public BigDecimal getCantidad() {
            return Cantidad;
        }

        public String getComentario() {
            return Comentario;
        }

        public BigDecimal getPrecio() {
            return Precio;
        }

        public Articulo getArticulo() {
            return Articulo;
        }
    }

    /** The article of the line, with lower-case keys as /articulo/* sends them. */
    public static class Articulo {
        private String articuloid;
        private String codigobarra;
        private String nombrees;
        private BigDecimal preciocoste;
        private BigDecimal preciodetalle;
        private BigDecimal preciosocio;

        public String getArticuloid() {
            return articuloid;
        }

        public String getCodigobarra() {
            return codigobarra;
        }

        public String getNombrees() {
            return nombrees;
        }

        public BigDecimal getPreciocoste() {
            return preciocoste;
        }

        public BigDecimal getPreciodetalle() {
            return preciodetalle;
        }

        public BigDecimal getPreciosocio() {
            return preciosocio;
        }
    }
}
