/*
 * Shows a cancelable dialog that lists suspended tickets, newest first, and hands the ticket the
 * user picks to a callback. The constructor sorts the list. show() inflates the layout, binds the
 * list to the inner adapter and builds the AlertDialog. Each row's select button reports its
 * ticket to the listener and then closes the dialog, which it reaches through the shared
 * alertDialog field.
 */
package com.galnotra.module_sales.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.common.model.Employee;
import com.galnotra.common.utils.DateUtils;
import com.galnotra.module_sales.R;
import com.galnotra.module_sales.model.SuspendedTicket;

import java.util.List;

/**
 * 挂单选择弹窗
 */
public class SuspendedTicketDialog {

    private Context context;
    /**
     * The constructor sorts this list in place, and the same list object is given to the adapter,
     * so the caller's list is reordered as well.
     */
    private List<SuspendedTicket> suspendedTickets;
    private List<Employee> employees;
    private OnSuspendedTicketSelectedListener listener;
    /**
     * Only show() assigns this. Row buttons read it to close the dialog, so it is null until
     * show() has run.
     */
    private AlertDialog alertDialog;

    public interface OnSuspendedTicketSelectedListener {
        void onSuspendedTicketSelected(SuspendedTicket suspendedTicket);
    }

    public SuspendedTicketDialog(Context context, List<SuspendedTicket> suspendedTickets, 
                               List<Employee> employees, OnSuspendedTicketSelectedListener listener) {
        this.context = context;
        this.suspendedTickets = suspendedTickets;
        this.employees = employees;
        this.listener = listener;
        
        // 按时间排序（最新的在前面）
        suspendedTickets.sort((ticket1, ticket2) -> 
            Long.compare(ticket2.getTicketColgando().getFechaEntrada(), ticket1.getTicketColgando().getFechaEntrada()));
    }

    /**
     * 显示弹窗
     */
    public void show() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_suspended_tickets, null);
        
        ListView listView = dialogView.findViewById(R.id.listViewSuspendedTickets);
        // The adapter wraps the list that was sorted in the constructor, so row positions follow
        // newest-first order.
        SuspendedTicketAdapter adapter = new SuspendedTicketAdapter(context, suspendedTickets);
        listView.setAdapter(adapter);

        alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        alertDialog.show();
    }

    /**
     * 挂单列表适配器
     */
    private class SuspendedTicketAdapter extends ArrayAdapter<SuspendedTicket> {

        public SuspendedTicketAdapter(Context context, List<SuspendedTicket> objects) {
            super(context, R.layout.item_suspended_ticket, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuspendedTicket ticket = getItem(position);
            SuspendedTicket.TicketColgando ticketData = ticket.getTicketColgando();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_suspended_ticket, parent, false);

            TextView clienteNombre = view.findViewById(R.id.clienteNombre);
            TextView cantidadTotal = view.findViewById(R.id.cantidadTotal);
            TextView total = view.findViewById(R.id.total);
            TextView tiempoUltimoActualizar = view.findViewById(R.id.tiempoUltimoActualizar);
            TextView selectButton = view.findViewById(R.id.selectButton);

            // 根据员工ID查找员工名称
            String employeeName = employees.stream()
                    .filter(emp -> emp.getId().equals(String.valueOf(ticketData.getOperadorID())))
                    .map(Employee::getName)
                    .findFirst()
                    .orElse("未知");

            clienteNombre.setText("店员：" + employeeName);
            cantidadTotal.setText("数量：" + ticketData.getCantidadTotal());
            total.setText("总额：" + ticketData.getTotal());
            tiempoUltimoActualizar.setText(DateUtils.formatTimestamp(ticketData.getFechaEntrada()));

            // 添加选择按钮点击事件
            selectButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSuspendedTicketSelected(ticket);
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });

            return view;
        }
    }
}
