package com.galnotra.changepriceandprint3.purchase.quantitypricing.data;

import java.math.BigDecimal;

/**
 * Reply of {@code POST /articulo/getByArticuloIDOrCodigoBarra} (and of its update): the article's quantity
 * prices, usarprecioporcantidad -1 when they are on, quantities 1-5 and prices 1-6.
 */
public class GetPriceByQtySuccess {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int usarprecioporcantidad;
        private String articuloid;
        private String nombrees;
        private BigDecimal preciodetalle;
        private BigDecimal cantidad1;
        private BigDecimal cantidad2;
        private BigDecimal cantidad3;
        private BigDecimal cantidad4;
        private BigDecimal cantidad5;
        private BigDecimal precio1;
        private BigDecimal precio2;
        private BigDecimal precio3;
        private BigDecimal precio4;
        private BigDecimal precio5;
        private BigDecimal precio6;

        public int getUsarprecioporcantidad() {
            return usarprecioporcantidad;
        }

        public String getArticuloid() {
            return articuloid;
        }

        public String getNombrees() {
            return nombrees;
        }

        public BigDecimal getPreciodetalle() {
            return preciodetalle;
        }

        public BigDecimal getCantidad1() {
            return cantidad1;
        }

        public BigDecimal getCantidad2() {
            return cantidad2;
        }

        public BigDecimal getCantidad3() {
            return cantidad3;
        }

        public BigDecimal getCantidad4() {
            return cantidad4;
        }

        public BigDecimal getCantidad5() {
            return cantidad5;
        }

        public BigDecimal getPrecio1() {
            return precio1;
        }

        public BigDecimal getPrecio2() {
            return precio2;
        }

        public BigDecimal getPrecio3() {
            return precio3;
        }

        public BigDecimal getPrecio4() {
            return precio4;
        }

        public BigDecimal getPrecio5() {
            return precio5;
        }

        public BigDecimal getPrecio6() {
            return precio6;
        }
    }
}
