/*
 * Runs the payment step of a sale. It reads the order request and the total from the intent, takes
 * cash, card and voucher payments on an on-screen keypad, and keeps the payment list, the per-type
 * totals and the change in step with the pay input. A confirm that covers the total arms checkout,
 * and the next confirm submits the order with the per-type sums. After a successful submit it
 * fetches the order details, reports them to the Verifactu service when an API key is set, logs
 * that call on a single-thread executor, prints the receipt and asks the cashier to confirm the
 * print. The keypad, the text watcher and the list's remove action all share the pay input, the
 * payment list, isProcessing and canCheckout.
 */
package com.galnotra.module_sales.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galnotra.common.R;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.base.BaseScanPrintWithHWScanActivity;
import com.galnotra.common.model.Client;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.utils.FormatUtil;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_sales.SalesOrderModule;
import com.galnotra.module_sales.VerifactuLogRepository;
import com.galnotra.module_sales.VerifactuRepository;
import com.galnotra.module_offline_pos.ui.adapter.PaymentRecordAdapter;
import com.galnotra.module_sales.databinding.ActivityCheckoutBinding;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.model.PaymentRecord;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_sales.model.VerifactuCreateRequest;
import com.galnotra.module_sales.model.VerifactuCreateResponse;
import com.galnotra.module_sales.repository.SalesOrderRepository;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends the scan-and-print base class, which supplies the scanPrintManager handed to the print
 * module and declares the two data-query callbacks overridden at the end.
 */
