package com.galnotra.changepriceandprint3.query.newcloudquery.data;

/** Reply of the cloud's GET /get_remote_articulo_with_precio_coste?id=: {"success", "data"}. */
public class NewCloudProductResponse {
    private boolean success;
    private DataBean data;

    public boolean getSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /** The cloud article, its fields under the column names; prices as text. */
    public static class DataBean {
        private String ArticuloID;
        private String CodigoBarra;
        private String NombreES;
        private String NombreCN;
        private String PrecioCoste;
        private String PrecioDetalle;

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

        public String getPrecioCoste() {
            return PrecioCoste;
        }

        public String getPrecioDetalle() {
            return PrecioDetalle;
        }
    }
}
