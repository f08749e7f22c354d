package com.galnotra.module_offline_pos.data.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the checkout request into the sale to save and print.
 */
public class OrderDetailsConverter {

    /**
     * The ticket keeps the request's number ("0" for a new sale: OrderDetailsRepository numbers it when it
     * saves it), the time now, the payments and the total after the line discounts and the extra discount;
     * each cart line becomes a detail with its discount in percent. The cart has no tax rates: iva and req
     * stay 0.
     */
    public static OrderDetails convertToOrderDetails(SubmitSalesOrderRequest request) {
        OrderDetails.Ticket ticket = new OrderDetails.Ticket();
        ticket.setDocumentoNo(String.valueOf(request.getTicketNo()));
        ticket.setFecha(System.currentTimeMillis());
        List<Double> paid = request.getPaid();
        ticket.setFormaDePago(new Gson().toJson(paid));
        ticket.setEfectivo(paid.get(0));
        ticket.setCobroTotal(paid.stream().mapToDouble(Double::doubleValue).sum());
        ticket.setEmpresaID(request.getEmpresaId());
        List<OrderDetails.Detail> details = new ArrayList<>();
        double total = 0;
        int quantity = 0;
        for (SubmitSalesOrderRequest.SalesOrderItem item : request.getItems()) {
            OrderDetails.Detail detail = new OrderDetails.Detail();
            detail.setArticuloID(item.getArticleId());
            detail.setNombreES(item.getNameES());
            detail.setNombreCN(item.getNameCN());
            detail.setPrecio(item.getPrice());
            detail.setCantidad(item.getAmount());
            detail.setDescuento(toPercent(item.getDiscount()));
            details.add(detail);
            total += item.getSubTotal();
            quantity += item.getAmount();
        }
        ticket.setTotal(total * (1 - request.getAdditionalDiscount()));
        ticket.setCantidadTotal(quantity);
        return new OrderDetails(ticket, details);
    }

    /** A fraction as a percentage, to two decimals (0.29 gives 29, not 28.999999999999996). */
    public static double toPercent(double fraction) {
        return Math.round(fraction * 10000) / 100.0;
    }
}
