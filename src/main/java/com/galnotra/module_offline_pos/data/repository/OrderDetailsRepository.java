package com.galnotra.module_offline_pos.data.repository;

import android.content.Context;

import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.local.database.OrderDetailsDao;
import com.galnotra.module_offline_pos.data.model.OrderDetails;

import java.util.List;

/**
 * The finished sales in the local database. Calls answer at once, on the caller's thread.
 */
public class OrderDetailsRepository {
    private final OrderDetailsDao orderDetailsDao;

    public OrderDetailsRepository(Context context) {
        orderDetailsDao = new OrderDetailsDao(context);
    }

    /**
     * Saves the sale and answers its ticket number. A new sale (number "0") gets the next number of the
     * series first, written into its ticket, so the receipt shows it too.
     */
    public void saveOrderDetails(OrderDetails orderDetails, DataCallback<String> callback) {
        OrderDetails.Ticket ticket = orderDetails.getTicket();
        if ("0".equals(ticket.getDocumentoNo())) {
            ticket.setDocumentoNo(String.valueOf(orderDetailsDao.nextDocumentoNo()));
        }
        if (orderDetailsDao.saveOrderDetails(orderDetails)) {
            callback.onSuccess(ticket.getDocumentoNo());
        } else {
            callback.onError("保存订单失败");
        }
    }

    /** The tickets of the sales made from time {@code from} (inclusive) to {@code to}, newest first. */
    public List<OrderDetails.Ticket> getTicketsBetween(long from, long to) {
        return orderDetailsDao.getTicketsBetween(from, to);
    }
}
