package com.galnotra.module_offline_pos.data.model;

/**
 * An article of the local catalogue (table articulos). The fields carry the names of the columns and of
 * the keys of the sync stream, and every value is kept as text, as the table stores it.
 */
public class Articulo {
    public String AliAdjuncion, AliFechaCaducada, AliImportador, AliIngrediente, AliLugarFabricante, AliNumeroLote,
            AliNumeroSanitario, AliPesoNeto, AliPesoTotal, ArticuloID, Bloqueado, Cantidad1, Cantidad2, Cantidad3,
            Cantidad4, Cantidad5, CantidadPorUnidad, CantidadPorUnidad2, ClaseID, CodigoBarra, Descripcion,
            Descuento, Descuento1, Descuento2, Descuento3, Descuento4, Descuento5, Descuento6,
            DescuentoCambioProhibido, DibujoID, EmpresaID, FacturaPorcentaje, FechaCaducada, FechaPrecioCoste,
            MaxiStock, MiniStock, MultiCodigo, Nombre1, Nombre2, Nombre3, Nombre4, Nombre5, Nombre6, Nombre7,
            Nombre8, Nombre9, NombreCN, NombreES, Observacion, Oferta, OrdenNo, OrdenNoFinal, Precio1, Precio2,
            Precio3, Precio4, Precio5, Precio6, PrecioAmigo, PrecioCoste, PrecioDetalle, PrecioDomicilio,
            PrecioEspecial, PrecioFactura, PrecioInternet, PrecioMayor, PrecioOferta, PrecioSocio, Privado,
            Prop1Titulo, Prop2Titulo, PropCount, Recomendado, SerialNo, SitioEnAlmacen, SitioEnEstante,
            UnidadNombre, UnidadUsarRegla, UsarDescuentoPorCantidad, UsarPrecioPorCantidad, VolumenPeso;

    public String getArticuloID() {
        return ArticuloID;
    }

    public String getNombreES() {
        return NombreES;
    }

    public String getNombreCN() {
        return NombreCN;
    }

    public String getPrecioDetalle() {
        return PrecioDetalle;
    }

    public String getDescuento() {
        return Descuento;
    }
}
