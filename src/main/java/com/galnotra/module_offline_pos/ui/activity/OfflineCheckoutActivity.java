/*
 * Runs the payment step of an offline sale: the total passed in the intent is split across cash,
 * card and voucher entries typed on an on-screen number pad, and once they cover it a further
 * confirm saves the order, deletes the suspended ticket with the number the save returns and
 * prints a receipt. The pay input, its highlight span and a TextWatcher work together: a
 * highlighted amount is a prefilled suggestion that the next key replaces, and each text change
 * that is not a span update recomputes the per-type totals and the change. Each confirm appends a
 * PaymentRecord, prefills the remaining amount and highlights it again, while removing a record
 * resets readiness to check out.
 */
package com.galnotra.module_offline_pos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galnotra.common.R;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.BaseScanPrintWithHWScanActivity;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.utils.FormatUtil;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_offline_pos.SalesOrderModule;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.model.OrderDetailsConverter;
import com.galnotra.module_offline_pos.data.model.PaymentRecord;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_offline_pos.data.repository.OrderDetailsRepository;
import com.galnotra.module_offline_pos.data.repository.SuspendedTicketRepository;
import com.galnotra.module_offline_pos.databinding.ActivityOfflineCheckoutBinding;
import com.galnotra.module_offline_pos.ui.adapter.PaymentRecordAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OfflineCheckoutActivity extends BaseScanPrintWithHWScanActivity {
    private ActivityOfflineCheckoutBinding binding;

    @Override
    protected void onDataQuerySuccess(String jsonString, GetPriceSuccess.DataBean data) {

    }

    @Override
    protected void onDataQueryError(String message, String code) {

    }

    /**
     * Each constant carries a display label that is shown in the UI and also stored as the payment
     * type string of each PaymentRecord; getAmountByPaymentType matches records by this label, so
     * the labels must stay distinct.
     */
    enum PaymentType {
        CASH("\u73b0\u91d1"), CARD("\u5237\u5361"), VOUCHER("\u4ee3\u91d1\u5238");

        /**
         * Read through getName(), not Enum.name(), so comparisons use the label rather than the
         * constant name.
         */
        private String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String staffName = "";
    private PaymentType paymentType = PaymentType.CASH;
    private double totalAmount = 0.00;
    /**
     * Re-entry guard: the span helpers set text on the pay input, which fires the TextWatcher;
     * while this is true the watcher and the other helper return at once, so a highlight change
     * never recomputes amounts or strips itself.
     */
    private boolean isProcessing = false;
    /**
     * Set once a confirm leaves nothing remaining and cleared when a record is removed; the next
     * confirm while it is true performs the checkout.
     */
    private boolean canCheckout = false;
    private SalesOrderModule salesOrderModule;

    private SubmitSalesOrderRequest request;
    private OrderDetailsRepository orderDetailsRepository;
    private SuspendedTicketRepository suspendedTicketRepository;
    /**
     * Shared with the PaymentRecordAdapter, so the adapter shows whatever this list holds after
     * notifyDataSetChanged.
     */
    private ArrayList<PaymentRecord> paymentRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOfflineCheckoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        salesOrderModule = new SalesOrderModule(getApplicationContext(), scanPrintManager);
        // initData must run first because initView reads totalAmount and hands paymentRecords to
        // the adapter; the watcher is attached last, so the initial text set in initView does not
        // trigger updateAmounts.
        initData();
        initView();
        initClickListeners();
    }

    private void initView() {
        // Initialize views and set listeners
        binding.tvReceivableInput.setText(String.format(Locale.US, "%.2f", totalAmount));
        binding.tvPayInput.setText(String.format(Locale.US, "%.2f", totalAmount));
        applyHighlightSpan(binding.tvPayInput);
        binding.rvPaymentRecords.setLayoutManager(new LinearLayoutManager(this));
        // Removing a record undoes readiness and prefills the new remaining amount, e.g. total
        // 100.00 with records 60 and 50 paid: removing 50 leaves 40.00 highlighted in the pay
        // input.
        PaymentRecordAdapter adapter = new PaymentRecordAdapter(paymentRecords, record -> {
            paymentRecords.remove(record);
            canCheckout = false;
            updatePaymentList();
            // Rounded to two places so that floating sums such as 0.1 + 0.2 compare cleanly
            // against zero below.
            double remainingAmount = FormatUtil.roundToTwoDecimalPlaces(totalAmount - getPaidAmount());
            // 剩余待付金额
            if (remainingAmount < 0) {
                // An overpaid total shows 0.00 rather than a negative amount still owed.
                binding.tvPayInput.setText(String.format(Locale.US, "%.2f", 0.00));
            } else {
                binding.tvPayInput.setText(String.format(Locale.US, "%.2f", remainingAmount));
            }
            applyHighlightSpan(binding.tvPayInput);
        });
        binding.rvPaymentRecords.setAdapter(adapter);
    }

    private void initData() {
        // Initialize data
        request = (SubmitSalesOrderRequest) getIntent().getSerializableExtra("request");
        staffName = SPUtil.getEmployeeName(this);
        // Falls back to the current 0.00 when the extra is absent.
        totalAmount = getIntent().getDoubleExtra("totalPrice", totalAmount);
        totalAmount = FormatUtil.roundToTwoDecimalPlaces(totalAmount);
        paymentRecords = new ArrayList<>();
        orderDetailsRepository = new OrderDetailsRepository(this);
        suspendedTicketRepository = new SuspendedTicketRepository(this);
    }

    private void updatePaymentList() {
        // Refresh payment list
        PaymentRecordAdapter adapter = (PaymentRecordAdapter) binding.rvPaymentRecords.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every non-span edit of the pay input; the change is what the typed amount plus all
     * recorded payments exceed the total by, e.g. total 100, records 60, typed 50 gives 10.00,
     * while typed 30 gives -10.00 shown in red.
     */
    private void updateAmounts() {
        double cashAmount = getAmountByPaymentType(paymentRecords, PaymentType.CASH);
        double cardAmount = getAmountByPaymentType(paymentRecords, PaymentType.CARD);
        double voucherAmount = getAmountByPaymentType(paymentRecords, PaymentType.VOUCHER);
        Log.d("CheckoutActivity", "cashAmount: " + cashAmount + "cardAmount: " + cardAmount + "voucherAmount: " + voucherAmount);
        binding.tvCashAmount.setText("\u73b0\u91d1: " + cashAmount);
        binding.tvCardAmount.setText("\u5237\u5361: " + cardAmount);
        binding.tvVoucherAmount.setText("\u4ee3\u91d1\u5238: " + voucherAmount);
        String payInput = binding.tvPayInput.getText().toString();
        // An empty input, as after clear or deleting the last digit, counts as zero.
        double payAmount = payInput.isEmpty() ? 0 : Double.parseDouble(payInput);
        double changeAmount = FormatUtil.roundToTwoDecimalPlaces(payAmount + getPaidAmount() - totalAmount);
        binding.tvChangeInput.setText(String.format(Locale.US, "%.2f", changeAmount));
        binding.tvChangeInput.setTextColor(getColor(changeAmount < 0 ? R.color.red : R.color.black));
    }

    /**
     * 计算所有支付方式的总金额
     *
     * @return 已支付的总金额
     */
    private double getPaidAmount() {
        double paidAmount = 0;
        for (PaymentRecord paymentRecord : paymentRecords) {
            paidAmount += paymentRecord.getAmount();
        }
        return paidAmount;
    }

    /**
     * 根据支付方式计算总金额
     *
     * @param paymentRecords 支付记录列表
     * @param paymentType    支付方式
     * @return 总金额
     */
    public static double getAmountByPaymentType(List<PaymentRecord> paymentRecords, PaymentType paymentType) {
        double amount = 0;
        for (PaymentRecord paymentRecord : paymentRecords) {
            // Records are matched on the label string stored when they were created in onConfirm.
            if (paymentRecord.getPaymentType().equals(paymentType.getName())) {
                amount += paymentRecord.getAmount();
            }
        }
        return amount;
    }

    private void initClickListeners() {
        // The selected type applies to the next confirmed amount only; records already added keep
        // their type.
        binding.btnCash.setOnClickListener(v -> {
            paymentType = PaymentType.CASH;
            binding.tvPay.setText("\u73b0\u91d1\uff1a");
        });

        binding.btnCard.setOnClickListener(v -> {
            paymentType = PaymentType.CARD;
            binding.tvPay.setText("\u5237\u5361\uff1a");
        });

        binding.btnVoucher.setOnClickListener(v -> {
            paymentType = PaymentType.VOUCHER;
            binding.tvPay.setText("\u4ee3\u91d1\u5238\uff1a");
        });

        binding.btnBack.setOnClickListener(v -> finish());

        // Only onTextChanged does work; it covers both keypad edits and the programmatic prefills
        // in onConfirm and the removal callback.
        binding.tvPayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isProcessing) return;
                // Any real edit drops the highlight, so the next key appends instead of replacing;
                // the removal sets text again, but the nested callback returns early because
                // isProcessing is set.
                removeHighlightSpan(binding.tvPayInput);
                updateAmounts();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Number pad listeners
        initNumberPad();
    }

    private void initNumberPad() {
        binding.btn10.setOnClickListener(v -> appendToSelectedInput("10"));
        binding.btn20.setOnClickListener(v -> appendToSelectedInput("20"));
        binding.btn50.setOnClickListener(v -> appendToSelectedInput("50"));
        binding.btn100.setOnClickListener(v -> appendToSelectedInput("100"));
        binding.btn1.setOnClickListener(v -> appendToSelectedInput("1"));
        binding.btn2.setOnClickListener(v -> appendToSelectedInput("2"));
        binding.btn3.setOnClickListener(v -> appendToSelectedInput("3"));
        binding.btn4.setOnClickListener(v -> appendToSelectedInput("4"));
        binding.btn5.setOnClickListener(v -> appendToSelectedInput("5"));
        binding.btn6.setOnClickListener(v -> appendToSelectedInput("6"));
        binding.btn7.setOnClickListener(v -> appendToSelectedInput("7"));
        binding.btn8.setOnClickListener(v -> appendToSelectedInput("8"));
        binding.btn9.setOnClickListener(v -> appendToSelectedInput("9"));
        binding.btn0.setOnClickListener(v -> appendToSelectedInput("0"));
        binding.btnDot.setOnClickListener(v -> appendToSelectedInput("."));
        binding.btnDelete.setOnClickListener(v -> deleteFromSelectedInput());
        // This key clears the whole pay input, unlike the delete key which removes one character.
        binding.btnSky.setOnClickListener(v -> clearSelectedInput());
        binding.btnConfirm.setOnClickListener(v -> onConfirm());
    }

    /**
     * 为TextView添加高亮效果。
     * 如果输入框已经有高亮效果，则不会重复添加。
     *
     * @param textView 需要添加高亮效果的TextView
     */
    private void applyHighlightSpan(TextView textView) {
        if (isProcessing) {
            return;
        }
        // Skips when the target color is already present, so repeated calls do not stack spans.
        if (hasHighlightSpan(textView)) {
            return;
        }
        // Setting text below fires the watcher; the flag makes that callback return before it can
        // remove the span just added.
        isProcessing = true;
        Spannable spannableText = new SpannableString(textView.getText());
        BackgroundColorSpan highlightSpan = new BackgroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary_50));
        // The span covers the full text, so hasHighlightSpan finds it for any non-empty amount.
        spannableText.setSpan(highlightSpan, 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableText);
        isProcessing = false;
    }

    /**
     * Removes the highlight span effects from a TextView.
     *
     * @param textView The TextView from which the spans will be removed.
     */
    private void removeHighlightSpan(TextView textView) {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        // Every BackgroundColorSpan is removed, not only the highlight color.
        Spannable spannableText = new SpannableString(textView.getText());
        BackgroundColorSpan[] highlightSpans = spannableText.getSpans(0, spannableText.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : highlightSpans) {
            spannableText.removeSpan(span);
        }
        textView.setText(spannableText);
        isProcessing = false;
    }

    /**
     * Highlight is detected by color: only a span with the colorPrimary_50 value counts.
     */
    private boolean hasHighlightSpan(TextView textView) {
        Spannable spannableText = new SpannableString(textView.getText());
        BackgroundColorSpan[] spans = spannableText.getSpans(0, spannableText.length(), BackgroundColorSpan.class);
        int targetColor = ContextCompat.getColor(this, R.color.colorPrimary_50);

        for (BackgroundColorSpan span : spans) {
            if (span.getBackgroundColor() == targetColor) {
                return true;
            }
        }
        return false;
    }

    private void appendToSelectedInput(String value) {
        // The point is typed once per amount and starts as "0.", so the input always parses.
        String current = hasHighlightSpan(binding.tvPayInput) ? "" : binding.tvPayInput.getText().toString();
        value = FormatUtil.amountKeyText(current, value);
        // A null result means the key is rejected for the current text, so nothing changes.
        if (value == null) {
            return;
        }
        if (hasHighlightSpan(binding.tvPayInput)) {
            binding.tvPayInput.setText(value);
        } else {
            binding.tvPayInput.append(value);
        }
    }

    private void deleteFromSelectedInput() {
        String text = binding.tvPayInput.getText().toString();
        if (!text.isEmpty()) {
            // Delete on a highlighted suggestion clears it all instead of trimming one digit.
            if (hasHighlightSpan(binding.tvPayInput)) {
                binding.tvPayInput.setText("");
            } else {
                binding.tvPayInput.setText(text.substring(0, text.length() - 1));
            }
        }
    }

    private void clearSelectedInput() {
        binding.tvPayInput.setText("");
    }

    private void onConfirm() {
        String payInput = binding.tvPayInput.getText().toString();
        String changeInputStr = binding.tvChangeInput.getText().toString();
        // The change field can still be empty if no edit has run updateAmounts yet, so it reads as
        // 0.00.
        double changeAmount = Double.parseDouble(changeInputStr.isEmpty() ? "0.00" : changeInputStr);
        changeAmount = FormatUtil.roundToTwoDecimalPlaces(changeAmount);
        // Ignores a confirm with nothing typed while money is still owed, e.g. total 100, nothing
        // paid, empty input gives change -100 and returns here.
        if (changeAmount < 0 && (payInput.isEmpty() || payInput.equals("0.00"))) {
            return;
        }
        double payAmount = payInput.isEmpty() ? 0 : Double.parseDouble(payInput);
        PaymentRecord paymentRecord = new PaymentRecord(paymentType.getName(), payAmount);
        // The record is added before the readiness check, so a confirm while canCheckout is true
        // also appends the current amount, usually 0.00, before checking out.
        paymentRecords.add(paymentRecord);
        double remainingAmount = FormatUtil.roundToTwoDecimalPlaces(totalAmount - getPaidAmount());
        Log.d("canCheckout", remainingAmount + "\t" + canCheckout);
        // 已付清后再次确认才结账
        if (canCheckout) {
            performCheckout();
            return;
        }
        // Example: total 100.00, confirm 60 cash leaves 40.00; confirm 40 card leaves 0, sets
        // canCheckout and prefills 0.00; the following confirm checks out.
        if (remainingAmount <= 0 && !canCheckout) {
            canCheckout = true;
        }
        // 剩余待付金额
        if (remainingAmount < 0) {
            // Setting text here runs the watcher, which recomputes the change, e.g. 150 paid on
            // 100 shows 50.00, before the span is reapplied.
            binding.tvPayInput.setText(String.format(Locale.US, "%.2f", 0.00));
        } else {
            binding.tvPayInput.setText(String.format(Locale.US, "%.2f", remainingAmount));
        }
        // Highlight marks the prefilled amount so the next key replaces it.
        applyHighlightSpan(binding.tvPayInput);
        updatePaymentList();
    }

    public String formatDouble(double value) {
        // The "#.00" pattern always keeps two decimals and drops a zero integer part, e.g. 12
        // becomes "12.00" and 0.5 becomes ".50"; the separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(value);
    }

    /**
     * Prepends spaces until the text reaches totalLength, e.g. "abc" with 5 gives "  abc"; longer
     * input is returned unchanged.
     */
    public String padStringToEnd(String input, int totalLength) {
        if (input.length() >= totalLength) {
            return input;
        }

        int countOfPads = totalLength - input.length();
        StringBuilder paddedString = new StringBuilder();

        // 增加填充空格
        for (int i = 0; i < countOfPads; i++) {
            paddedString.append(" ");
        }

        // 将原字符串接在填充空格的后面
        paddedString.append(input);

        return paddedString.toString();
    }

    private void performCheckout() {
        if (request == null) {
            return;
        }
        // The paid list is ordered cash, card, voucher, each summed over all records of that type.
        request.setPaid(new ArrayList<>(Arrays.asList(
                getAmountByPaymentType(paymentRecords, PaymentType.CASH),
                getAmountByPaymentType(paymentRecords, PaymentType.CARD),
                getAmountByPaymentType(paymentRecords, PaymentType.VOUCHER)
        )));
        OrderDetails orderDetails = OrderDetailsConverter.convertToOrderDetails(request);
        // The save is asynchronous; all follow-up steps run in the callback so they only happen
        // after the order is stored.
        orderDetailsRepository.saveOrderDetails(orderDetails, new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast("结账成功");
                // The callback data is parsed as the ticket number, so a non-numeric result throws
                // here before printing.
                suspendedTicketRepository.deleteSuspendedTicket(Long.parseLong(data));
                // A reprint runs this checkout again: it must save the sale under the same number.
                request.setTicketNo(Long.parseLong(data));
                // The dialog is shown before printing is started and cannot be dismissed, forcing
                // a choice between finishing and running the checkout again.
                showConfirmDialogAfterPrinting(orderDetails);
                // 用于打印
                double cashAmount = getAmountByPaymentType(paymentRecords, PaymentType.CASH);
                double cardAmount = getAmountByPaymentType(paymentRecords, PaymentType.CARD);
                double voucherAmount = getAmountByPaymentType(paymentRecords, PaymentType.VOUCHER);
                salesOrderModule.printReceipt(
                        SettingsManager.getShopNameES(),
                        SettingsManager.getShopNameCN(),
                        SettingsManager.getCompany(),
                        SettingsManager.getStreet(),
                        SettingsManager.getCity(),
                        SettingsManager.getTaxId(),
                        orderDetails,
                        getPaidAmount(),
                        FormatUtil.roundToTwoDecimalPlaces(Double.parseDouble(binding.tvChangeInput.getText().toString())),
                        staffName,
                        cashAmount, cardAmount, voucherAmount
                );
            }

            @Override
            public void onError(String message) {
                // On a failed save only a toast is shown; the dialog, ticket deletion and receipt
                // are skipped, and canCheckout stays set so another confirm retries.
                ToastUtils.showToast(message);
            }
        });
    }

    private void showConfirmDialogAfterPrinting(OrderDetails orderDetails) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("\u786e\u8ba4\u6253\u5370\u5b8c\u6210")
                .setMessage("\u8bf7\u786e\u8ba4\u6253\u5370\u662f\u5426\u5b8c\u6210\u3002\n\u5982\u672a\u5b8c\u6210\u53ef\u70b9\u51fb\u3010\u91cd\u65b0\u6253\u5370\u3011\uff0c\u5426\u5219\u70b9\u51fb\u3010\u8fd4\u56de\u3011\u5173\u95ed\u9875\u9762\u3002")
                .setCancelable(false)
                .setPositiveButton("\u8fd4\u56de", (dialogInterface, which) -> {
                    // RESULT_OK tells the caller the sale completed; backing out with the back
                    // button finishes without it.
                    setResult(Activity.RESULT_OK); // 设置为结账成功的结果
                    finish(); // 关闭当前页面
                })
                .setNegativeButton("\u91cd\u65b0\u6253\u5370", (dialogInterface, which) -> {
                    // Reprint repeats the full checkout, including the save, with the ticket
                    // number set by the previous success.
                    performCheckout(); // 重新执行结账操作
                })
                .create();
        dialog.show();
        // Styling is applied after show() because the dialog's window and buttons are only
        // available once it has been created and shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // 设置背景颜色为白色
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // 设置按钮文字颜色为主题色
        positiveButton.setTextColor(getColor(R.color.colorPrimary));
        negativeButton.setTextColor(getColor(R.color.colorPrimary));
    }
}
