package com.galnotra.changepriceandprint3.price.selfcode.data;

/**
 * Reply of {@code POST /articulo/zbm}: code "200" with a new article code (prefix and number) in data.
 */
public class GetZbmSuccess {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
