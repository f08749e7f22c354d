package com.galnotra.module_server_excel_parse.model;

/**
 * The product classes of the shop server ({@code POST /articulo/getClass}): each {@code {claseid, nombreES}}.
 */
public class GetClassSuccess {

    public static class DataBean {
        private String claseid;

        public String getClaseid() {
            return claseid;
        }
    }
}
