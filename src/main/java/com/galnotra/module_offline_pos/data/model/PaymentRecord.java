package com.galnotra.module_offline_pos.data.model;

/**
 * One payment taken at checkout: its type as shown (现金, 刷卡, 代金券) and the amount.
 */
public class PaymentRecord {
    private final String paymentType;
    private final double amount;

    public PaymentRecord(String paymentType, double amount) {
        this.paymentType = paymentType;
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public double getAmount() {
        return amount;
    }
}
