/*
 * Builds a supplier return order from scanned or hand-entered items, then sends it to the server
 * and optionally prints it. onCreate sets up the binding, the print module, the repositories and
 * the local cache, restores cached items into the adapter and starts loading suppliers. Items
 * reach the adapter from the base class's scan lookup (onDataQuerySuccess) or from the manual
 * dialog, and the adapter's total callback enables the print and submit buttons. Both buttons pass
 * checkPrintOrSubmitConditions before sending; print then prints and stays open, while submit
 * finishes the activity with RESULT_OK. onStop writes the adapter's items to the database, so
 * unsent items come back on the next launch.
 */
package com.galnotra.module_return_order.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galnotra.common.R;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.base.BaseScanPrintWithHWScanActivity;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.model.Supplier;
import com.galnotra.common.repository.SupplierRepository;
import com.galnotra.common.ui.SupplierSelectBottomSheet;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_return_order.ReturnOrderModule;
import com.galnotra.module_return_order.adapter.ReturnArticuloAdapter;
import com.galnotra.module_return_order.database.ReturnOrderDBHelper;
import com.galnotra.module_return_order.databinding.ActivitySubmitReturnOrderBinding;
import com.galnotra.module_return_order.model.ReturnArticuloItem;
import com.galnotra.module_return_order.model.ReturnedArticulo;
import com.galnotra.module_return_order.model.SubmitReturnOrderRequest;
import com.galnotra.module_return_order.repository.ReturnOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SubmitReturnOrderActivity extends BaseScanPrintWithHWScanActivity {
    private ReturnArticuloAdapter articuloAdapter;
    private ActivitySubmitReturnOrderBinding binding;
    private ReturnOrderDBHelper dbHelper;
    private ReturnOrderModule returnOrderModule;
    private ReturnOrderRepository returnOrderRepository;
    private Animation rotateAnimation;
    private SupplierRepository supplierRepository;
    /**
     * Stays null until a supplier is picked in the bottom sheet; the print and submit checks
     * refuse to go on while it is null.
     */
    private Supplier selectedSupplier = null;
    /**
     * Replaced by the fetch response's data, which may be null; showSupplierDialog treats null the
     * same as an empty list.
     */
    private List<Supplier> supplierList = new ArrayList<>();
    /**
     * True from the start of fetchSuppliers until either callback runs; while it is set, tapping
     * the supplier field shows a wait toast instead of the dialog.
     */
    private boolean loadingSuppliers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivitySubmitReturnOrderBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // The print module shares the base class's scanPrintManager.
        this.returnOrderModule = new ReturnOrderModule(this, this.scanPrintManager);
        // initData has to run before initViews, because initViews ends by loading cached items
        // through dbHelper, which initData creates.
        initData();
        initViews();
        setupListeners();
        fetchSuppliers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after a successful submit, when the adapter has already
        // been emptied and an empty list is saved.
        this.dbHelper.saveReturnArticulos(this.articuloAdapter.getItems());
    }

    private void initData() {
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        this.dbHelper = new ReturnOrderDBHelper(this);
        this.supplierRepository = new SupplierRepository();
        this.returnOrderRepository = new ReturnOrderRepository();
    }

    private void initViews() {
        // The price column header is shown only while the SettingsManager switch is on.
        this.binding.tvPrecioHeader.setVisibility(SettingsManager.getSwitchJhj() ? View.VISIBLE : View.GONE);
        this.binding.etKey.requestFocus();
        this.binding.etKey.setSelectAllOnFocus(true);
        // Posted 100 ms later, so it runs after the focus request above; etKey keeps focus but the
        // soft keyboard is hidden. When nothing has focus at that moment, nothing is hidden.
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }, 100);
        this.binding.etKey.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the IME Done action and a raw Enter key. The event is consumed either
            // way, and an empty key starts no query. A raw Enter calls this on its press and again
            // on its release: only the press queries.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                this.binding.etKey.clearFocus();
                String key = this.binding.etKey.getText().toString();
                if (!key.isEmpty() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startLoading();
                    queryDataByScanCode(key);
                }
                return true;
            }
            return false;
        });
        this.binding.tvName.setText(SPUtil.getEmployeeName(this));
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.articuloAdapter = new ReturnArticuloAdapter(this);
        this.binding.recyclerView.setAdapter(this.articuloAdapter);
        // A total of 12.5 over 3 units shows "合计：12.50 (3)", using the default locale for the
        // number format. Print and submit are enabled only while the adapter holds at least one
        // row.
        this.articuloAdapter.setOnTotalChangedListener((total, quantity) -> {
            this.binding.tvTotal.setText(String.format("合计：%.2f (%d)", total, quantity));
            boolean hasItems = this.articuloAdapter.getItemCount() > 0;
            this.binding.btPrint.setEnabled(hasItems);
            this.binding.btSubmit.setEnabled(hasItems);
        });
        // The row is removed only after the user confirms; the position is the one captured at the
        // long press.
        this.articuloAdapter.setOnItemLongClickListener(position -> new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这个商品吗？")
                .setPositiveButton("确定", (dialog, which) -> this.articuloAdapter.removeItem(position))
                .setNegativeButton("取消", null)
                .show());
        // Scrolls to whichever position the adapter reports as changed, so a newly added or
        // updated row comes into view.
        this.articuloAdapter.setOnDataChangedListener(position -> this.binding.recyclerView.smoothScrollToPosition(position));
        loadCachedArticulos();
    }

    private void setupListeners() {
        // The supplier list is read at tap time, so a tap after the fetch has finished sees its
        // result.
        this.binding.tvSelectSupplier.setOnClickListener(v -> {
            if (this.loadingSuppliers) {
                Toast.makeText(this, "正在加载供应商数据，请稍后", Toast.LENGTH_SHORT).show();
            } else {
                showSupplierDialog(this.supplierList);
            }
        });
        this.binding.tvNoCode.setOnClickListener(v -> showInputDialog());
        // Same query as Enter in etKey, but an empty key gives a toast instead of being ignored
        // silently.
        this.binding.ivQuery.setOnClickListener(v -> {
            String key = this.binding.etKey.getText().toString();
            if (key.isEmpty()) {
                ToastUtils.showToast("请输入商品条码");
            } else {
                startLoading();
                queryDataByScanCode(key);
            }
        });
        // Submits the order first and prints it once the server accepts it
        this.binding.btPrint.setOnClickListener(v -> {
            // printReturnOrder re-runs the checks and reads the items after the server accepts the
            // order; the adapter is cleared only then, so onStop does not cache the submitted items.
            if (checkPrintOrSubmitConditions()) {
                // The loading dialog is not cancellable (false), so it stays until one of the
                // callbacks dismisses it.
                LoadingUtils.showLoading(this, "处理中...", false);
                SubmitReturnOrderRequest request = new SubmitReturnOrderRequest();
                request.setEmpresaId(this.selectedSupplier.getEmpresaID());
                request.setArticuloList(this.articuloAdapter.getReturnArticulos());
                this.returnOrderRepository.submitReturnOrder(request, new ReturnOrderRepository.ReturnOrderCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        LoadingUtils.dismissLoading();
                        ToastUtils.showToast("退货单提交成功");
                        // The cache is cleared before printing; the adapter still holds the items
                        // that printReturnOrder needs.
                        SubmitReturnOrderActivity.this.dbHelper.clearReturnArticulos();
                        SubmitReturnOrderActivity.this.printReturnOrder();
                        SubmitReturnOrderActivity.this.articuloAdapter.updateItems(new ArrayList<>());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        LoadingUtils.dismissLoading();
                        ToastUtils.showToast(errorMessage);
                    }
                });
            }
        });
        this.binding.btSubmit.setOnClickListener(v -> submitReturnOrder());
    }

    /**
     * Replaces the adapter's list with every row in the local cache; an empty cache leaves the
     * list empty and the buttons disabled.
     */
    private void loadCachedArticulos() {
        List<ReturnArticuloItem> articulos = this.dbHelper.getAllReturnArticulos();
        this.articuloAdapter.updateItems(articulos);
    }

    private void fetchSuppliers() {
        this.loadingSuppliers = true;
        this.binding.tvSelectSupplier.setText("正在加载供应商...");
        // Both callbacks clear loadingSuppliers and restore the label. On error the previous
        // supplierList is kept, which on first load is the empty list, so the dialog then shows
        // the no-data toast.
        this.supplierRepository.getAllSuppliers(new SupplierRepository.SupplierCallback<List<Supplier>>() {
            @Override
            public void onSuccess(ApiResponse<List<Supplier>> response) {
                SubmitReturnOrderActivity.this.supplierList = response.getData();
                SubmitReturnOrderActivity.this.loadingSuppliers = false;
                SubmitReturnOrderActivity.this.binding.tvSelectSupplier.setText("选择供应商");
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(SubmitReturnOrderActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                SubmitReturnOrderActivity.this.loadingSuppliers = false;
                SubmitReturnOrderActivity.this.binding.tvSelectSupplier.setText("选择供应商");
            }
        });
    }

    /**
     * Builds the same request as the print button: the chosen supplier's EmpresaID and the
     * adapter's return articles.
     */
    private void submitReturnOrder() {
        if (checkPrintOrSubmitConditions()) {
            LoadingUtils.showLoading(this, "处理中...", false);
            SubmitReturnOrderRequest request = new SubmitReturnOrderRequest();
            request.setEmpresaId(this.selectedSupplier.getEmpresaID());
            request.setArticuloList(this.articuloAdapter.getReturnArticulos());
            this.returnOrderRepository.submitReturnOrder(request, new ReturnOrderRepository.ReturnOrderCallback<String>() {
                @Override
                public void onSuccess(ApiResponse<String> response) {
                    LoadingUtils.dismissLoading();
                    Toast.makeText(SubmitReturnOrderActivity.this, "退货单提交成功", Toast.LENGTH_SHORT).show();
                    // Clears both the cache and the adapter before finishing, so onStop saves an
                    // empty list instead of the items that were just submitted.
                    SubmitReturnOrderActivity.this.dbHelper.clearReturnArticulos();
                    SubmitReturnOrderActivity.this.articuloAdapter.updateItems(new ArrayList<>());
                    // The result Intent carries no extras; the caller gets only RESULT_OK.
                    SubmitReturnOrderActivity.this.setResult(RESULT_OK, new Intent());
                    SubmitReturnOrderActivity.this.finish();
                }

                @Override
                public void onError(String errorMessage) {
                    // The activity stays open with its items, and onStop caches them as usual.
                    LoadingUtils.dismissLoading();
                    Toast.makeText(SubmitReturnOrderActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The checks run in order and stop at the first failure, showing one toast. Only an amount of
     * exactly 0 fails, and a 0.0 price fails only for scanned items, since manually added items
     * may have a zero price.
     */
    private boolean checkPrintOrSubmitConditions() {
        if (this.selectedSupplier == null) {
            Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
            return false;
        }
        List<ReturnArticuloItem> items = this.articuloAdapter.getItems();
        if (items.isEmpty()) {
            Toast.makeText(this, "请添加退货商品", Toast.LENGTH_SHORT).show();
            return false;
        }
        for (ReturnArticuloItem item : items) {
            if (item.getAmount() == 0) {
                Toast.makeText(this, "请输入退货数量", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (item.getPrecio() == 0.0d && !item.isManualInput()) {
                Toast.makeText(this, "请输入商品进价", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same checks again and prints nothing if any fails. Each adapter item becomes one
     * ReturnedArticulo, with getValue as the article id and the item price used for both price and
     * cost price.
     */
    public void printReturnOrder() {
        if (checkPrintOrSubmitConditions()) {
            List<ReturnedArticulo> articuloList = new ArrayList<>();
            for (ReturnArticuloItem item : this.articuloAdapter.getItems()) {
                ReturnedArticulo articulo = new ReturnedArticulo();
                articulo.setNombreES(item.getNombre());
                articulo.setArticuloID(item.getValue());
                articulo.setPrecio(item.getPrecio());
                articulo.setPrecioCoste(item.getPrecio());
                // The int amount converts exactly, so 3 becomes a BigDecimal of 3.
                articulo.setCantidad(new BigDecimal(item.getAmount()));
                articulo.setComentario("");
                articuloList.add(articulo);
            }
            this.returnOrderModule.printReturnOrder(this.selectedSupplier.getEmpresaID(), this.selectedSupplier.getNombreES(), articuloList);
        }
    }

    /**
     * A null or empty list gives a toast and no sheet. Picking a supplier replaces any earlier
     * choice and shows its name in the supplier field.
     */
    private void showSupplierDialog(List<Supplier> suppliers) {
        if (suppliers == null || suppliers.isEmpty()) {
            Toast.makeText(this, "暂无供应商数据", Toast.LENGTH_SHORT).show();
        } else {
            SupplierSelectBottomSheet bottomSheet = new SupplierSelectBottomSheet(this, suppliers, supplier -> {
                this.selectedSupplier = supplier;
                this.binding.tvSelectSupplier.setText(supplier.getNombreES());
            });
            bottomSheet.show();
        }
    }

    private void showInputDialog() {
        // The layout is inflated with a null parent because AlertDialog attaches it through
        // setView.
        View dialogView = LayoutInflater.from(this).inflate(com.galnotra.module_return_order.R.layout.dialog_custom_return_order, null);
        final EditText etCode = dialogView.findViewById(com.galnotra.module_return_order.R.id.et_code);
        final EditText etName = dialogView.findViewById(com.galnotra.module_return_order.R.id.et_name);
        final EditText etPrice = dialogView.findViewById(com.galnotra.module_return_order.R.id.et_price);
        final EditText etAmount = dialogView.findViewById(com.galnotra.module_return_order.R.id.et_amount);
        // Focus starts on the price field, not on the first field in the layout order.
        etPrice.requestFocus();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("手动添加商品")
                .setView(dialogView)
                .create();
        // Cancel closes the dialog without adding anything.
        dialogView.findViewById(com.galnotra.module_return_order.R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(com.galnotra.module_return_order.R.id.btn_confirm).setOnClickListener(v -> {
            if (validateInputs(etCode, etName, etPrice, etAmount)) {
                // The code text fills both the slot that the scan path gives the typed key and the
                // one it gives the article id. Integer.MAX_VALUE takes the place of getStockda(),
                // and true replaces the scan path's false. validateInputs checks only for blanks,
                // so an amount or price that is no int or double (a lone point or sign, too many
                // digits) is refused here and the dialog stays open.
                ReturnArticuloItem newItem;
                try {
                    newItem = new ReturnArticuloItem(
                            UUID.randomUUID().toString(),
                            0,
                            etCode.getText().toString(),
                            Integer.parseInt(etAmount.getText().toString()),
                            etName.getText().toString(),
                            Double.parseDouble(etPrice.getText().toString()),
                            Integer.MAX_VALUE,
                            "",
                            etCode.getText().toString(),
                            true
                    );
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请输入有效的数量和进价");
                    return;
                }
                // findItem returns -1 when no matching row exists; on a duplicate the dialog stays
                // open so the input can be corrected.
                if (this.articuloAdapter.findItem(newItem) != -1) {
                    ToastUtils.showToast("该商品已存在");
                } else {
                    this.articuloAdapter.addItem(newItem);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Checks the fields in the order passed (code, name, price, amount) and marks only the first
     * blank one. Text made only of spaces counts as blank.
     */
    private boolean validateInputs(EditText... views) {
        for (EditText view : views) {
            if (view.getText().toString().trim().isEmpty()) {
                view.setError("此项不能为空");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDataQuerySuccess(String key, GetPriceSuccess.DataBean data) {
        stopLoading();
        // The second value is 1 when the typed key equals the product's barcode and 0 when the key
        // matched it some other way, for example a key "A1" with barcode "840" gives 0. Amount
        // starts at -1, the cost price becomes the price, and stock is truncated to an int. Unlike
        // the manual dialog, no findItem check is made before adding.
        ReturnArticuloItem newItem = new ReturnArticuloItem(
                UUID.randomUUID().toString(),
                data.getCodigobarra().equals(key) ? 1 : 0,
                key,
                -1,
                data.getNombrees(),
                data.getPreciocoste(),
                data.getStockda().intValue(),
                data.getCodigobarra(),
                String.valueOf(data.getArticuloid()),
                false
        );
        this.articuloAdapter.addItem(newItem);
        // The key field is emptied for the next scan only after a successful lookup.
        this.binding.etKey.setText("");
    }

    @Override
    protected void onDataQueryError(String key, String errorMessage) {
        stopLoading();
        ToastUtils.showToast("查询失败: " + errorMessage);
    }


    /**
     * Swaps the query icon for a spinning loader and disables the button; both query callbacks
     * call stopLoading to undo this.
     */
    protected void startLoading() {
        this.binding.ivQuery.setImageResource(R.drawable.ic_loading);
        this.binding.ivQuery.startAnimation(this.rotateAnimation);
        this.binding.ivQuery.setEnabled(false);
    }

    protected void stopLoading() {
        this.binding.ivQuery.setImageResource(R.drawable.ic_query);
        this.binding.ivQuery.clearAnimation();
        this.binding.ivQuery.setEnabled(true);
    }
}
