/*
 * Runs a point-of-sale cart screen: barcodes are typed or scanned, looked up through the inherited
 * query path, and each hit becomes a row in SalesOrderItemAdapter, whose total drives the total
 * label and the checkout button. Every onStop saves the cart to SalesOrderDBHelper, and onCreate
 * reloads it, while currentSubmitSalesOrderRequest carries the ticket number of a suspended ticket
 * restored from the server. The suspend button restores a server ticket when the cart is empty and
 * otherwise submits the cart as suspended. Checkout either opens CheckoutActivity directly or
 * first resubmits the restored ticket. Results returned to resultLauncher clear the sale on
 * RESULT_OK and always refresh the failed-log badge, which is counted on a single background
 * thread.
 */
package com.galnotra.module_sales.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.galnotra.common.R;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.base.BaseScanPrintWithHWScanActivity;
import com.galnotra.common.model.Client;
import com.galnotra.common.model.Employee;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.repository.ClientRepository;
import com.galnotra.common.repository.EmployeeRepository;
import com.galnotra.common.ui.ClientSelectBottomSheet;
import com.galnotra.common.utils.DiscountUtil;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.common.utils.ProductInputDialogUtil;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_sales.ApiCallLog;
import com.galnotra.module_sales.VerifactuLogRepository;
import com.galnotra.module_offline_pos.ui.adapter.SalesOrderItemAdapter;
import com.galnotra.module_sales.database.SalesOrderDBHelper;
import com.galnotra.module_sales.databinding.ActivitySubmitSalesOrderBinding;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_sales.model.SuspendedTicket;
import com.galnotra.module_sales.repository.SalesOrderRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class SalesOrderItemActivity extends BaseScanPrintWithHWScanActivity {

    private ActivitySubmitSalesOrderBinding binding;
    private Animation rotateAnimation;
    private SalesOrderItemAdapter salesOrderItemAdapter;
    private SalesOrderDBHelper dbHelper; // 数据库工具类
    /**
     * Null means no client is chosen, and requests then carry 0 as the client id. A chosen client
     * must have a non-empty CIF before launcherCheckoutActivity opens checkout.
     */
    private Client selectedClient = null;
    /**
     * Cache filled by fetchClients; once it is non-empty it is reused on every later click without
     * fetching again.
     */
    private List<Client> clients = new ArrayList<>();
    /**
     * Replaced by fetchEmployees; until that answer arrives, SuspendedTicketDialog receives this
     * empty initial list.
     */
    private List<Employee> employees = new ArrayList<>();
    private ClientRepository clientRepository;
    private SalesOrderRepository salesOrderRepository;

    private EmployeeRepository employeeRepository;

    /**
     * Null or ticket number 0 means a fresh cart. A nonzero ticket number, from a restored
     * suspended ticket or from the cached row, sends goToCheckout through the resubmit path.
     */
    private SubmitSalesOrderRequest currentSubmitSalesOrderRequest = null;

    /**
     * Drawn over the log-history button with the number of FAILURE logs, and hidden when there are
     * none.
     */
    private BadgeDrawable verifactuHistoryBadge;
    private VerifactuLogRepository verifactuLogRepository;

    // 后台单线程执行器
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySubmitSalesOrderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Order matters: initData creates dbHelper and the animation before initViews, because
        // loadCachedArticulos reads dbHelper. setupListeners needs the adapter that initViews
        // creates.
        initData();
        initViews();
        setupListeners();

        // 初始获取员工信息
        fetchEmployees();

        // The badge must exist before the count update, which returns early while
        // verifactuHistoryBadge is null.
        setupVerifactuHistoryBadge();
        // 初始更新失败计数
        updateVerifactuFailedCountBadge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 保存挂单数据
        SubmitSalesOrderRequest request = new SubmitSalesOrderRequest(
                currentSubmitSalesOrderRequest == null ? 0 : currentSubmitSalesOrderRequest.getTicketNo(),
                salesOrderItemAdapter.getItems(),
                false,
                Arrays.asList(0.0, 0.0, 0.0),
                0.00,
                selectedClient == null ? 0 : selectedClient.getEmpresaID()

        );
        dbHelper.saveSalesOrder(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭后台线程池
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
    }

    private void initData() {
        // Spins the query icon while a lookup is pending; see startLoading.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation); // 初始化动画
        dbHelper = new SalesOrderDBHelper(this); // 初始化数据库工具类
        clientRepository = new ClientRepository();
        salesOrderRepository = new SalesOrderRepository();
        employeeRepository = new EmployeeRepository();

        // 初始化失败日志仓库
        verifactuLogRepository = new VerifactuLogRepository(getApplicationContext());
    }

    private void initViews() {
        // 自动获取焦点
        binding.etKey.requestFocus();
        // 全选文本
        binding.etKey.setSelectAllOnFocus(true);
        // 隐藏键盘
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }, 100);

        binding.etKey.setOnEditorActionListener((v, actionId, event) -> {
            // 检测 IME_ACTION_DONE (确定)
            // 以及实体键盘的 Enter 键 (KEYCODE_ENTER)
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // 让EditText失去焦点
                binding.etKey.clearFocus();

                String keyword = binding.etKey.getText().toString();
                // An empty keyword is ignored silently here, while the query button shows a toast
                // for it. A hardware Enter calls this on its press and again on its release: only
                // the press queries, and both are consumed.
                if (!keyword.isEmpty() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startLoading();
                    queryDataByScanCode(keyword);
                }

                return true; // 事件已被消费
            }
            return false; // 事件未被消费，允许其他处理
        });

        // Shows the employee name kept by SPUtil.
        binding.tvName.setText(SPUtil.getEmployeeName(this));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        salesOrderItemAdapter = new SalesOrderItemAdapter(this);
        binding.recyclerView.setAdapter(salesOrderItemAdapter);

        // 监听器，自动计算总价
        salesOrderItemAdapter.setOnTotalChangedListener((price, count) -> {
            // Example: price 12.5 and count 3 from the adapter give "12.50 (3)". String.format
            // uses the default locale, so the decimal separator can be a comma.
            binding.tvTotal.setText(String.format("%.2f (%d)", price, count));
            // 预检：是否允许进入结账
            boolean canCheckout = salesOrderItemAdapter.getItemCount() > 0;
            // Checkout is only enabled while the adapter has rows; goToCheckout still rechecks
            // quantities and prices.
            binding.btCheckout.setEnabled(canCheckout);
        });
        // A long press offers three choices: clear the whole cart, remove only the pressed row, or
        // cancel.
        salesOrderItemAdapter.setOnItemLongClickListener((position) -> {
            // 弹出确认删除对话框
            new AlertDialog.Builder(this)
                    .setTitle("确认删除")
                    .setMessage("确定要删除这个商品吗？")
                    .setNeutralButton("清空全部", (dialog, which) -> {
                        // 清空全部商品
                        salesOrderItemAdapter.updateItems(new ArrayList<>());
                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Removes the position captured when the row was long-pressed.
                        salesOrderItemAdapter.removeItem(position);
                    })
                    .setNegativeButton("取消", null)
                    .show();
        });
        // Scrolls to the row the adapter reports as changed, so a newly added item stays visible
        // in a long list.
        salesOrderItemAdapter.setOnDataChangedListener((position) -> binding.recyclerView.smoothScrollToPosition(position));

        // Runs after the adapter is set, because the cached rows are pushed into it.
        loadCachedArticulos(); // 加载缓存的商品数据
    }

    private void setupListeners() {
        // 选择客户按钮点击事件
        binding.tvSelectClient.setOnClickListener(v -> fetchClients());

        // 无码商品
        binding.tvNoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is built from the dialog's values with an empty third name field and a
                // zero discount. It is added with true, where scanned items pass false.
                ProductInputDialogUtil.showNoCodeProductInputDialog(SalesOrderItemActivity.this, 1, new ProductInputDialogUtil.ProductInputCallback() {
                    @Override
                    public void onProductInput(String id, String name, double price, int amount) {
                        SubmitSalesOrderRequest.SalesOrderItem salesOrderItem = new SubmitSalesOrderRequest.SalesOrderItem(id, name, "", price, amount, 0);
                        salesOrderItemAdapter.addItem(salesOrderItem, true);
                    }
                });
            }
        });

        // 查询按钮点击事件
        binding.ivQuery.setOnClickListener(v -> {
            String keyword = binding.etKey.getText().toString();
            if (keyword.isEmpty()) {
                ToastUtils.showToast("请输入商品条码");
            } else {
                // 连续扫码防抖动初始化
                startLoading();
                // startLoading disables ivQuery until stopLoading runs in onDataQuerySuccess or
                // onDataQueryError, so repeated clicks cannot stack lookups.
                queryDataByScanCode(keyword);
            }
        });

        // 挂单按钮点击事件
        binding.btSuspendedTicket.setOnClickListener(v -> {
            // With an empty cart the button fetches the server's suspended tickets so one can be
            // restored; otherwise it submits the current cart as a suspended ticket.
            if (salesOrderItemAdapter.getItems().isEmpty()) {
                // 设置按钮为加载状态
                setButtonLoadingState(binding.btSuspendedTicket);
                salesOrderRepository.getAllSuspendedTickets("", new SalesOrderRepository.SalesOrderCallback<List<SuspendedTicket>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<SuspendedTicket>> response) {
                        // 恢复按钮为正常状态
                        setButtonNormalState(binding.btSuspendedTicket);

                        // 获取挂单列表
                        List<SuspendedTicket> suspendedTicketList = response.getData();

                        // 后续处理逻辑
                        new SuspendedTicketDialog(
                                SalesOrderItemActivity.this,
                                suspendedTicketList,
                                employees,
                                new SuspendedTicketDialog.OnSuspendedTicketSelectedListener() {
                                    @Override
                                    public void onSuspendedTicketSelected(SuspendedTicket suspendedTicket) {
                                        // 把 SuspendedTicket 转成 List<SalesOrderItem>
                                        List<SubmitSalesOrderRequest.SalesOrderItem> salesOrderItems = suspendedTicket.getDetails().stream()
                                                .map(item -> new SubmitSalesOrderRequest.SalesOrderItem(
                                                        item.getArticuloID(),
                                                        item.getNombreES(),
                                                        item.getNombreCN(),
                                                        item.getPrecio(),
                                                        item.getCantidad(),
                                                        item.getDescuento() / 100.0
                                                ))
                                                .collect(Collectors.toList());

                                        // 更新适配器数据
                                        salesOrderItemAdapter.updateItems(salesOrderItems);

                                        // 加载挂单数据到 currentSubmitSalesOrderRequest 对象
                                        currentSubmitSalesOrderRequest = new SubmitSalesOrderRequest(
                                                suspendedTicket.getTicketColgando().getDocumentoNo(),
                                                salesOrderItems,
                                                false,
                                                Arrays.asList(0.0, 0.0, 0.0),
                                                0.00,
                                                selectedClient == null ? 0 : selectedClient.getEmpresaID()

                                        );
                                    }
                                }
                        ).show();
                    }

                    @Override
                    public void onError(String message) {
                        // 恢复按钮为正常状态
                        setButtonNormalState(binding.btSuspendedTicket);
                        Toast.makeText(SalesOrderItemActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });

                // Stops a restore click from falling through to the submit path below.
                return;
            }

            // 检查结账条件
            if (!checkCheckoutConditions()) {
                return;
            }

            // checkOut false marks this as a suspend. A restored ticket's number is reused,
            // otherwise 0 is sent. The three zeros and 0.00 are passed the same way in every
            // request built here.
            SubmitSalesOrderRequest request = new SubmitSalesOrderRequest(
                    currentSubmitSalesOrderRequest == null ? 0 : currentSubmitSalesOrderRequest.getTicketNo(),
                    salesOrderItemAdapter.getItems(),
                    false,
                    Arrays.asList(0.0, 0.0, 0.0),
                    0.00,
                    selectedClient == null ? 0 : selectedClient.getEmpresaID()

            );
            salesOrderRepository.submitOrder(request, new SalesOrderRepository.SalesOrderCallback<String>() {
                @Override
                public void onSuccess(ApiResponse<String> response) {
                    ToastUtils.showToast("挂单成功");
                    // On success the cart, the ticket reference and the local cache are all
                    // cleared, so the next onStop saves an empty cart. The selected client is
                    // kept.
                    currentSubmitSalesOrderRequest = null;
                    salesOrderItemAdapter.updateItems(new ArrayList<>());
                    dbHelper.clearSalesOrders();
                }

                @Override
                public void onError(String message) {
                    // On failure the cart and the cache stay as they were, so the user can try
                    // again.
                    ToastUtils.showToast(message);
                }
            });
        });


        // 结账按钮点击事件，检查是否有商品
        binding.btCheckout.setOnClickListener(v -> {
            // Reachable only with rows, because of the enable rule in the total listener.
            goToCheckout();
        });

        // A View keeps only its last click listener, so this one is replaced by the lambda set at
        // the end of this method.
        binding.btnVerifactuHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SalesOrderItemActivity.this, SalesLogListActivity.class));
            }
        });

        binding.btnSalesSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SalesOrderItemActivity.this, SalesSettingsActivity.class));
            }
        });

        // 销售日志列表按钮
        binding.btnVerifactuHistory.setOnClickListener(v -> {
            // Launching through resultLauncher refreshes the failed-count badge on return; a
            // RESULT_OK from the log list also clears the sale.
            Intent intent = new Intent(this, SalesLogListActivity.class);
            resultLauncher.launch(intent);
        });
    }

    private void setupVerifactuHistoryBadge() {
        // 初始化徽章但默认不显示
        verifactuHistoryBadge = BadgeDrawable.create(this);
        // With a cap of three characters, larger counts are shortened by the badge with a trailing
        // plus sign.
        verifactuHistoryBadge.setMaxCharacterCount(3);
        // Stays hidden until updateVerifactuFailedCountBadge finds failures.
        verifactuHistoryBadge.setVisible(false); // 默认不显示

        // 将徽章绑定到按钮
        BadgeUtils.attachBadgeDrawable(verifactuHistoryBadge,
                binding.btnVerifactuHistory,
                binding.frameVerifactuHistoryContainer);
    }

    private void updateVerifactuFailedCountBadge() {
        // Returns early when called before the repository or the badge exists.
        if (verifactuLogRepository == null || verifactuHistoryBadge == null) return;

        // The log query runs on the single background thread, so successive refreshes run one
        // after another, and only the badge update is posted back to the UI thread.
        backgroundExecutor.execute(() -> {
            List<ApiCallLog> failedLogs = verifactuLogRepository.getApiCallLogsByStatus("FAILURE");
            // A null result counts as zero, which hides the badge.
            int failedCount = failedLogs != null ? failedLogs.size() : 0;

            runOnUiThread(() -> {
                if (failedCount > 0) {
                    verifactuHistoryBadge.setNumber(failedCount);
                    verifactuHistoryBadge.setVisible(true);
                } else {
                    verifactuHistoryBadge.setVisible(false);
                    verifactuHistoryBadge.clearNumber();
                }
            });
        });
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Both CheckoutActivity and the log list return here.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // RESULT_OK resets the whole sale: the ticket reference, the rows, the cached
                // rows, the client and its label. The badge count is refreshed whatever the result
                // code is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 结账完成，清空商品并更新UI
                    // 清空当前订单请求
                    currentSubmitSalesOrderRequest = null;
                    // 清空商品列表
                    salesOrderItemAdapter.updateItems(new ArrayList<>());
                    // 清空数据库中的所有销售订单（挂单数据）
                    dbHelper.clearSalesOrders();
                    // 清空选中的客户
                    selectedClient = null;

                    // 重置客户选择按钮文本
                    binding.tvSelectClient.setText("选择客户");
                }

                // 刷新失败计数
                updateVerifactuFailedCountBadge();
            }
    );

    /**
     * 根据员工Id获取名称
     */
    private String getStaffName(String staffId) {
        // Returns the name of the first employee whose id equals staffId as text, and falls back
        // to "未知" when none matches.
        return employees.stream()
                .filter(staff -> staff.getId().equals(String.valueOf(staffId)))
                .map(Employee::getName)
                .findFirst()
                .orElse("未知");
    }

    /**
     * 设置按钮为加载状态
     */
    private void setButtonLoadingState(Button button) {
        // Disabling blocks a second tap while the request runs.
        button.setEnabled(false);
        button.setBackgroundResource(com.galnotra.module_sales.R.drawable.btn_loading_selector);
        button.setText("加载中...");
    }

    /**
     * 恢复按钮为正常状态
     */
    private void setButtonNormalState(Button button) {
        button.setEnabled(true);
        button.setBackgroundResource(com.galnotra.module_sales.R.drawable.btn_suspend_selector);
        // Always restores the fixed label "挂单" and the suspend background, whatever the button
        // showed before.
        button.setText("挂单");
    }

    /**
     * 加载缓存的商品数据
     */
    private void loadCachedArticulos() {
        // Only the first stored request is used. An empty table leaves the cart empty and the
        // ticket reference null.
        List<SubmitSalesOrderRequest> salesOrders = dbHelper.getAllSalesOrders();
        if (salesOrders.isEmpty()) return;

        // Its ticket number decides in goToCheckout whether checkout resubmits an existing ticket.
        currentSubmitSalesOrderRequest = salesOrders.get(0); // 获取第一条数据
        salesOrderItemAdapter.updateItems(currentSubmitSalesOrderRequest.getItems());
    }

    /**
     * Both this and onDataQueryError call stopLoading first, so ivQuery is re-enabled whatever the
     * outcome. The new row starts with quantity 1, and the discount is cast to int before
     * conversion, so 12.7 is treated as 12.
     */
    @Override
    protected void onDataQuerySuccess(String barcode, GetPriceSuccess.DataBean data) {
        // 1. 停止加载动画
        stopLoading();

        // 2. 创建新的销售订单项
        SubmitSalesOrderRequest.SalesOrderItem newItem = new SubmitSalesOrderRequest.SalesOrderItem(
                data.getArticuloid(),
                data.getNombrees(),
                data.getNombrecn(),
                data.getPreciodetalle(),
                1, // 默认数量为1
                DiscountUtil.integerToDecimal((int) data.getDescuento()) // 将百分比转换为小数
        );

        // 3.价格为0时弹窗提示输入价格
        if (newItem.getPrice() == 0) {
            // A zero retail price opens the edit dialog. The row is added, and etKey cleared, only
            // inside its callback, using the entered price and quantity.
            ProductInputDialogUtil.showProductInputDialog(
                    this,
                    "编辑商品",
                    newItem.getArticleId(),
                    newItem.getNameES(),
                    newItem.getPrice(),
                    1,
                    false,
                    new ProductInputDialogUtil.ProductInputCallback() {
                        @Override
                        public void onProductInput(String articleId, String articleName, double unitPrice, int quantity) {
                            newItem.setPrice(unitPrice);
                            newItem.setAmount(quantity);
                            salesOrderItemAdapter.addItem(newItem,  false);

                            binding.etKey.setText("");
                        }
                    });
        } else {
            salesOrderItemAdapter.addItem(newItem, false);

            // 7. 清空输入框
            binding.etKey.setText("");
        }
    }

    /**
     * etKey keeps the typed code, so it can be corrected and queried again.
     */
    @Override
    protected void onDataQueryError(String barcode, String message) {
        // 1. 停止加载动画
        stopLoading();

        // 2. 显示错误信息
        ToastUtils.showToast("查询失败: " + message);
    }

    /**
     * 销售条码扫描防抖动开始
     */
    protected void startLoading() {
        // Swaps in a spinning loading icon and disables the button until stopLoading.
        binding.ivQuery.setImageResource(R.drawable.ic_loading);
        binding.ivQuery.startAnimation(rotateAnimation);
        binding.ivQuery.setEnabled(false);
    }

    /**
     * 连续扫码防抖动结束
     */
    protected void stopLoading() {
        // Restores the query icon, stops the spin and re-enables the button.
        binding.ivQuery.setImageResource(R.drawable.ic_query);
        binding.ivQuery.clearAnimation();
        binding.ivQuery.setEnabled(true);
    }

    /**
     * 获取客户列表
     */
    private void fetchClients() {
        // 如果已有客户数据，直接显示客户选择弹窗
        if (clients != null && !clients.isEmpty()) {
            // The cached list is shown directly and is never refreshed after the first non-empty
            // fetch.
            showClientDialog(clients);
            return;
        }

        // The loader is dismissed in both callbacks.
        LoadingUtils.showLoading(this, "加载中...", false);
        clientRepository.getAllClients(new ClientRepository.ClientCallback<List<Client>>() {
            @Override
            public void onSuccess(ApiResponse<List<Client>> response) {
                LoadingUtils.dismissLoading();
                // 处理API返回的客户数据
                clients = response.getData(); // 更新 clients 列表
                if (clients == null || clients.isEmpty()) {
                    ToastUtils.showToast("暂无客户数据"); // 提示用户没有客户数据
                    return; // 没有数据时直接返回
                }
                // 显示客户选择的对话框
                showClientDialog(clients);
            }

            @Override
            public void onError(String errorMessage) {
                LoadingUtils.dismissLoading();
                // On error the cache is left untouched.
                Toast.makeText(SalesOrderItemActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取员工名称列表
     */
    private void fetchEmployees() {
        // Called once from onCreate. An error only shows a toast and leaves employees as it was.
        employeeRepository.getAllEmployeeNames(new EmployeeRepository.EmployeeCallback<ApiResponse<List<Employee>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Employee>> responseBody) {
                employees = responseBody.getData();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast("获取员工名称失败: " + errorMessage);
            }
        });
    }

    private void goToCheckout() {
        // 检查结账条件
        if (!checkCheckoutConditions()) {
            return;
        }

        SubmitSalesOrderRequest request;
        // 挂单数据为空，新建挂单数据，走提交流程
        if (currentSubmitSalesOrderRequest == null || currentSubmitSalesOrderRequest.getTicketNo() == 0) {
            request = new SubmitSalesOrderRequest(
                    0L,
                    salesOrderItemAdapter.getItems(), // 获取商品列表
                    true, // 记得设置
                    Arrays.asList(0.0, 0.0, 0.0), // 占位
                    0.00,
                    selectedClient == null ? 0 : selectedClient.getEmpresaID()

            );
            launcherCheckoutActivity(request, salesOrderItemAdapter.getTotalPrice(), selectedClient);
            return;
        }

        // For a restored ticket, the current rows are first resubmitted with checkOut false, like
        // a suspend. CheckoutActivity opens only after that succeeds, using the same object.
        currentSubmitSalesOrderRequest.setItems(salesOrderItemAdapter.getItems());
        currentSubmitSalesOrderRequest.setCheckOut(false);
        // 走挂单修改的逻辑
        salesOrderRepository.submitOrder(currentSubmitSalesOrderRequest, new SalesOrderRepository.SalesOrderCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                // The request handed to checkout carries no items, and the total is read from the
                // adapter when the callback runs. Example: ticket 42 with a 30.00 cart is
                // submitted with its rows and false, then launched with empty items, true and
                // totalPrice 30.00.
                currentSubmitSalesOrderRequest.setItems(new ArrayList<>());
                currentSubmitSalesOrderRequest.setCheckOut(true);
                launcherCheckoutActivity(currentSubmitSalesOrderRequest, salesOrderItemAdapter.getTotalPrice(), selectedClient);
            }

            @Override
            public void onError(String message) {
                // On failure nothing is launched, and the request keeps the current rows with
                // checkOut false.
                ToastUtils.showToast(message);
            }
        });
    }

    private void launcherCheckoutActivity(SubmitSalesOrderRequest request, double totalPrice, Client selectClient) {
        // A null client is allowed, but a chosen client without a CIF blocks checkout.
        if (selectClient != null && (selectClient.getCif() == null || selectClient.getCif().isEmpty())) {
            ToastUtils.showToast("客户税号不存在，请完善后再试");
            return;
        }

        // An empty API key only shows a warning; checkout still opens.
        if (SettingsManager.getApiKey().isEmpty()) {
            ToastUtils.showToast("API KEY为空，将不会同步发票数据");
        }

        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("request", request);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("selectClient", selectClient);
        resultLauncher.launch(intent); // 使用现代方式启动，确保后续能监听结算启动的返回值，清空商品
    }

    /**
     * 检查结账条件
     */
    private boolean checkCheckoutConditions() {
        // 检查是否有商品
        List<SubmitSalesOrderRequest.SalesOrderItem> salesOrderItems = salesOrderItemAdapter.getItems();
        if (salesOrderItems.isEmpty()) {
            Toast.makeText(this, "请添加商品", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 检查每个商品是否都有有效的数量和进价
        for (SubmitSalesOrderRequest.SalesOrderItem item : salesOrderItems) {
            // Rows are checked in order and the first failing row ends the check. Amount is tested
            // before price, and only an exact zero is rejected.
            if (item.getAmount() == 0) {
                Toast.makeText(this, "请输入商品数量", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (item.getPrice() == 0.0) {
                Toast.makeText(this, "请输入商品进价", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // 所有条件满足
        return true;
    }

    /**
     * 显示客户选择弹窗
     */
    private void showClientDialog(List<Client> clients) {
        // Guards direct callers even though fetchClients already checks for an empty list.
        if (clients == null || clients.isEmpty()) {
            Toast.makeText(this, "暂无客户数据", Toast.LENGTH_SHORT).show();
            return;
        }

        ClientSelectBottomSheet bottomSheet = new ClientSelectBottomSheet(
            this, 
            clients, 
            client -> {
                // The chosen client supplies EmpresaID to later requests and is checked for a CIF
                // in launcherCheckoutActivity; the label shows its NombreES.
                this.selectedClient = client;
                binding.tvSelectClient.setText(selectedClient.getNombreES());
            }
        );
        bottomSheet.show();
    }
}
