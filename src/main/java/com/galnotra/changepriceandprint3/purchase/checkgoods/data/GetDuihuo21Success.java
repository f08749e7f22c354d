package com.galnotra.changepriceandprint3.purchase.checkgoods.data;

/**
 * Reply of the order changes ({@code /Scem/dy_dz_order_edit}, {@code _status}, {@code _jiaodui}): code "200"
 * when done.
 */
public class GetDuihuo21Success {
    private String code;

    public String getCode() {
        return code;
    }
}
