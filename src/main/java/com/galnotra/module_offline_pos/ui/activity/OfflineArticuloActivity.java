/*
 * Runs an offline point-of-sale cart screen: codes from a scanner broadcast or typed into the key
 * field are looked up through ArticuloViewModel, turned into sales order items and added to
 * SalesOrderItemAdapter, which holds the cart and reports totals back to the view. The cart can be
 * parked as a suspended ticket, refilled from one when it is empty, or sent to
 * OfflineCheckoutActivity, whose OK result empties it. currentSubmitSalesOrderRequest links the
 * cart to the ticket number it came from, and SalesOrderDraftViewModel keeps the cart as a draft
 * that is loaded synchronously on creation and saved synchronously in onDestroy. The options menu
 * toggles a stored auto-sync flag and starts SyncService for a full or incremental product sync.
 */
package com.galnotra.module_offline_pos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galnotra.common.base.BaseScanPrintWithoutQueryActivity;
import com.galnotra.common.utils.DiscountUtil;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.common.utils.ProductInputDialogUtil;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_offline_pos.R;
import com.galnotra.module_offline_pos.SyncService;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.model.Articulo;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_offline_pos.data.model.SuspendedTicket;
import com.galnotra.module_offline_pos.data.repository.SuspendedTicketRepository;
import com.galnotra.module_offline_pos.databinding.ActivityArticuloOfflineBinding;
import com.galnotra.module_offline_pos.ui.adapter.SalesOrderItemAdapter;
import com.galnotra.module_offline_pos.ui.view.SuspendedTicketDialog;
import com.galnotra.module_offline_pos.ui.viewmodel.ArticuloViewModel;
import com.galnotra.module_offline_pos.ui.viewmodel.SalesOrderDraftViewModel;
import com.galnotra.module_offline_pos.ui.viewmodel.SuspendedTicketViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 离线条码管理活动
 * MVVM 架构中的 View 层
 */
public class OfflineArticuloActivity extends BaseScanPrintWithoutQueryActivity {

    /**
     * Set first thing in onCreate and set back to null at the very end of onDestroy, after the
     * draft has been saved.
     */
    private ActivityArticuloOfflineBinding binding;
    private static final String TAG = "OfflineArticuloActivity";

    // ViewModel
    private ArticuloViewModel articuloViewModel;
    private SuspendedTicketViewModel suspendedTicketViewModel;
    /**
     * Persists the cart between sessions; read once in initData, written in onDestroy and cleared
     * whenever the cart is emptied on purpose.
     */
    private SalesOrderDraftViewModel salesOrderDraftViewModel;

    private SalesOrderItemAdapter salesOrderItemAdapter;
    /**
     * Null unless the cart came from a loaded draft or a retrieved suspended ticket; its ticket
     * number is reused by onDestroy and goToCheckout (0L when null), and it is reset to null after
     * a successful suspend or checkout.
     */
    private SubmitSalesOrderRequest currentSubmitSalesOrderRequest = null;

    @Override
    protected void onEnterKeyPressed() {

    }

