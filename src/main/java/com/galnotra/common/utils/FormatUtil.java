package com.galnotra.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtil {

    /** Rounds to cents, halves up: 2.675 -> 2.68, -0.005 -> -0.01. */
    public static double roundToTwoDecimalPlaces(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
