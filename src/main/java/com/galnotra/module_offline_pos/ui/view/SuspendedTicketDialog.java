package com.galnotra.module_offline_pos.ui.view;

import android.content.Context;

import com.galnotra.module_offline_pos.data.model.SuspendedTicket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The suspended-ticket picker of the sales module, for the offline till's ticket headers. The till has no
 * employee list, so the rows show the staff as unknown (未知).
 */
public class SuspendedTicketDialog extends com.galnotra.module_sales.ui.SuspendedTicketDialog {

    public interface OnSuspendedTicketSelectedListener {
        void onSuspendedTicketSelected(SuspendedTicket.TicketColgando ticket);
    }

    public SuspendedTicketDialog(Context context, List<SuspendedTicket.TicketColgando> tickets,
                                 OnSuspendedTicketSelectedListener listener) {
        super(context, asTickets(tickets), Collections.emptyList(),
                ticket -> listener.onSuspendedTicketSelected(ticket.getTicketColgando()));
    }

    private static List<com.galnotra.module_sales.model.SuspendedTicket> asTickets(List<SuspendedTicket.TicketColgando> headers) {
        List<com.galnotra.module_sales.model.SuspendedTicket> tickets = new ArrayList<>();
        for (SuspendedTicket.TicketColgando header : headers) {
            com.galnotra.module_sales.model.SuspendedTicket ticket = new com.galnotra.module_sales.model.SuspendedTicket();
            ticket.setTicketColgando(header);
            tickets.add(ticket);
        }
        return tickets;
    }
}
