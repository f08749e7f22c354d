package com.galnotra.changepriceandprint3;

import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;

/**
 * Hands the article shown on a look-up screen to EditMessageActivity.
 */
public class DataHolder {
    private static GetPriceSuccess.DataBean data;

    public static void set(GetPriceSuccess.DataBean bean) {
        data = bean;
    }

    public static GetPriceSuccess.DataBean get() {
        return data;
    }
}
