package com.galnotra.module_offline_pos;

import java.util.List;

/**
 * The receipt as the remote print service takes it (JSON, template "04"): the shop, the lines, the tax rows,
 * the totals and the payments. All values are text as printed.
 */
public class PrintRequest {
    private ShopData shopData;
    private List<TableData> tableData;
    private List<Rate> rate;
    private Gather gather;
    private List<Jizhang> jizhang;
    private String template;

    public void setShopData(ShopData shopData) { this.shopData = shopData; }
    public void setTableData(List<TableData> tableData) { this.tableData = tableData; }
    public void setRate(List<Rate> rate) { this.rate = rate; }
    public void setGather(Gather gather) { this.gather = gather; }
    public void setJizhang(List<Jizhang> jizhang) { this.jizhang = jizhang; }
    public void setTemplate(String template) { this.template = template; }

    /** The shop's names and address; postcode carries the tax id (CIF). */
    public static class ShopData {
        private String shopping, company, address, city, postcode;

        public void setShopping(String value) { shopping = value; }
        public void setCompany(String value) { company = value; }
        public void setAddress(String value) { address = value; }
        public void setCity(String value) { city = value; }
        public void setPostcode(String value) { postcode = value; }
    }

    /** A line: article id, unit price, name and the line total after discount. */
    public static class TableData {
        private String num, precioDetalle, nombreES, subtotal;

        public void setNum(String value) { num = value; }
        public void setPrecioDetalle(String value) { precioDetalle = value; }
        public void setNombreES(String value) { nombreES = value; }
        public void setSubtotal(String value) { subtotal = value; }
    }

    /** A tax row: the base, the rate ("21%") and the tax. */
    public static class Rate {
        private String imponible, IVAbat, IVA;

        public void setImponible(String value) { imponible = value; }
        public void setIVAbat(String value) { IVAbat = value; }
        public void setIVA(String value) { IVA = value; }
    }

    /** The totals: quantity, total, ticket number, date and time, staff and currency. */
    public static class Gather {
        private String cantidadTotal, total, ticketNo, fecha, nombre, unitText;

        public void setCantidadTotal(String value) { cantidadTotal = value; }
        public void setTotal(String value) { total = value; }
        public void setTicketNo(String value) { ticketNo = value; }
        public void setFecha(String value) { fecha = value; }
        public void setNombre(String value) { nombre = value; }
        public void setUnitText(String value) { unitText = value; }
    }

    /** A payment: its form (efectivo, tarjeta, vale), the amount and the change. */
    public static class Jizhang {
        private String formaDePago, in, CAMBI0;

        public void setFormaDePago(String value) { formaDePago = value; }
        public void setIn(String value) { in = value; }
        public void setCAMBI0(String value) { CAMBI0 = value; }
    }
}
