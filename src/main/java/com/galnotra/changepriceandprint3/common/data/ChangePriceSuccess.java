package com.galnotra.changepriceandprint3.common.data;

/**
 * Reply of the calls that change an article ({@code /articulo/add}, {@code /articulo/update}): code "200" when
 * the server stored it.
 */
public class ChangePriceSuccess {
    private String code;

    public String getCode() {
        return code;
    }
}
