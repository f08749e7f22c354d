package com.galnotra.module_offline_pos.data.repository;

import android.content.Context;

import com.galnotra.module_offline_pos.data.local.database.OrderDetailsDao;
import com.galnotra.module_offline_pos.data.local.database.SuspendedTicketDao;
import com.galnotra.module_offline_pos.data.model.SuspendedTicket;

import java.util.List;

/**
 * The suspended tickets in the local database. SuspendedTicketDao keeps the connection it was made with, and
 * other DAOs close that connection (a product lookup does), so a DAO is made for each call.
 */
public class SuspendedTicketRepository {
    private final Context context;

    public SuspendedTicketRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    private SuspendedTicketDao dao() {
        return new SuspendedTicketDao(context);
    }

    /** Stores the ticket under the next number of the ticket series; answers that number, or -1. */
    public long insertSuspendedTicket(SuspendedTicket suspendedTicket) {
        suspendedTicket.getTicketColgando().setDocumentoNo(new OrderDetailsDao(context).nextDocumentoNo());
        return dao().insertSuspendedTicket(suspendedTicket);
    }

    public List<SuspendedTicket.TicketColgando> getAllSuspendedTicketSummaries() {
        return dao().getAllSuspendedTicketSummaries();
    }

    public SuspendedTicket getSuspendedTicketByDocumentoNo(long documentoNo) {
        return dao().getSuspendedTicketByDocumentoNo(documentoNo);
    }

    public int deleteSuspendedTicket(long documentoNo) {
        return dao().deleteSuspendedTicket(documentoNo);
    }
}
