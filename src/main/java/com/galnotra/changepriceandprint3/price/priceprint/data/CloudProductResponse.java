package com.galnotra.changepriceandprint3.price.priceprint.data;

/**
 * Reply of the cloud price look-up ({@code GET /api/Scem/queryCloudPrice}): code 1 with the cloud article.
 */
public class CloudProductResponse {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ArticuloID;
        private String CodigoBarra;
        private String NombreES;
        private String NombreCN;
        private int ClaseID;
        private String PrecioCoste;
        private String PrecioDetalle;
        private String PrecioMayor;
        private String ProveedorID;
        private double Descuento;

        public String getArticuloID() {
            return ArticuloID;
        }

        public String getCodigoBarra() {
            return CodigoBarra;
        }

        public String getNombreES() {
            return NombreES;
        }

        public String getNombreCN() {
            return NombreCN;
        }

        public int getClaseID() {
            return ClaseID;
        }

        public String getPrecioCoste() {
            return PrecioCoste;
        }

        public String getPrecioDetalle() {
            return PrecioDetalle;
        }

        public String getPrecioMayor() {
            return PrecioMayor;
        }

        public String getProveedorID() {
            return ProveedorID;
        }

        public double getDescuento() {
            return Descuento;
        }
    }
}
