package com.galnotra.common.utils;

public class DiscountUtil {

    /** A whole discount percent as the fraction the sales lines carry: 15 -> 0.15. */
    public static double integerToDecimal(int percent) {
        return percent / 100.0;
    }
}
