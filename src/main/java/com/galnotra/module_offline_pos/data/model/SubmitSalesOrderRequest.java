package com.galnotra.module_offline_pos.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A sale as the till builds it: its ticket number (0 for a new sale), the cart lines, whether it is a
 * checkout, the amounts paid in the order cash, card, voucher, an extra discount on the whole sale
 * (a fraction) and the client. It travels to the checkout screen as an Intent extra and is kept as the
 * cart draft.
 */
public class SubmitSalesOrderRequest implements Serializable {
    private long ticketNo;
    private List<SalesOrderItem> items;
    private boolean checkOut;
    private List<Double> paid;
    private double additionalDiscount;
    private long empresaId;

    public SubmitSalesOrderRequest() {
    }

    public SubmitSalesOrderRequest(long ticketNo, List<SalesOrderItem> items, boolean checkOut, List<Double> paid,
                                   double additionalDiscount, long empresaId) {
        this.ticketNo = ticketNo;
        this.items = items;
        this.checkOut = checkOut;
        this.paid = paid;
        this.additionalDiscount = additionalDiscount;
        this.empresaId = empresaId;
    }

    public long getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(long ticketNo) {
        this.ticketNo = ticketNo;
    }

    public List<SalesOrderItem> getItems() {
        return items;
    }

    public void setItems(List<SalesOrderItem> items) {
        this.items = items;
    }

    public boolean isCheckOut() {
        return checkOut;
    }

    public void setCheckOut(boolean checkOut) {
        this.checkOut = checkOut;
    }

    public List<Double> getPaid() {
        return paid;
    }

    public void setPaid(List<Double> paid) {
        this.paid = paid;
    }

    public double getAdditionalDiscount() {
        return additionalDiscount;
    }

    public void setAdditionalDiscount(double additionalDiscount) {
        this.additionalDiscount = additionalDiscount;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    /**
     * A cart line. The discount is a fraction: 0.15 is 15 %.
     */
    public static class SalesOrderItem implements Serializable {
        private String articleId;
        private String nameES;
        private String nameCN;
        private double price;
        private int amount;
        private double discount;

        public SalesOrderItem(String articleId, String nameES, String nameCN, double price, int amount, double discount) {
            this.articleId = articleId;
            this.nameES = nameES;
            this.nameCN = nameCN;
            this.price = price;
            this.amount = amount;
            this.discount = discount;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getNameES() {
            return nameES;
        }

        public String getNameCN() {
            return nameCN;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public double getDiscount() {
            return discount;
        }

        /** price × amount less the discount. */
        public double getSubTotal() {
            return price * amount * (1 - discount);
        }
    }
}