public class CheckoutActivity extends BaseScanPrintWithHWScanActivity {
    /**
     * A PaymentRecord stores the name text of a constant as its type, and getAmountByPaymentType
     * compares against that text. Changing a name therefore stops records made with the old text
     * from being summed under that type.
     */
    enum PaymentType {
        //现金
        CASH("现金"),
        //刷卡
        CARD("刷卡"),
        //代金券
        VOUCHER("代金券");
        private String name;
        PaymentType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }

    }
    /**
     * Null when the intent carried no request, or once the order was submitted. performCheckout
     * does nothing while it is null.
     */
    private SubmitSalesOrderRequest request = null;
    /**
     * Optional customer. When it is null, the Verifactu request is built with a null tax code and
     * a null name.
     */
    private Client selectClient = null;
    private String staffName="";
    private ActivityCheckoutBinding binding;
    // 当前选中的支付方式
    private  PaymentType paymentType = PaymentType.CASH;
    /**
     * Rounded to two decimals in initData. Every balance and change on this screen is measured
     * against it.
     */
    private double totalAmount = 0;
    private SalesOrderRepository salesOrderRepository;
    private VerifactuRepository verifactuRepository;
    /**
     * Held true while the highlight helpers rewrite the pay text. The text watcher then ignores
     * that rewrite instead of stripping the highlight just added, and neither helper runs inside
     * the other.
     */
    private boolean isProcessing = false; // 防止重复递归
    /**
     * Set only in onConfirm, when the recorded payments reach the total. It is cleared when a
     * payment is removed from the list.
     */
    private boolean canCheckout=false; // 已付足金额，再次确认即可结账
    //支付记录列表
    private ArrayList<PaymentRecord> paymentRecords;
    private Gson gson = new Gson();

    private VerifactuLogRepository logRepository;
    // 单线程执行器，用于处理数据库操作
    private ExecutorService databaseExecutor;
    private SalesOrderModule salesOrderModule;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCheckoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        logRepository = new VerifactuLogRepository(this.getApplicationContext());
        // Log writes queued by saveLog run one after another on this single thread, in queue
        // order, until onDestroy shuts it down.
        databaseExecutor = Executors.newSingleThreadExecutor();
        // scanPrintManager comes from the base class. The module built here prints the receipt in
        // startPrintReceipt.
        salesOrderModule = new SalesOrderModule(this.getApplicationContext(),scanPrintManager);
        // initData must run before initView, because initView writes totalAmount into the inputs
        // and hands the adapter the list that initData creates.
        initData();
        initView();
        initClickListeners();
    }
    /**
     * RESULT_OK is reported once the order was submitted (see performCheckout); leaving before that
     * keeps RESULT_CANCELED, so the ticket stays on the sales screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭线程池，释放资源
        if (databaseExecutor != null && !databaseExecutor.isShutdown()) {
            databaseExecutor.shutdown();
        }
    }
    private void initView() {
        // The pay input starts prefilled and highlighted with the full amount, so the first key
        // press replaces it instead of appending to it. The pay and change texts are parsed back,
        // so they are written with a point (Locale.US) as the keypad types it, whatever the
        // device's locale.
        binding.tvReceivableInput.setText(String.format("%.2f", totalAmount));
        binding.tvPayInput.setText(String.format(Locale.US, "%.2f", totalAmount));
        applyHighlightSpan(binding.tvPayInput);

        binding.rvPaymentRecords.setLayoutManager(new LinearLayoutManager(this));
        // Removing a payment reopens the balance. For example, with a total of 50.00 and payments
        // of 30 and 30, removing one leaves a balance of 20, so the pay input shows "20.00". If
        // the remaining payments still exceed the total, the input shows "0.00". canCheckout is
        // cleared, so a new confirm is needed to arm checkout.
        PaymentRecordAdapter adapter = new PaymentRecordAdapter(paymentRecords,
                paymentRecord -> {
                    paymentRecords.remove(paymentRecord);
                    canCheckout=false;
                    updatePaymentList();
                    double balance = totalAmount - getPaidAmount();
                    balance = FormatUtil.roundToTwoDecimalPlaces(balance);
                    if(balance<0){
                        binding.tvPayInput.setText(String.format(Locale.US, "%.2f", 0.00));
                    }else{
                        binding.tvPayInput.setText(String.format(Locale.US, "%.2f", balance));
                    }
                    // The setText above has already fired the watcher, which recomputed the
                    // change. Highlighting again makes the next key press replace the suggested
                    // amount.
                    applyHighlightSpan(binding.tvPayInput);
                }
                );
        binding.rvPaymentRecords.setAdapter(adapter);

    }
    private void initData() {
        // May be null. The screen then still takes payments, but a confirm never submits anything.
        this.request  = (SubmitSalesOrderRequest)getIntent().getSerializableExtra("request");
        staffName = SPUtil.getEmployeeName(this);
        // If the extra is missing, the total stays 0.
        totalAmount = getIntent().getDoubleExtra("totalPrice", totalAmount);
        // From Android 13 the typed overload is used. Older versions cast the result and fall back
        // to no customer if it is not a Client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            selectClient = getIntent().getSerializableExtra("selectClient", Client.class);
        } else {
            try {
                selectClient = (Client) getIntent().getSerializableExtra("selectClient");
            } catch (ClassCastException e) {
                e.printStackTrace(); // 处理类型转换异常
                selectClient = null;
            }
        }
        totalAmount = FormatUtil.roundToTwoDecimalPlaces(totalAmount);
        // This same list object is given to the adapter in initView. It is changed in place, and
        // the adapter is notified afterwards.
        paymentRecords = new  ArrayList<PaymentRecord>();
        verifactuRepository = new VerifactuRepository();
        salesOrderRepository = new SalesOrderRepository();
    }

    private void updatePaymentList() {
        // notifyDataSetChanged redraws every row, so it covers both added and removed payments.
        PaymentRecordAdapter adapter = (PaymentRecordAdapter) binding.rvPaymentRecords.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新各支付方式总额及找零。
     */
    private void updateAmounts() {
        // The text watcher calls this on each pay-input change that happens outside the highlight
        // helpers. The per-type labels show the raw sums, while the change is rounded.
        double cashAmount = getAmountByPaymentType(paymentRecords,PaymentType.CASH);
        double cardAmount = getAmountByPaymentType(paymentRecords,PaymentType.CARD);
        double voucherAmount = getAmountByPaymentType(paymentRecords,PaymentType.VOUCHER);
        Log.d("CheckoutActivity", "cashAmount: " + cashAmount + "cardAmount: " + cardAmount+ "voucherAmount: "+voucherAmount);

        binding.tvCashAmount.setText("现金: " + cashAmount);
        binding.tvCardAmount.setText("刷卡: " + cardAmount);
        binding.tvVoucherAmount.setText("代金券: " + voucherAmount);
        String payText = binding.tvPayInput.getText().toString();
        double payAmount = payText.isEmpty() ? 0 : Double.parseDouble(payText);
        // Example: a total of 37.50, a recorded cash payment of 20 and "20" in the input give 20 +
        // 20 - 37.50 = 2.50. A negative result means the sale is still short and is shown in red.
        double change = payAmount + getPaidAmount() - totalAmount;
        change = FormatUtil.roundToTwoDecimalPlaces(change);
        binding.tvChangeInput.setText(String.format(Locale.US, "%.2f", change));
        // 改变找零文本颜色（红色表示不足）
        if (change < 0) {
            binding.tvChangeInput.setTextColor(getColor(R.color.red));
        } else {
            binding.tvChangeInput.setTextColor(getColor(R.color.black));
        }
    }
    private double getPaidAmount() {
        // Sums every record of every type without rounding. Callers round the balance they derive
        // from it.
        double paidAmount=0;
        for(PaymentRecord paymentRecord : paymentRecords) {
            paidAmount += paymentRecord.getAmount();
        }
        return paidAmount;
    }
    /**
     * 从给定的支付记录列表中计算特定支付类型的总金额。
     *
     * @param records     要处理的支付记录列表。
     * @param paymentType 要计算金额的支付类型。
     * @return 给定支付类型的总金额。
     */
    public static double getAmountByPaymentType(List<PaymentRecord> records, PaymentType paymentType) {
        // An empty list gives 0.0. A record counts only when its stored type text equals the
        // constant's name exactly.
        double totalAmount = 0.0;
        for (PaymentRecord record : records) {
            if (record.getPaymentType().equals(paymentType.getName())) {
                totalAmount += record.getAmount();
            }
        }
        return totalAmount;
    }

    /**
     * The payment-type buttons only choose the type for the next confirmed record and change the
     * label. Records already in the list keep their type.
     */
    private void initClickListeners() {
        // 切换支付方式
        binding.btnCash.setOnClickListener(v -> {
            paymentType = PaymentType.CASH;
            binding.tvPay.setText("现金：");
        });
        binding.btnCard.setOnClickListener(v -> {
            paymentType =  PaymentType.CARD;
            binding.tvPay.setText("刷卡：");

        });
        binding.btnVoucher.setOnClickListener(v -> {
            paymentType =  PaymentType.VOUCHER;
            binding.tvPay.setText("代金券：");

        });
        // 返回按钮
        binding.btnBack.setOnClickListener(v -> {
            finish();
        });

        //输入框事件监听
        binding.tvPayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every setText fires this, including those inside the highlight helpers. The
                // guard skips those calls, so a helper's own rewrite does not undo its work.
                if (isProcessing) return; // 如果正在处理，跳过当前调用
                // Any other change drops the highlight, so later keys append, for example the
                // first key press replacing a highlighted amount. The setText inside
                // removeHighlightSpan re-enters here and is skipped by the guard.
                removeHighlightSpan(binding.tvPayInput);
                updateAmounts();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 数字按钮事件
        initNumberPad();

    }

    /**
     * 初始化数字键盘按钮点击事件。
     */
    private void initNumberPad() {
        // 快捷金额按钮
        binding.btn10.setOnClickListener(v -> appendToSelectedInput("10"));
        binding.btn20.setOnClickListener(v -> appendToSelectedInput("20"));
        binding.btn50.setOnClickListener(v -> appendToSelectedInput("50"));
        binding.btn100.setOnClickListener(v -> appendToSelectedInput("100"));

        // 数字键盘按钮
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

        // 删除按钮
        binding.btnDelete.setOnClickListener(v -> deleteFromSelectedInput());

        // 清空按钮
        binding.btnSky.setOnClickListener(v -> clearSelectedInput());
        // 确认按钮
        binding.btnConfirm.setOnClickListener(v -> {
           onConfirm();
        });
    }

    /**
     * 应用高亮效果：设置文本背景高亮色。
     */
    private void applyHighlightSpan(TextView textView) {
        // Returns early when the text already carries the highlight colour, so no needless setText
        // fires the watcher. Otherwise one span covers the whole text.
        if (isProcessing) return; // 如果正在处理，跳过当前调用
        if (hasHighlightSpan(textView)) {
            // 如果已经有高亮效果，直接返回，避免重复操作
            return;
        }
        isProcessing = true; // 设置锁
        Spannable spannable = new SpannableString(textView.getText());
        BackgroundColorSpan highlightSpan = new BackgroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary_50));
        spannable.setSpan(highlightSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This setText runs the watcher synchronously, and the watcher returns at once because
        // isProcessing is still true.
        textView.setText(spannable);
        isProcessing = false; // 释放锁

    }
    /**
     * 移除高亮效果：清除文本背景色。
     */
    private void removeHighlightSpan(TextView textView) {
        if (isProcessing) return; // 如果正在处理，跳过当前调用

        isProcessing = true; // 设置锁

        // Strips every background-colour span, whatever its colour, and rewrites the text even
        // when none was found. That rewrite re-enters the watcher while the lock is held.
        Spannable spannable = new SpannableString(textView.getText());
        BackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) {
            spannable.removeSpan(span);
        }
        textView.setText(spannable);

        isProcessing = false; // 释放锁
    }

    /**
     * 检查是否已应用高亮效果。
     */
    private boolean hasHighlightSpan(TextView textView) { // 检查文本是否已被高亮
        Spannable spannable = new SpannableString(textView.getText());
        BackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        int highlightColor =  ContextCompat.getColor(this, R.color.colorPrimary_50);
        for (BackgroundColorSpan span : spans) {
            // Only a span in exactly the highlight colour counts, so other background spans do not
            // make the input read as highlighted.
            if (span.getBackgroundColor() == highlightColor) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向选中的输入框追加文本。
     */
    private void appendToSelectedInput(String text) {
        // Highlighted text is a suggested amount, so the first digit replaces it instead of
        // extending it. The text must stay a number: a dot that starts it reads "0.", and a
        // second dot is not added.
        String current = hasHighlightSpan(binding.tvPayInput) ? "" : binding.tvPayInput.getText().toString();
        // amountKeyText receives the text the key would extend, which is empty when the input is
        // highlighted. It returns the piece to write, or null to reject the key.
        text = FormatUtil.amountKeyText(current, text);
        if (text == null) {
            return;
        }
        // Both checks see the same span state, because nothing changes the input between them.
        // Replacing through setText also fires the watcher, which removes the highlight.
        if (hasHighlightSpan(binding.tvPayInput)) {
            binding.tvPayInput.setText(text); // 替换文本
        } else {
            binding.tvPayInput.append(text); // 追加文本
        }
    }

    /**
     * 从选中的输入框删除一个字符。
     */
    private void deleteFromSelectedInput() {
        String text = binding.tvPayInput.getText().toString();
        if (!text.isEmpty()) {
            // A highlighted suggestion is deleted whole; otherwise one character goes, for example
            // "12.5" becomes "12.". Empty input is left as it is.
            if (hasHighlightSpan(binding.tvPayInput)) {
                binding.tvPayInput.setText(""); // 清空文本
            } else {
                binding.tvPayInput.setText(text.substring(0, text.length() - 1));
            }
        }
    }

    /**
     * 清空选中的输入框内容。
     */
    private void clearSelectedInput() {
        // The watcher then recomputes the change with a pay amount of 0, so it shows the recorded
        // payments minus the total.
        binding.tvPayInput.setText("");
    }

    /**
     * 确认支付，处理支付记录。
     */
    private void onConfirm() {
        String payText = binding.tvPayInput.getText().toString();
        String changeText = binding.tvChangeInput.getText().toString();
        // Read back from the display that updateAmounts wrote with Locale.US, so it reflects the
        // pay input plus the recorded payments.
        double change = FormatUtil.roundToTwoDecimalPlaces(Double.parseDouble(changeText.isEmpty() ? "0.00" : changeText));
        // A short total with nothing typed is ignored. Any other amount, including a partial one,
        // is recorded under the selected payment type.
        if (change<0) {
            if(payText.isEmpty() || payText.equals("0.00")){
                return;
            }
        }
        double paidAmount = payText.isEmpty() ? 0 : Double.parseDouble(payText);
        PaymentRecord paymentRecord = new PaymentRecord(paymentType.getName(), paidAmount);
        // Example of a partial payment: with a total of 50.00, confirming 20 by card records it
        // and leaves a balance of 30. The input becomes a highlighted "30.00", and canCheckout
        // stays false.
        paymentRecords.add(paymentRecord);
        double balance = totalAmount - getPaidAmount();
        balance = FormatUtil.roundToTwoDecimalPlaces(balance);
        Log.d("canCheckout", balance + "\t" + canCheckout);
        // An earlier confirm armed checkout, so this confirm has already added the pay input,
        // usually the prefilled "0.00", as another record before submitting. Example with a total
        // of 30.00: the first confirm of 30.00 leaves a balance of 0, arms checkout and shows
        // 0.00. The second confirm records 0.00 and submits.
        if(canCheckout){
            performCheckout();
            return;
        }
        if(balance<=0) {
            if(!canCheckout) {
                canCheckout = true;
            }
        }
        // Overpay example: with a total of 50, a cash payment of 100 leaves a balance of -50. The
        // input shows "0.00", and the watcher shows a change of 0 + 100 - 50 = 50.00, which the
        // receipt later prints.
        if(balance<0){
            binding.tvPayInput.setText(String.format(Locale.US, "%.2f", 0.00));
        }else{
            binding.tvPayInput.setText(String.format(Locale.US, "%.2f", balance));
        }
        applyHighlightSpan(binding.tvPayInput);
        updatePaymentList();
    }
    /**
     * 将 double 值格式化为字符串。
     */
    public String formatDouble(double number) {
        // "#.00" keeps exactly two decimals and drops a lone leading zero: 1234.5 gives "1234.50"
        // and 0.5 gives ".50". Separators follow the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(number);
    }
    /**
     * 在字符串前补充空格，使其达到指定长度。
     */
    public String padStringToEnd(String str, int targetLength) {
        // Spaces go in front: ("12.50", 8) gives "   12.50". Longer strings come back unchanged
        // and are never cut.
        if (str.length() >= targetLength) {
            return str; // 字符串已满足或超过目标长度，无需补充
        }
        int spaces = targetLength - str.length();
        StringBuilder paddedStr = new StringBuilder();
        for (int i = 0; i < spaces; i++) {
            paddedStr.append(" "); // 添加空格
        }
        paddedStr.append(str); // 添加原字符串
        return paddedStr.toString();
    }
    /**
     *  结账逻辑
     */
    private void performCheckout() {
        // Returns before the loading indicator is shown, so nothing changes on screen when there
        // is no request.
        if(this.request == null){
           return;
        }
        LoadingUtils.showLoading(this);
        double cash = getAmountByPaymentType(paymentRecords,PaymentType.CASH);
        double card = getAmountByPaymentType(paymentRecords,PaymentType.CARD);
        double voucher = getAmountByPaymentType(paymentRecords,PaymentType.VOUCHER);
        // The list holds the three sums in the fixed order cash, card, voucher.
        ArrayList<Double> paid = new ArrayList<>(Arrays.asList(cash, card, voucher));
        request.setPaid(paid);
        salesOrderRepository.submitOrder(request, new SalesOrderRepository.SalesOrderCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                ToastUtils.showToast("结账成功");
                setResult(RESULT_OK);
                // Submitted: a later confirm (e.g. after the details could not be fetched) finds
                // no request and submits nothing again.
                request = null;
                // The response data is the new order id, used to fetch the details that the sync
                // and the receipt need.
                getDetailsAndSyncToVerifactu(response.getData());
            }

            @Override
            public void onError(String message) {
                // On failure the request is kept and canCheckout stays true. The next confirm
                // therefore records the pay input again and resubmits.
                ToastUtils.showToast(message);
                LoadingUtils.dismissLoading();
            }
        });
    }

    private void getDetailsAndSyncToVerifactu(String orderId) {
        salesOrderRepository.getOrderDetails(orderId, new SalesOrderRepository.SalesOrderCallback<OrderDetails>() {
            @Override
            public void onSuccess(ApiResponse<OrderDetails> response) {
                OrderDetails orderDetails = response.getData();
                String apiKey = SettingsManager.getApiKey();
                // Without an API key nothing is sent to Verifactu. The receipt prints with the
                // stored tax id and no UUID or QR.
                if (apiKey.isEmpty()) {
                    // 如果没有API Key，直接打印并结束
                    startPrintAndFinish(SettingsManager.getTaxId(), orderDetails, null);
                } else {
                    // 如果有API Key，执行同步逻辑
                    LoadingUtils.updateLoadingMessage("正在同步数据...");
                    syncToVerifactu(orderDetails);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast("无法获取订单信息，同步失败: " + message);
                // Without details, startPrintAndFinish only dismisses the loading indicator. No
                // receipt or dialog appears, and the screen stays open with RESULT_OK already set
                // and the request cleared.
                startPrintAndFinish("", null, null);
            }
        });
    }
    private void syncToVerifactu(OrderDetails orderDetails) {
        // When the health check passes, the nif it returns is the one printed on the receipt. When
        // it fails, the stored tax id is printed and no sales data is sent.
        verifactuRepository.checkApiHealth(new VerifactuRepository.VerifactuHealthCallback() {
            @Override
            public void onSuccess(String nif) {
                String cif = null;
                String nombreES = null;
                if (selectClient != null) {
                    cif = selectClient.getCif();
                    nombreES = selectClient.getNombreES();
                }
                // Without a customer, the request carries a null tax code and a null name.
                VerifactuCreateRequest submitRequest = verifactuRepository.createSubmitRequest(orderDetails, cif, nombreES);

                verifactuRepository.submitSalesData(submitRequest, new VerifactuRepository.VerifactuSubmitCallback() {
                    @Override
                    public void onSuccess(VerifactuCreateResponse responseBody, String rawResponse) {
                        // 日志保存完成后再处理后续逻辑
                        saveLog(submitRequest, responseBody, rawResponse, true, null, (success) -> {
                            // This callback runs on the database executor thread, so the toast and
                            // the print step are posted to the UI thread.
                            if (success) {
                                showToastOnUiThread("同步成功");
                            } else {
                                showToastOnUiThread("同步成功，但日志记录失败");
                            }
                            // 将成功的数据传递给 startPrintAndFinish
                            startPrintAndFinish(nif, orderDetails, responseBody);
                        });
                    }

                    @Override
                    public void onError(String errorMessage, String rawResponse) {
                        // 日志保存完成后再处理后续逻辑
                        saveLog(submitRequest, null, rawResponse, false, errorMessage, (success) -> {
                            // A rejected submit is still logged, with a null response and the
                            // error text. The receipt then prints without UUID or QR.
                            if (success) {
                                showToastOnUiThread("同步失败: " + errorMessage);
                            } else {
                                showToastOnUiThread("同步失败且日志记录失败");
                            }
                            // 在失败时传递 null
                            startPrintAndFinish(nif, orderDetails, null);
                        });
                    }
                });
            }
            @Override
            public void onError(String message) {
                // 在API健康检查失败时也传递 null
                showToastOnUiThread("API检查失败: " + message);
                startPrintAndFinish(SettingsManager.getTaxId(), orderDetails, null);
            }
        });
    }
    /**
     * Does not close the screen; only the print dialog's return button does. Every caller reaches
     * it, on success or failure, so the loading indicator is always dismissed here.
     */
    private void startPrintAndFinish(String nif, OrderDetails orderDetails, VerifactuCreateResponse verifactuCreateResponse) {
        // 确保所有UI操作都在主线程执行
        runOnUiThread(() -> {
            if (orderDetails != null) {
                // 将 verifactuCreateResponse 传递给打印方法
                startPrintReceipt(nif, orderDetails, verifactuCreateResponse);
            }
            LoadingUtils.dismissLoading();
        });
    }

    /**
     * 辅助方法：在UI线程显示Toast
     */
    private void showToastOnUiThread(String message) {
        runOnUiThread(() -> ToastUtils.showToast(message));
    }

    /**
     * 保存同步日志到数据库，并通过回调返回结果。
     *
     * @param request    发送的请求
     * @param response   API的响应体
     * @param rawResponse API的原始响应或错误信息
     * @param isSuccess  API调用是否成功
     * @param errorMessage 失败时的错误信息
     * @param callback   日志保存完成后的回调
     */
    private void saveLog(VerifactuCreateRequest request, VerifactuCreateResponse response, String rawResponse, boolean isSuccess, String errorMessage, LogSaveCallback callback) {
        // 在数据库线程中执行
        databaseExecutor.execute(() -> {
            // A log id above 0 counts as saved. The callback runs on this executor thread, not on
            // the UI thread.
            long logId = logRepository.addApiCallLog(request, response, rawResponse, isSuccess, errorMessage);
            boolean success = logId > 0;
            if (callback != null) {
                // 将结果通知回调
                callback.onFinished(success);
            }
        });
    }
    /**
    * 日志保存完成后的回调，在 saveLog 中使用
    */
    private interface LogSaveCallback {
        /**
         * Receives whether the log row was stored. The sync flow prints either way, and only the
         * toast text differs.
         */
        void onFinished(boolean success);
    }


    /**
     * 启动打印线程打印小票。
     * @param verifactuCreateResponse Verifactu API的响应，可能为null。
     */
    private void startPrintReceipt(String nif, OrderDetails orderDetails,VerifactuCreateResponse verifactuCreateResponse) {
        // 创建并启动打印线程
        showConfirmDialogAfterPrinting(nif, orderDetails,verifactuCreateResponse); // 显示确认对话框
        // The dialog is shown first, then printing runs on a new single-thread executor. Each
        // reprint starts another one.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The sums, the paid total and the change display are read when the task runs. The
                // receipt gets a UUID and QR only when a Verifactu response exists.
                double cash = getAmountByPaymentType(paymentRecords,PaymentType.CASH);
                double card = getAmountByPaymentType(paymentRecords,PaymentType.CARD);
                double voucher = getAmountByPaymentType(paymentRecords,PaymentType.VOUCHER);
                //调用打印类打印小票
                salesOrderModule.printReceipt(SettingsManager.getShopNameES(), SettingsManager.getShopNameCN(),SettingsManager.getCompany(),SettingsManager.getStreet(),SettingsManager.getCity() ,nif,orderDetails,getPaidAmount(),FormatUtil.roundToTwoDecimalPlaces(Double.parseDouble(binding.tvChangeInput.getText().toString())),staffName,cash,card,voucher, verifactuCreateResponse != null ? verifactuCreateResponse.getUuid() : null,verifactuCreateResponse != null ? verifactuCreateResponse.getQr() : null);
            }
        });
    }

    /**
     * 显示确认打印完成的对话框。
     * @param verifactuCreateResponse Verifactu API的响应，可能为null。
     */
    private void showConfirmDialogAfterPrinting(String nif,OrderDetails orderDetails,VerifactuCreateResponse verifactuCreateResponse) { // 弹出确认对话框
        // Not cancelable, so the only way out is one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("确认打印完成")
                .setMessage("请确认打印是否完成。\n如未完成可点击【重新打印】，否则点击【返回】关闭页面。")
                .setCancelable(false)
                .setPositiveButton("返回", (dialogInterface, i) -> {
                    // RESULT_OK was already set at submit. This button is what closes the screen
                    // after printing.
                    setResult(RESULT_OK);
                    finish();
                })
                .setNegativeButton("重新打印", (dialogInterface, i) -> {
                    // The dialog closes on click, and startPrintReceipt shows a fresh one before
                    // printing again.
                    startPrintReceipt(nif,orderDetails,verifactuCreateResponse);
                })
                .create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // getButton returns the buttons only after the dialog has been shown, so they are coloured
        // after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.colorPrimary));
    }


    /**
     * Scanned price lookups are ignored on this screen; both callbacks are empty.
     */
    @Override
    protected void onDataQuerySuccess(String code, GetPriceSuccess.DataBean data) {

    }

    @Override
    protected void onDataQueryError(String code, String message) {

    }

    /**
     * Carries a parsed response on success and only a message on failure. The sync flow above uses
     * the repository's own callbacks instead.
     */
    public interface VerifactuApiCallback {
        void onSuccess(VerifactuCreateResponse responseBody);
        void onError(String errorMessage);
    }

}
