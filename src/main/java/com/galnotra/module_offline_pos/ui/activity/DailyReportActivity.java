/*
 * Shows one calendar day's sales from the local order store. showDay turns the chosen date into
 * midnight-to-midnight bounds for the day and first-of-month bounds for its month. It then queries
 * OrderDetailsRepository for both ranges and fills the date label, the day and month totals, the
 * order list and the empty notice. The only state is the day Calendar, which the date picker sets
 * and every refresh reads.
 */
package com.galnotra.module_offline_pos.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.module_offline_pos.R;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.repository.OrderDetailsRepository;
import com.galnotra.module_offline_pos.ui.adapter.DailyOrderAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The sales of a day (today at first; another one by the date button): its orders, their sum and count, and
 * the sum of the sales of that day's month.
 */
public class DailyReportActivity extends AppCompatActivity {
    /**
     * Starts as the moment the activity is created. Only its year, month and day matter, because
     * showDay clears the time of day.
     */
    private final Calendar day = Calendar.getInstance();
    private OrderDetailsRepository orderDetailsRepository;
    private DailyOrderAdapter adapter;
    private TextView tvSelectedDate, tvDailySales, tvMonthlySales, tvNoOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        setTitle(R.string.daily_report);
        orderDetailsRepository = new OrderDetailsRepository(this);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        tvDailySales = findViewById(R.id.tvDailySales);
        tvMonthlySales = findViewById(R.id.tvMonthlySales);
        tvNoOrders = findViewById(R.id.tvNoOrders);
        RecyclerView rvOrders = findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DailyOrderAdapter();
        rvOrders.setAdapter(adapter);
        // The picker opens on the day now shown. Its month is zero-based like Calendar's, so the
        // three values go straight into day.set.
        findViewById(R.id.btnSelectDate).setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            showDay();
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show());
        // The first refresh shows the creation day, as no date has been picked yet.
        showDay();
    }

    private void showDay() {
        // Clearing hour through millisecond gives the day's midnight, and adding one day gives the
        // next midnight. Calendar carries over month ends, so the 31st of a month yields the 1st
        // of the next month.
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        // Day 1 of the same month at midnight. Adding one month gives day 1 of the next month, so
        // the range fits months of any length.
        Calendar monthFrom = (Calendar) from.clone();
        monthFrom.set(Calendar.DAY_OF_MONTH, 1);
        Calendar monthTo = (Calendar) monthFrom.clone();
        monthTo.add(Calendar.MONTH, 1);
        List<OrderDetails.Ticket> orders = orderDetailsRepository.getTicketsBetween(from.getTimeInMillis(), to.getTimeInMillis());
        double monthly = sum(orderDetailsRepository.getTicketsBetween(monthFrom.getTimeInMillis(), monthTo.getTimeInMillis()));
        tvSelectedDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()));
        // An empty list sums to 0, so the line then shows 0.00 and a count of 0.
        tvDailySales.setText(String.format(Locale.getDefault(), "当日销售额：€ %.2f（%d单）", sum(orders), orders.size()));
        tvMonthlySales.setText(String.format(Locale.getDefault(), "本月销售额：€ %.2f", monthly));
        adapter.setOrderList(orders);
        tvNoOrders.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Plain double addition of each ticket's total, in list order; an empty list gives 0.
     */
    private static double sum(List<OrderDetails.Ticket> tickets) {
        double total = 0;
        for (OrderDetails.Ticket ticket : tickets) {
            total += ticket.getTotal();
        }
        return total;
    }
}
