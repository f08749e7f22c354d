package com.galnotra.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtil {

    /** Rounds to cents, halves up: 2.675 -> 2.68, -0.005 -> -0.01. */
    public static double roundToTwoDecimalPlaces(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * What a keypad key adds to a typed amount, so the amount always parses: the point is added
     * once and starts an empty amount as "0."; null when the key adds nothing.
     */
    public static String amountKeyText(String amount, String key) {
        if (!key.equals(".")) {
            return key;
        }
        if (amount.contains(".")) {
            return null;
        }
        return amount.isEmpty() ? "0." : key;
    }
}