    /**
     * 扫码枪扫描后查询商品
     */
    @Override
    protected void onCodeBroadcastReceived(String code) {
        // A blank broadcast is dropped, so it never starts a lookup or shows the not-found toast.
        if (code.isEmpty()) {
            return;
        }
        queryDataByScanCode(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: initViews creates salesOrderItemAdapter, which initData needs to
        // restore the draft, and observeViewModel needs the view models that initData builds.
        binding = ActivityArticuloOfflineBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 初始化ViewBinding和其他视图组件
        initViews();

        // 初始化ViewModel
        initData();

        // Only wires click handlers, but every handler relies on the adapter and view models
        // created above.
        setupListeners();

        // Makes the toolbar host the menu inflated in onCreateOptionsMenu.
        setSupportActionBar(binding.toolbar);

        // 观察ViewModel数据变化
        observeViewModel();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: 开始保存当前订单草稿");
        
        // 购物车有商品时保存当前订单草稿
        if (salesOrderItemAdapter != null && salesOrderItemAdapter.getItemCount() > 0) {
            // The draft is rebuilt from the adapter's current items. It keeps the ticket number of
            // a retrieved ticket or loaded draft, or 0L otherwise, and passes false as the third
            // argument where goToCheckout passes true; the last three values are fixed zeros.
            Log.d(TAG, "onDestroy: 购物车有 " + salesOrderItemAdapter.getItemCount() + " 个商品，准备保存");
            
            try {
                // 保存当前订单草稿（同步保存）
                SubmitSalesOrderRequest currentRequest = new SubmitSalesOrderRequest(
                        currentSubmitSalesOrderRequest == null ? 0L : currentSubmitSalesOrderRequest.getTicketNo(),
                        salesOrderItemAdapter.getItems(),
                        false,
                        Arrays.asList(0.0, 0.0, 0.0),
                        0.0,
                        0L
                );
                
                // The view model is null only if initData never ran. In that case the cart is lost
                // and only an error is logged.
                if (salesOrderDraftViewModel != null) {
                    Log.d(TAG, "onDestroy: 调用saveCurrentSalesOrderDraftSync保存草稿");
                    
                    // 同步保存草稿，确保在Activity销毁前完成保存
                    salesOrderDraftViewModel.saveCurrentSalesOrderDraftSync(currentRequest);
                    
                    Log.d(TAG, "onDestroy: 草稿保存完成");
                } else {
                    Log.e(TAG, "onDestroy: salesOrderDraftViewModel为空，无法保存草稿");
                }
            } catch (Exception e) {
                // Any exception while saving is logged and swallowed, so super.onDestroy below
                // still runs.
                Log.e(TAG, "onDestroy: 保存订单草稿时出错: " + e.getMessage(), e);
            }
        } else {
            Log.d(TAG, "onDestroy: 购物车为空，无需保存草稿");
        }
        
        // binding is cleared only after the save, because the save path reads nothing from the
        // views but the adapter.
        super.onDestroy();
        binding = null;
    }

    private void initData() {
        // All three view models are scoped to this activity through ViewModelProvider(this). They
        // therefore survive configuration changes and are released when the activity finishes.
        articuloViewModel = new ViewModelProvider(this).get(ArticuloViewModel.class);
        suspendedTicketViewModel = new ViewModelProvider(this).get(SuspendedTicketViewModel.class);
        salesOrderDraftViewModel = new ViewModelProvider(this).get(SalesOrderDraftViewModel.class);
        // 启动时加载草稿订单，如果有就放进购物车

        currentSubmitSalesOrderRequest = salesOrderDraftViewModel.loadCurrentSalesOrderDraftSync();
        // The draft is read on the main thread before the first frame. A draft whose items are
        // null leaves the cart empty, but its ticket number is still kept in
        // currentSubmitSalesOrderRequest.
        if(currentSubmitSalesOrderRequest != null && currentSubmitSalesOrderRequest.getItems() != null) {
            salesOrderItemAdapter.updateItems(currentSubmitSalesOrderRequest.getItems());
        }
    }

    private void initViews() {
        // Finishing the activity leads to onDestroy, which saves a non-empty cart as a draft.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 实现脚步扫描枪扫码时，输入框内容默认选择，防止，二次扫码时，输入框已经存在内容，导致扫码内容插入错误
        binding.etKey.requestFocus();
        binding.etKey.setSelectAllOnFocus(true);

        // 添加短暂延迟后隐藏键盘，确保焦点设置完成
        new Handler().postDelayed(() -> {
            // new Handler() binds to this thread's looper, the main one here. If nothing holds
            // focus after the 100 ms delay, the keyboard is left untouched.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }, 100);

        // Shows the employee name stored through SPUtil.
        binding.tvName.setText(SPUtil.getEmployeeName(this));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        salesOrderItemAdapter = new SalesOrderItemAdapter(this);
        binding.recyclerView.setAdapter(salesOrderItemAdapter);

        // 设置总价和商品种类数变化的监听器
        salesOrderItemAdapter.setOnTotalChangedListener((totalPrice, itemCount) -> {
            // 更新合计显示
            binding.tvTotal.setText(String.format("%.2f (%d)", totalPrice, itemCount));
            // 更新结账按钮的可用状态
            boolean canCheckout = salesOrderItemAdapter.getItemCount() > 0;
            // Checkout is enabled only while the adapter has at least one row. The label is built
            // from the listener's values, so totalPrice 12.5 and itemCount 3 show "12.50 (3)".
            binding.btCheckout.setEnabled(canCheckout);
        });

        // Long press offers three choices. The neutral choice empties the whole cart and its
        // draft. The positive choice removes the pressed row and clears the draft only when that
        // leaves the cart empty. The negative choice just closes the dialog.
        salesOrderItemAdapter.setOnItemLongClickListener(position -> {
            new AlertDialog.Builder(this)
                    .setTitle("确认删除")
                    .setMessage("确定要删除这个商品吗？")
                    .setNeutralButton("清空全部", (dialog, which) -> {
                        salesOrderItemAdapter.updateItems(new ArrayList<>());
                        // 清空草稿
                        salesOrderDraftViewModel.clearSalesOrderDraft(null);
                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        salesOrderItemAdapter.removeItem(position);
                        // 检查是否所有商品都被删除了
                        if (salesOrderItemAdapter.getItemCount() == 0) {
                            // 如果购物车为空，清空草稿
                            salesOrderDraftViewModel.clearSalesOrderDraft(null);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        });

        // 设置数据变化监听器
        salesOrderItemAdapter.setOnDataChangedListener(position -> {
            // Scrolls to the row position that the adapter reports after a change.
            binding.recyclerView.smoothScrollToPosition(position);
        });
    }

    /**
     * 扫码查询商品
     */
    private void queryDataByScanCode(String code) {

        // Looks the code up as either an article ID or a barcode. The result or the error message
        // arrives through the callback.
        articuloViewModel.loadArticuloByIdOrBarcode(code, new DataCallback<Articulo>() {
            @Override
            public void onSuccess(Articulo articulo) {
                // A null article means no match and only shows a toast. Price and discount are
                // parsed from strings, and the discount is truncated to int before
                // DiscountUtil.integerToDecimal, so "12.9" is passed as 12.
                if (articulo != null) {
                    // 找到了商品，构造SalesOrderItem，并添加到适配器
                    SubmitSalesOrderRequest.SalesOrderItem item = new SubmitSalesOrderRequest.SalesOrderItem(
                            articulo.getArticuloID(),
                            articulo.getNombreES(),
                            articulo.getNombreCN(),
                            Double.parseDouble(articulo.getPrecioDetalle()),
                            1, // 扫码时数量默认为1
                            DiscountUtil.integerToDecimal((int) Double.parseDouble(articulo.getDescuento()))
                    );
                    // A zero retail price is treated as unpriced. The dialog lets the cashier
                    // enter price and amount, and the item is added only from the dialog's
                    // callback.
                    if (item.getPrice() == 0) {
                        // 单价为0时弹窗让用户输入单价和数量
                        ProductInputDialogUtil.showProductInputDialog(OfflineArticuloActivity.this,
                                "编辑商品", item.getArticleId(), item.getNameES(),
                                item.getPrice(), 1, false, (inputCode, name, price, amount) -> {
                                    item.setPrice(price);
                                    item.setAmount(amount);
                                    // Scanned items are added with false as the second argument,
                                    // while items entered without a code pass true.
                                    salesOrderItemAdapter.addItem(item, false);
                                    // Clears the key field only once an item is actually added, so
                                    // the next scan or typed code starts empty.
                                    binding.etKey.setText("");
                                });
                    } else {
                        salesOrderItemAdapter.addItem(item, false);
                        binding.etKey.setText("");
                    }

                } else {
                    // 未找到商品
                    Log.d(TAG, "未查询到单个商品。");
                    ToastUtils.showToast("未找到商品");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    private void setupListeners() {
        // 设置无码输入按钮点击事件
        binding.tvNoCode.setOnClickListener(v -> {

            // The no-code dialog starts with an amount of 1. The code, Spanish name, price and
            // amount it returns become a new cart item.
            ProductInputDialogUtil.showNoCodeProductInputDialog(
                    OfflineArticuloActivity.this,
                    1,
                    (code, nameES, price, amount) -> {
                        // Items entered without a code have an empty Chinese name and a discount
                        // of 0.
                        SubmitSalesOrderRequest.SalesOrderItem item = new SubmitSalesOrderRequest.SalesOrderItem(code, nameES, "", price, amount, 0);
                        salesOrderItemAdapter.addItem(item, true);
                    }
            );
        });

        binding.ivQuery.setOnClickListener(v -> {
            // Text is trimmed first, so input made only of spaces counts as empty.
            String code = binding.etKey.getText().toString().trim();
            if (code.isEmpty()) {
                ToastUtils.showToast("请输入商品条码");
                return;
            }
            queryDataByScanCode(code);
        });

        // 设置挂单按钮点击事件
        binding.btSuspendedTicket.setOnClickListener(v -> {
            // The button has two roles. With an empty cart it retrieves a suspended ticket;
            // otherwise it suspends the current cart.
            if(salesOrderItemAdapter.getItems().isEmpty()) {
                // 取单
                setButtonLoadingState(binding.btSuspendedTicket);
                // 如果列表为空，则显示挂单列表
                suspendedTicketViewModel.loadAllSuspendedTicketSummaries(new DataCallback<List<SuspendedTicket.TicketColgando>>() {
                    @Override
                    public void onSuccess(List<SuspendedTicket.TicketColgando> tickets) {
                        // The button is restored before any branch, so both an empty list and a
                        // shown dialog leave it usable again.
                        setButtonNormalState(binding.btSuspendedTicket);
                        if (tickets.isEmpty()) {
                            Toast.makeText(OfflineArticuloActivity.this, "暂无挂单", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SuspendedTicketDialog.OnSuspendedTicketSelectedListener listener = ticket -> {
                            // The selected summary's document number fetches the full ticket. Each
                            // detail becomes a cart item with its discount truncated to int, as in
                            // scanning, and the items replace the cart. The ticket number is then
                            // recorded so that a later suspend deletes this ticket and checkout
                            // carries its number.
                            suspendedTicketViewModel.loadSuspendedTicketDetail(ticket.getDocumentoNo(), new DataCallback<SuspendedTicket>() {
                                @Override
                                public void onSuccess(SuspendedTicket data) {
                                    // 将 SuspendedTicketDetail 转换为 SalesOrderItem 并显示在列表中
                                    List<SubmitSalesOrderRequest.SalesOrderItem> items = data.getDetails().stream()
                                            .map(detail -> new SubmitSalesOrderRequest.SalesOrderItem(
                                                    detail.getArticuloID(),
                                                    detail.getNombreES(),
                                                    detail.getNombreCN(),
                                                    detail.getPrecio(),
                                                    detail.getCantidad(),
                                                    DiscountUtil.integerToDecimal((int) detail.getDescuento())
                                            ))
                                            .collect(Collectors.toList());

                                    // 设置列表并更新总价显示
                                    salesOrderItemAdapter.updateItems(items);

                                    // 记录当前取出的挂单
                                    currentSubmitSalesOrderRequest = new SubmitSalesOrderRequest(
                                            data.getTicketColgando().getDocumentoNo(),
                                            items,
                                            false,
                                            Arrays.asList(0.0, 0.0, 0.0),
                                            0.0,
                                            0L
                                    );
                                }

                                @Override
                                public void onError(String errorMessage) {
                                }
                            });


                        };

                        // The listener above runs only when the cashier picks a ticket in this
                        // dialog.
                        new SuspendedTicketDialog(
                                OfflineArticuloActivity.this, tickets, listener).show();

                    }

                    @Override
                    public void onError(String errorMessage) {
                        setButtonNormalState(binding.btSuspendedTicket);
                        ToastUtils.showToast(errorMessage);
                    }
                });


            } else {

                // 挂单
                if (!checkCheckoutConditions()) {
                    // Suspending uses the same checks as checkout, so an empty cart or a row with
                    // zero amount or price blocks it; the check has already shown the toast.
                    return;
                }

                // 调用 ViewModel 保存挂单
                suspendedTicketViewModel.saveSuspendedTicketBySalesOrderItems(salesOrderItemAdapter.getItems(), new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        ToastUtils.showToast("挂单成功");
                        // A cart retrieved from a suspended ticket replaces that ticket, as checkout deletes it.
                        if (currentSubmitSalesOrderRequest != null) {
                            // Deletes through a new repository instance by the recorded ticket
                            // number, so the old ticket is not kept alongside the newly saved one.
                            new SuspendedTicketRepository(OfflineArticuloActivity.this).deleteSuspendedTicket(currentSubmitSalesOrderRequest.getTicketNo());
                        }
                        // 清除当前购物车
                        currentSubmitSalesOrderRequest = null;
                        // The cart is emptied and the draft cleared, so a later onDestroy has
                        // nothing to save.
                        salesOrderItemAdapter.updateItems(new ArrayList<>());
                        // 清空草稿
                        salesOrderDraftViewModel.clearSalesOrderDraft(null);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(errorMessage);
                    }
                });

            }

        });

        // 设置结账按钮点击事件
        binding.btCheckout.setOnClickListener(v -> {
            // Also reachable only while the button is enabled, which requires a non-empty cart.
            goToCheckout();
        });

    }

    /**
     * 设置按钮为加载状态
     */
    private void setButtonLoadingState(Button button) {
        // Disabling the button stops repeated taps from starting parallel loads while the
        // summaries are fetched.
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.btn_loading_selector);
        button.setText("加载中...");
    }

    /**
     * 设置按钮为正常状态
     */
    private void setButtonNormalState(Button button) {
        button.setEnabled(true);
        // The label is reset to the suspend text, since loading is entered only from the retrieve
        // branch of that button.
        button.setBackgroundResource(R.drawable.btn_suspend_selector); // 挂单按钮样式
        button.setText("挂单");
    }

    private void goToCheckout() {
        // Stops on an empty cart or on any row with zero amount or price; the toast has already
        // been shown.
        if (!checkCheckoutConditions()) {
            return;
        }

        // Carries the retrieved or draft ticket number, or 0L, with true as the third argument and
        // the same fixed zero values that onDestroy uses.
        SubmitSalesOrderRequest request = new SubmitSalesOrderRequest(
                currentSubmitSalesOrderRequest == null ? 0L : currentSubmitSalesOrderRequest.getTicketNo(),
                salesOrderItemAdapter.getItems(),
                true,
                Arrays.asList(0.0, 0.0, 0.0),
                0.0,
                0L
        );


        // 通过 Intent 传递数据
        Intent intent = new Intent(this, OfflineCheckoutActivity.class);
        // Passing the request as an extra requires SubmitSalesOrderRequest to be Serializable or
        // Parcelable.
        intent.putExtra("request", request);
        // The total is sent separately as the adapter computes it, not derived from the request.
        intent.putExtra("totalPrice", salesOrderItemAdapter.getTotalPrice());
        // The outcome is handled by resultLauncher, which clears the cart only on RESULT_OK.
        resultLauncher.launch(intent);
    }

    private boolean checkCheckoutConditions() {
        // 检查商品是否都输入了数量和单价
        List<SubmitSalesOrderRequest.SalesOrderItem> items = salesOrderItemAdapter.getItems();

        // Checks stop at the first failure and show its toast, so only one problem is reported per
        // attempt.
        if(items.isEmpty()) {
            Toast.makeText(this, "请添加商品", Toast.LENGTH_SHORT).show();
            return false;
        }

        for (SubmitSalesOrderRequest.SalesOrderItem item : items) {
            // Amount is checked before price for each row, in cart order. With rows (price 2.5,
            // amount 1) and (price 0, amount 3), the second row fails on price.
            if(item.getAmount() == 0) {
                Toast.makeText(this, "请输入商品数量", Toast.LENGTH_SHORT).show();
                return false;
            }

            if(item.getPrice() == 0) {
                Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Registered as a field initializer, that is before onCreate, which satisfies the AndroidX
     * rule that registration happens before the activity is started.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled or back-pressed checkout keeps both the cart and its ticket link.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 清除当前购物车
                    currentSubmitSalesOrderRequest = null;
                    salesOrderItemAdapter.updateItems(new ArrayList<>());
                    
                    // 清空草稿
                    salesOrderDraftViewModel.clearSalesOrderDraft(null);
                }
            });

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局
        getMenuInflater().inflate(R.menu.main_options_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 准备菜单项，设置自动同步选项的状态
        MenuItem autoSyncItem = menu.findItem(R.id.action_auto_sync);
        if (autoSyncItem != null) {
            // The flag lives in the "savedata-b3" preferences and defaults to off. It is read each
            // time the menu is prepared, so the checkmark always shows the stored value.
            SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
            boolean isAutoSyncEnabled = sp.getBoolean("auto_sync_enabled", false);
            autoSyncItem.setChecked(isAutoSyncEnabled);
        }
        // Lets the base class prepare the menu after the checkmark is set.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // 打开设置页面
            Intent intent = new Intent(this, OfflineSettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_daily_report) {
            Intent intent = new Intent(this, DailyReportActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_auto_sync) {
            // 切换自动同步状态
            boolean newState = !item.isChecked();
            // The new state is the inverse of the current checkmark, and apply() writes it to the
            // preferences asynchronously.
            item.setChecked(newState);

            // 保存自动同步设置
            SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
            sp.edit().putBoolean("auto_sync_enabled", newState).apply();

            String message = newState ? "自动同步已开启" : "自动同步已关闭";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_full_sync) {
            // 执行全量同步
            performFullSync();
            // Both sync items return true to mark the selection as handled, even when a running
            // sync makes the call show a toast and do nothing.
            return true;
        } else if (id == R.id.action_incremental_sync) {
            // 执行增量同步
            performIncrementalSync();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 观察ViewModel数据变化
     */
    private void observeViewModel() {
        // 观察加载状态
        articuloViewModel.isLoading.observe(this, isLoading -> {
            // isLoading drives a shared loading dialog that is shown while true and dismissed when
            // it turns false.
            if (isLoading) {
                LoadingUtils.showLoading(OfflineArticuloActivity.this, "正在同步商品数据...", false);
            } else {
                LoadingUtils.dismissLoading();
            }
        });

        // 观察错误信息
        articuloViewModel.errorMessage.observe(this, errorMsg -> {
            // Null or empty values are ignored, so resetting the LiveData never produces an empty
            // toast.
            if (errorMsg != null && !errorMsg.isEmpty()) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Operation Error: " + errorMsg);
            }
        });

        // 观察同步状态消息
        articuloViewModel.syncStatusMessage.observe(this, statusMsg -> {
            // Status messages use a short toast, while errors above use a long one.
            if (statusMsg != null && !statusMsg.isEmpty()) {
                Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Sync Status: " + statusMsg);
            }
        });

        // Shows a toast each time operationSuccess emits true.
        suspendedTicketViewModel.operationSuccess.observe(this, success -> {
            if (success) {
                ToastUtils.showToast("挂单成功");
            }
        });

        // Blank errors are skipped in the same way as in the article observer.
        suspendedTicketViewModel.errorMessage.observe(this, error -> {
            if (error != null && !error.isEmpty()) {
                ToastUtils.showToast(error);
            }
        });
        

        salesOrderDraftViewModel.errorMessage.observe(this, error -> {
            // Draft save, load and clear errors surface here as toasts.
            if (error != null && !error.isEmpty()) {
                ToastUtils.showToast(error);
            }
        });
    }



    /**
     * 执行增量同步
     */
    private void performIncrementalSync() {
        // SyncService exposes a static flag, so a second request is refused while any sync type is
        // running.
        if (SyncService.isSyncInProgress()) {
            Toast.makeText(this, "同步已在进行中", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent serviceIntent = new Intent(this, SyncService.class);
        serviceIntent.putExtra(SyncService.EXTRA_SYNC_TYPE, SyncService.SYNC_TYPE_INCREMENTAL);
        // startForegroundService requires API 26 or later; the sync type is read by SyncService
        // from EXTRA_SYNC_TYPE.
        startForegroundService(serviceIntent);

        Toast.makeText(this, "开始增量同步商品数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * 执行全量同步
     */
    private void performFullSync() {
        // Uses the same guard as the incremental sync, so the two sync types never start at once
        // from this screen.
        if (SyncService.isSyncInProgress()) {
            Toast.makeText(this, "同步已在进行中", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent serviceIntent = new Intent(this, SyncService.class);
        // Only the sync type extra differs from performIncrementalSync.
        serviceIntent.putExtra(SyncService.EXTRA_SYNC_TYPE, SyncService.SYNC_TYPE_FULL);
        startForegroundService(serviceIntent);

        Toast.makeText(this, "开始全量同步商品数据", Toast.LENGTH_SHORT).show();
    }
}
