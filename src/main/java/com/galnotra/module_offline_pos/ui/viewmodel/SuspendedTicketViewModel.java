/*
 * Turns the till's cart into a stored suspended ticket and reads suspended tickets back. Each call
 * goes straight to SuspendedTicketRepository, and the caller's DataCallback is answered before the
 * method returns. Saving builds a header and numbered detail lines from the cart items, then
 * inserts them together as one ticket. Loading returns either every header or one full ticket
 * looked up by its document number. The repository, created once from the application, is the only
 * state held here.
 */
package com.galnotra.module_offline_pos.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galnotra.common.utils.FormatUtil;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.model.OrderDetailsConverter;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_offline_pos.data.model.SuspendedTicket;
import com.galnotra.module_offline_pos.data.repository.SuspendedTicketRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Suspending a cart (挂单) and retrieving it (取单). Calls answer at once, on the caller's thread, through their
 * callbacks; operationSuccess and errorMessage are not used for them and stay empty.
 */
public class SuspendedTicketViewModel extends AndroidViewModel {
    /**
     * Typed as LiveData, so outside code gets no setter even though the objects are
     * MutableLiveData.
     */
    public final LiveData<Boolean> operationSuccess = new MutableLiveData<>();
    public final LiveData<String> errorMessage = new MutableLiveData<>();

    private final SuspendedTicketRepository suspendedTicketRepository;

    public SuspendedTicketViewModel(@NonNull Application application) {
        super(application);
        suspendedTicketRepository = new SuspendedTicketRepository(application);
    }

    /** The headers of all suspended tickets, newest first. */
    public void loadAllSuspendedTicketSummaries(DataCallback<List<SuspendedTicket.TicketColgando>> callback) {
        callback.onSuccess(suspendedTicketRepository.getAllSuspendedTicketSummaries());
    }

    public void loadSuspendedTicketDetail(long documentoNo, DataCallback<SuspendedTicket> callback) {
        // A missing ticket becomes onError with a message, never onSuccess(null), so the success
        // path always receives a ticket.
        SuspendedTicket ticket = suspendedTicketRepository.getSuspendedTicketByDocumentoNo(documentoNo);
        if (ticket != null) {
            callback.onSuccess(ticket);
        } else {
            callback.onError("未找到挂单");
        }
    }

    /**
     * Suspends the cart as a new ticket with its own number, dated now, with its total after discounts and its
     * quantity; the lines keep their discount in percent.
     */
    public void saveSuspendedTicketBySalesOrderItems(List<SubmitSalesOrderRequest.SalesOrderItem> items,
                                                     DataCallback<Boolean> callback) {
        // One timestamp feeds all three dates, so on a fresh ticket the date, entry time and
        // last-update time are equal.
        long now = System.currentTimeMillis();
        SuspendedTicket.TicketColgando header = new SuspendedTicket.TicketColgando();
        header.setFecha(now);
        header.setFechaEntrada(now);
        header.setTiempoUltimoActualizar(now);
        // lineaTotal counts cart lines, not units: for two lines with amounts 3 and 1 it is 2,
        // while cantidadTotal below becomes 4.
        header.setLineaTotal(items.size());
        List<SuspendedTicket.SuspendedTicketItem> details = new ArrayList<>();
        double total = 0;
        int quantity = 0;
        for (SubmitSalesOrderRequest.SalesOrderItem item : items) {
            SuspendedTicket.SuspendedTicketItem detail = new SuspendedTicket.SuspendedTicketItem();
            detail.setArticuloID(item.getArticleId());
            detail.setNombreES(item.getNameES());
            detail.setNombreCN(item.getNameCN());
            detail.setPrecio(item.getPrice());
            detail.setCantidad(item.getAmount());
            detail.setDescuento(OrderDetailsConverter.toPercent(item.getDiscount()));
            // ordenNo is the index the line gets in the list (0 for the first), so the stored
            // order follows the cart's order.
            detail.setOrdenNo(details.size());
            details.add(detail);
            // Subtotals are summed unrounded and only the final sum goes through
            // FormatUtil.roundToTwoDecimalPlaces, so rounding happens once per ticket, not per
            // line.
            total += item.getSubTotal();
            quantity += item.getAmount();
        }
        header.setTotal(FormatUtil.roundToTwoDecimalPlaces(total));
        header.setCantidadTotal(quantity);
        SuspendedTicket ticket = new SuspendedTicket();
        ticket.setTicketColgando(header);
        ticket.setDetails(details);
        // The repository signals a failed insert with -1. Any other value counts as success, and
        // the callback gets true.
        if (suspendedTicketRepository.insertSuspendedTicket(ticket) != -1) {
            callback.onSuccess(true);
        } else {
            callback.onError("挂单失败");
        }
    }
}
