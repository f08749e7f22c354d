package com.galnotra.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The small rules the till totals rest on: discount percent to fraction, rounding to cents. */
public class TotalsRulesTest {

    @Test
    public void discountPercentBecomesTheFractionOfTheLine() {
        assertEquals(0.15, DiscountUtil.integerToDecimal(15), 0);
        assertEquals(0.0, DiscountUtil.integerToDecimal(0), 0);
        assertEquals(1.0, DiscountUtil.integerToDecimal(100), 0);
    }

    @Test
    public void amountsRoundHalfUpToCentsAsWritten() {
        // 2.675 and 1.005 are stored just below the half: rounding the binary value would give 2.67 and 1.0
        assertEquals(2.68, FormatUtil.roundToTwoDecimalPlaces(2.675), 0);
        assertEquals(1.01, FormatUtil.roundToTwoDecimalPlaces(1.005), 0);
        assertEquals(-2.68, FormatUtil.roundToTwoDecimalPlaces(-2.675), 0);
        // change of 10.00 paid for 9.99 is one cent, not 0.009999999999999787
        assertEquals(0.01, FormatUtil.roundToTwoDecimalPlaces(10.0 - 9.99), 0);
    }
}
