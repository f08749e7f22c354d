package com.galnotra.module_sales.model;

/**
 * A suspended ticket of the sales module: the same ticket as the offline till's (header TicketColgando and
 * lines SuspendedTicketItem, discount in percent), under the name the sales screens use.
 */
public class SuspendedTicket extends com.galnotra.module_offline_pos.data.model.SuspendedTicket {
}
