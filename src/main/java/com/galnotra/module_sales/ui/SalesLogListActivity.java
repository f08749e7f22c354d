/*
 * Lists stored Verifactu invoice call logs and lets the user re-upload, cancel, reassign the
 * client of, or delete each one. Each adapter callback reads the stored create request on the
 * single background executor, sends JSON through OkGoHelper, and parses the reply in the callback.
 * The callback writes the result to the repository through executeForReply, then returns to the
 * main thread to replace one adapter row, or to reload the whole list when the write or re-read
 * fails. The executor, the Gson instance and the cached client list are shared across these paths.
 * onCreate must create both repositories and the adapter before the first load.
 */
package com.galnotra.module_sales.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.HttpMethod;
import com.galnotra.common.R;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.model.Client;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.common.repository.ClientRepository;
import com.galnotra.common.ui.ClientSelectBottomSheet;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_sales.ApiCallLog;
import com.galnotra.module_sales.VerifactuLogRepository;
import com.galnotra.module_sales.adapter.SalesLogListAdapter;
import com.galnotra.module_sales.databinding.ActivitySalesLogListBinding;
import com.galnotra.module_sales.model.VerifactuCreateRequest;
import com.galnotra.module_sales.model.VerifactuCreateResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 销售日志列表页面
 * 用于显示销售发票（Verifactu API 调用日志）列表
 */
public class SalesLogListActivity extends AppCompatActivity implements SalesLogListAdapter.OnSalesLogActionsListener {

    /**
     * Tag for every Log call in this class, so the retry, cancel, modify and load messages can be
     * filtered together.
     */
    private static final String TAG = "SalesLogListActivity";

    /**
     * Assigned in onCreate; every view access, including the empty-view toggling, goes through it,
     * so no view work may happen before inflation.
     */
    private ActivitySalesLogListBinding binding;
    /**
     * Created in setupRecyclerView and then only mutated through updateLogs, updateLogItem and
     * removeLogItem; row positions passed to callbacks refer to this adapter's list.
     */
    private SalesLogListAdapter adapter;

    // 单线程后台执行器
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Every repository read and write goes through the single-thread executor, so they run one at
     * a time in the order they were submitted. For example, a retry's update and its re-read of
     * the same log cannot interleave with a delete queued after it. Only a reply that comes after
     * onDestroy writes on a thread of its own (executeForReply).
     */
    private VerifactuLogRepository logRepository;
    // Gson 实例用于序列化请求和解析 API 响应
    private Gson gson = new Gson();
    /**
     * Used only by fetchClients to load the client list for the selection sheet.
     */
    private ClientRepository clientRepository;
    /**
     * Client cache: once a fetch returns a non-empty list it is reused for every later selection,
     * and the network is not asked again while this activity lives.
     */
    private List<Client> clients = new ArrayList<>();

    /**
     * Order matters: the repositories and the adapter must exist before loadSalesLogs, whose
     * background task reads logRepository and whose main-thread step updates the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySalesLogListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("销售日志");
        }


        // Created before any modify-client action can call fetchClients.
        clientRepository = new ClientRepository();

        // Built with the application context rather than the activity, and must exist before
        // loadSalesLogs submits its read.
        logRepository = new VerifactuLogRepository(getApplicationContext());

        // Runs before loadSalesLogs so the adapter is attached before the loaded list is handed to
        // it.
        setupRecyclerView();
        // 初始化数据
        loadSalesLogs();

        // The back button only closes this screen; background work already queued keeps running
        // until onDestroy shuts the executor down.
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesLogListActivity.this.finish();
            }
        });
    }

    /**
     * fetchClients reports through this either the client picked in the sheet or an error message
     * for the caller to show.
     */
    interface ClientCallback {
        void onSelectClient(Client client);

        void onError(String message);
    }


    /**
     * Two paths: with a cached list the sheet opens at once; otherwise a loading dialog is shown,
     * the clients are fetched, and the sheet opens on success. On a repository error the message
     * is toasted here and callback.onError is not called, so the caller's onError only sees the
     * empty-list case.
     */
    private void fetchClients(ClientCallback callback) {
        if (!clients.isEmpty()) {
            ClientSelectBottomSheet clientSelectBottomSheet = new ClientSelectBottomSheet(this, clients, client -> callback.onSelectClient(client));
            // Dismissing the sheet also closes the loading dialog, whichever path opened it.
            clientSelectBottomSheet.setOnDismissListener(dialog -> LoadingUtils.dismissLoading()); // 关闭菜单时关闭加载动画
            clientSelectBottomSheet.show();
            return;
        }

        // Not cancelable, so the user waits until the fetch succeeds, fails or the sheet is
        // dismissed.
        LoadingUtils.showLoading(this, "加载中...", false);

        clientRepository.getAllClients(new ClientRepository.ClientCallback<List<Client>>() {
            @Override
            public void onSuccess(ApiResponse<List<Client>> response) {
                // Null data is kept as an empty list, so the next call fetches again.
                clients = response.getData() != null ? response.getData() : new ArrayList<>();

                // An empty result opens no sheet, so nothing else would close the loading dialog;
                // it is closed here before reporting the error.
                if (clients == null || clients.isEmpty()) {
                    LoadingUtils.dismissLoading();
                    callback.onError("暂无客户数据");
                    return;
                }

                // The picked client goes straight to the caller's onSelectClient; the loading
                // dialog stays up behind the sheet.
                ClientSelectBottomSheet clientSelectBottomSheet = new ClientSelectBottomSheet(SalesLogListActivity.this, clients, client -> {
                    callback.onSelectClient(client);
                });
                // The loading dialog stays until the sheet is dismissed, not until a client is
                // picked.
                clientSelectBottomSheet.setOnDismissListener(dialog -> LoadingUtils.dismissLoading()); // 关闭菜单时关闭加载动画
                clientSelectBottomSheet.show();
            }

            @Override
            public void onError(String message) {
                // A failed fetch leaves the cache empty, so the next call tries the network again.
                LoadingUtils.dismissLoading();
                Toast.makeText(SalesLogListActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 设置 RecyclerView
     */
    private void setupRecyclerView() {
        // 初始化 Adapter
        adapter = new SalesLogListAdapter(this, new ArrayList<>(), this);
        // A vertical LinearLayoutManager, with one row per log.
        binding.recyclerViewSalesLogs.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewSalesLogs.setAdapter(adapter);
    }

    /**
     * 加载销售日志 (在后台线程执行)
     */
    private void loadSalesLogs() {
        // Callers invoke this on the main thread (onCreate and the runOnUiThread fallbacks), so
        // the loading dialog is shown before the read is queued.
        setLoadingState(true);
        // 提交任务到后台线程
        backgroundExecutor.execute(() -> {
            // 从数据库获取数据
            List<ApiCallLog> logs = logRepository.getAllApiCallLogs();
            // 切换回主线程更新 UI
            runOnUiThread(() -> {
                // Dismissed before the list is applied, so the dialog closes for empty and null
                // results too.
                setLoadingState(false);
                updateUiWithLogs(logs);
            });
        });
    }

    /**
     * 使用加载到的日志更新 UI
     */
    private void updateUiWithLogs(List<ApiCallLog> logs) {
        // 检查列表是否为空
        if (logs != null && !logs.isEmpty()) {
            // The whole list is replaced, so positions held by earlier callbacks may no longer
            // match after a reload.
            adapter.updateLogs(logs);
            binding.recyclerViewSalesLogs.setVisibility(View.VISIBLE);
            binding.tvEmptyView.setVisibility(View.GONE);
        } else {
            // Covers both the empty and the null result; the two differ only in the message that
            // follows.
            binding.recyclerViewSalesLogs.setVisibility(View.GONE);
            binding.tvEmptyView.setVisibility(View.VISIBLE);
            // 列表为空或为 null 时清空 adapter 数据
            if (adapter != null) {
                // Clears rows left from an earlier load, so a list that became empty does not keep
                // showing stale entries.
                adapter.updateLogs(new ArrayList<>());
            }
            // Null is treated as a failed read and toasted; an empty list just means no logs were
            // stored and is only logged.
            if (logs == null) {
                ToastUtils.showToast("加载日志失败");
                Log.e(TAG, "Failed to load sales logs, list is null.");
            } else {
                Log.d(TAG, "No sales logs found.");
            }
        }
    }

    // --- 实现 Adapter 的回调接口 (OnSalesLogActionsListener) ---

    /**
     * Adapter 点击“重新上传”按钮的处理逻辑 (从数据库读原始请求)
     */
    @Override
    public void onRetryUpload(ApiCallLog log, int position) {
        // Shown on the main thread before any background work, so the user sees the retry started
        // even if the request cannot be read.
        ToastUtils.showToast("正在尝试重新上传: " + log.getDisplayNumero());
        Log.d(TAG, "Attempting to retry upload for log ID: " + log.getId());

        // 在后台线程中获取请求数据并发送 API 请求
        backgroundExecutor.execute(() -> {
            // 在后台线程中，获取与此日志关联的原始请求数据
            VerifactuCreateRequest originalRequest = logRepository.getRequestForLog(log.getId());

            // Without the stored request nothing is sent and no loading dialog is shown, so only
            // the toast is needed.
            if (originalRequest == null) {
                Log.e(TAG, "Could not retrieve original request for log ID: " + log.getId());
                runOnUiThread(() -> ToastUtils.showToast("无法获取原始请求数据"));
                return; // 没有原始数据无法重试
            }

            // sendDataToVerifactuApiForRetry 内部会处理 UI 线程的 Loading 状态
            sendDataToVerifactuApiForRetry(originalRequest, log.getId(), position);
        });
    }

    /**
     * 辅助方法：将请求对象序列化为 JSON，通过 OkGo 发送给 API 并处理结果 (用于重试)
     */
    private void sendDataToVerifactuApiForRetry(VerifactuCreateRequest requestPojo, long originalLogIdToUpdate, int itemPosition) {
        // Runs on the background executor from onRetryUpload; the path is relative to the
        // configured Verifactu base URL. The stored request is sent again unchanged, and the reply
        // overwrites the same log id instead of adding a new one, so only the row at itemPosition
        // changes.
        String apiEndpoint = "verifactu/create";

        // 使用 Gson 将 POJO 对象序列化为 JSON 字符串
        String jsonInputString = gson.toJson(requestPojo);

        // 在启动网络请求之前，显示 Loading 动画 (在主线程执行)
        runOnUiThread(() -> LoadingUtils.showLoading(this, "重新上传中...", false));

        // 使用 OkGo 发送请求
        OkGoHelper.getInstance().sendRequestWithJson(SettingsManager.getVerifactuUrl(),
                apiEndpoint,
                jsonInputString,
                SettingsManager.getApiKey(),
                new OkGoHelper.RequestCallback() {
                    // Success requires a parsed reply with a UUID and a null or empty error; every
                    // outcome, success or not, is still written to the log.
                    @Override
                    public void onSuccess(String responseString) {
                        // 在处理响应之前，取消显示 Loading 动画
                        runOnUiThread(() -> LoadingUtils.dismissLoading());

                        // Filled by the parsing below and then copied to final locals, because the
                        // lambdas can only capture effectively final variables.
                        boolean isSuccess = false;
                        String errorMessage = null;
                        VerifactuCreateResponse responsePojo = null;

                        if (responseString != null && !responseString.isEmpty()) {
                            try {
                                responsePojo = gson.fromJson(responseString, VerifactuCreateResponse.class);

                                // Example: {"uuid":"a1","error":""} counts as success;
                                // {"uuid":"a1","error":"E"} fails with message "E"; a reply with
                                // neither uuid nor error fails with the default message.
                                if (responsePojo != null && responsePojo.getUuid() != null && (responsePojo.getError() == null || responsePojo.getError().isEmpty())) {
                                    isSuccess = true;
                                } else {
                                    // A non-empty API error wins over the generic text, so the
                                    // toast shows the server's reason.
                                    errorMessage = (responsePojo != null && responsePojo.getError() != null) ? responsePojo.getError() : "API响应错误或缺少UUID";
                                }
                            } catch (JsonSyntaxException e) {
                                // The raw reply is logged so a malformed body can be inspected;
                                // the log entry is still updated as a failure.
                                Log.e(TAG, "解析API响应JSON失败: " + responseString, e);
                                errorMessage = "解析API响应JSON失败";
                            }
                        } else {
                            // An empty body is recorded as a failure even though the HTTP call
                            // itself succeeded.
                            errorMessage = "API调用成功但响应体为空";
                        }

                        // These copies exist only for capture by the executeForReply lambda.
                        final boolean finalIsSuccess = isSuccess;
                        final String finalErrorMessage = errorMessage;
                        final VerifactuCreateResponse finalResponsePojo = responsePojo;

                        // --- 切换到后台线程执行数据库更新和后续处理 ---
                        executeForReply(() -> {
                            // Overwrites the original log with the resent request, the parsed and
                            // raw reply, the success flag and the error text.
                            boolean updated = logRepository.updateApiCallLogWithResponse(
                                    originalLogIdToUpdate, // 传入原始日志的 ID 进行更新
                                    requestPojo,         // 传入发送的原始请求 POJO
                                    finalResponsePojo,   // 传入解析后的响应 POJO
                                    responseString,      // 传入原始响应 JSON 字符串
                                    finalIsSuccess,      // 是否成功
                                    finalErrorMessage    // 错误信息
                            );

                            // 从数据库重新获取更新后的完整日志对象 (在后台线程)
                            ApiCallLog updatedLog = logRepository.getApiCallLogById(originalLogIdToUpdate);

                            // --- 切换回主线程更新 UI ---
                            runOnUiThread(() -> {
                                // 显示 Toast 提示结果
                                ToastUtils.showToast(finalIsSuccess ? "重新上传成功" : "重新上传失败: " + finalErrorMessage);

                                // 更新 RecyclerView 中对应的列表项
                                if (updatedLog != null && updated) {
                                    // 仅在数据库更新成功且重新获取到日志时才更新 UI
                                    adapter.updateLogItem(updatedLog, itemPosition);
                                } else {
                                    // 数据库更新失败或重新获取日志失败时刷新整个列表
                                    ToastUtils.showToast("更新列表项时出错，将刷新列表");
                                    // A reload is the fallback when the row can't be replaced by
                                    // position, because the write or the re-read failed.
                                    loadSalesLogs();
                                }
                            });
                        });
                        // --- 后台线程执行结束 ---
                    }

                    // A network failure is also written to the log, as a failure with no response
                    // object or body, so the row shows the latest attempt.
                    @Override
                    public void onError(String errorMsg) {
                        // 在处理错误之前，取消显示 Loading 动画
                        runOnUiThread(() -> LoadingUtils.dismissLoading());

                        // Prefixed so the toast and the stored error tell a network failure apart
                        // from an API error.
                        String errorMessage = "网络请求失败: " + errorMsg;
                        Log.e(TAG, "Verifactu API network call failed during retry for log ID " + originalLogIdToUpdate + ". Reason: " + errorMessage);

                        // --- 切换到后台线程执行数据库更新和后续处理 ---
                        executeForReply(() -> {
                            // Same update as the success path, but with the response fields null
                            // and the flag false.
                            boolean updated = logRepository.updateApiCallLogWithResponse(
                                    originalLogIdToUpdate,
                                    requestPojo, // 传入原始请求 POJO
                                    null,        // 响应 POJO 为 null
                                    null,        // 原始响应字符串为 null
                                    false,       // 标记失败
                                    errorMessage
                            );

                            // 从数据库重新获取更新后的完整日志对象 (在后台线程)
                            ApiCallLog updatedLog = logRepository.getApiCallLogById(originalLogIdToUpdate);

                            // --- 切换回主线程更新 UI ---
                            runOnUiThread(() -> {
                                // This toast adds its own prefix in front of errorMessage, which
                                // already carries one.
                                ToastUtils.showToast("重新上传网络失败: " + errorMessage);

                                // 更新 RecyclerView 中对应的列表项
                                if (updatedLog != null && updated) {
                                    // Replaces only this row; the rest of the list is left as it
                                    // was.
                                    adapter.updateLogItem(updatedLog, itemPosition);
                                } else {
                                    // Used when the row can't be replaced in place.
                                    loadSalesLogs(); // 刷新列表作为 fallback
                                }
                            });
                        });
                        // --- 后台线程执行结束 ---
                    }
                }
        );
    }


    /**
     * Adapter 点击“作废发票”按钮的处理逻辑
     */
    @Override
    public void onCancelInvoice(ApiCallLog log, int position) {
        // 确认作废对话框
        new AlertDialog.Builder(this)
                .setTitle("确认作废发票")
                .setMessage("确定要作废这张发票吗？")
                .setPositiveButton("确认作废", (dialog, which) -> {
                    // The dialog is closed before the background work is queued, so it isn't left
                    // open during the request.
                    dialog.dismiss();

                    // Shown as soon as the user confirms, before the stored request is read.
                    ToastUtils.showToast("正在作废发票: " + log.getDisplayNumero());
                    Log.d(TAG, "Attempting to cancel invoice for log ID: " + log.getId());

                    // --- 在后台线程获取原始请求并发送取消请求 ---
                    backgroundExecutor.execute(() -> {
                        // 获取与此日志关联的原始请求数据 (用于获取 serie, numero, fecha_expedicion)
                        VerifactuCreateRequest originalRequest = logRepository.getRequestForLog(log.getId());

                        // Without the stored request the invoice can't be identified, so nothing
                        // is sent and the local log is left unchanged.
                        if (originalRequest == null) {
                            runOnUiThread(() -> ToastUtils.showToast("无法获取原始请求数据，无法作废"));
                            return; // 没有原始数据无法取消
                        }

                        // 准备取消请求的 Body
                        VerifactuCancelRequestBody cancelRequestBody = new VerifactuCancelRequestBody();
                        // Series, number and issue date are copied from the stored create request;
                        // these three fields name the invoice to cancel.
                        cancelRequestBody.serie = originalRequest.getSerie();
                        cancelRequestBody.numero = originalRequest.getNumero();
                        cancelRequestBody.fecha_expedicion = originalRequest.getFechaExpedicion();
                        // Serialized by field name, so the keys come out as written in
                        // VerifactuCancelRequestBody, such as fecha_expedicion.
                        String jsonInputString = gson.toJson(cancelRequestBody); // 使用 Gson 序列化取消请求 body

                        // 在发送 API 调用之前，显示 Loading 动画 (在主线程)
                        runOnUiThread(() -> LoadingUtils.showLoading(SalesLogListActivity.this, "作废中...", false));

                        // 使用 OkGo 发送取消请求
                        OkGoHelper.getInstance().sendRequestWithJson(SettingsManager.getVerifactuUrl(),
                                "verifactu/cancel", // API Endpoint
                                jsonInputString,
                                SettingsManager.getApiKey(),
                                new OkGoHelper.RequestCallback() {
                                    // Success uses the same rule as the retry path: a UUID and no
                                    // error. On success the returned estado is kept for the log
                                    // note.
                                    @Override
                                    public void onSuccess(String responseString) {
                                        // 在处理响应之前，取消显示 Loading 动画
                                        runOnUiThread(() -> LoadingUtils.dismissLoading());

                                        // 解析响应以判断取消是否成功
                                        boolean cancelSuccess = false;
                                        // Stays null on failure; the note then records "unknown".
                                        String apiEstado = null;
                                        String apiErrorMessage = null;
                                        // Any exception while parsing, not only a syntax error,
                                        // turns into the failure message below.
                                        try {
                                            if (responseString != null && !responseString.isEmpty()) {
                                                VerifactuCancelResponseBody cancelResponse = gson.fromJson(responseString, VerifactuCancelResponseBody.class);
                                                // 有 UUID 且无错误信息视为作废成功
                                                if (cancelResponse != null && cancelResponse.uuid != null && (cancelResponse.error == null || cancelResponse.error.isEmpty())) {
                                                    cancelSuccess = true;
                                                    apiEstado = cancelResponse.estado;
                                                    apiErrorMessage = null;
                                                } else {
                                                    // Prefers the server's error text; otherwise the
                                                    // generic missing-UUID message is used.
                                                    apiErrorMessage = (cancelResponse != null && cancelResponse.error != null) ? cancelResponse.error : "取消响应缺少UUID或包含错误";
                                                }
                                            } else {
                                                // An empty body counts as a failed cancellation.
                                                apiErrorMessage = "取消API响应为空";
                                            }

                                        } catch (Exception e) { // 捕获 Gson 解析异常
                                            // The raw reply is logged; unlike the retry path, a
                                            // failed cancellation is not written to the log.
                                            Log.e(TAG, "解析取消响应失败: " + responseString, e);
                                            apiErrorMessage = "解析取消响应失败";
                                        }

                                        // Final copies for capture by the executeForReply lambda.
                                        final boolean finalCancelSuccess = cancelSuccess;
                                        final String finalApiEstado = apiEstado;
                                        final String finalApiErrorMessage = apiErrorMessage;

                                        // --- 切换到后台线程更新数据库 ---
                                        executeForReply(() -> {
                                            // Only a confirmed cancellation changes the local log.
                                            // Example: estado "ANULADA" gives the note "远程作废成功,
                                            // estado=ANULADA", and a missing estado gives
                                            // "estado=unknown".
                                            if (finalCancelSuccess) {
                                                // 在后台线程更新本地日志为已取消
                                                boolean updated = logRepository.updateExistingLogAsCanceled(log.getId(), "远程作废成功, estado=" + (finalApiEstado == null ? "unknown" : finalApiEstado));

                                                // 从数据库重新获取更新后的完整日志对象 (在后台线程)
                                                ApiCallLog updatedLog = logRepository.getApiCallLogById(log.getId());

                                                // 切换回主线程更新 UI
                                                runOnUiThread(() -> {
                                                    // Reports the remote result even if the local update
                                                    // then fails and the list is reloaded.
                                                    ToastUtils.showToast("作废成功");
                                                    // 更新 RecyclerView 中对应的列表项
                                                    if (updated && updatedLog != null) {
                                                        // Replaces only the cancelled row, so the user keeps
                                                        // their scroll position.
                                                        adapter.updateLogItem(updatedLog, position);
                                                    } else {
                                                        // Fallback when the local update or the re-read
                                                        // fails.
                                                        loadSalesLogs(); // 刷新列表作为 fallback
                                                    }
                                                });
                                            } else {
                                                // 在主线程显示失败信息
                                                runOnUiThread(() -> ToastUtils.showToast("作废失败: " + finalApiErrorMessage));
                                            }
                                        });
                                    }

                                    // A network failure leaves the local log untouched, unlike a
                                    // retry, which records the failure.
                                    @Override
                                    public void onError(String errorMsg) {
                                        // Closes the "作废中..." dialog opened before the request.
                                        runOnUiThread(() -> LoadingUtils.dismissLoading());

                                        // The raw network message is shown with a cancel-specific
                                        // prefix.
                                        runOnUiThread(() -> ToastUtils.showToast("作废网络错误: " + errorMsg));
                                        // Logged with the log id so the failed cancellation can be
                                        // traced to its row.
                                        Log.e(TAG, "Verifactu cancel API call failed for log ID " + log.getId() + ". Reason: " + errorMsg);
                                    }
                                }
                        );
                    });
                    // --- 后台线程执行结束 ---

                })
                .setNegativeButton("取消", (dialog, which) -> {
                    // Closing without confirming sends nothing.
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Opens the client picker. A picked client without a tax id is rejected, while a null client
     * skips that check and goes on to modifyClientName, which then sends an F2 invoice without
     * customer data.
     */
    @Override
    public void onModifyClient(ApiCallLog log, int position) {
        // 弹出选择客户弹窗
        fetchClients(new ClientCallback() {
            @Override
            public void onSelectClient(Client client) {
                // Only a non-null client is checked for a missing or empty tax id.
                if (client != null && (client.getCif() == null || client.getCif().isEmpty())) {
                    ToastUtils.showToast("客户税号不存在，请完善后再试");
                    return;
                }
                // Runs on the thread that delivers the sheet's selection, and modifyClientName
                // queues its own background work.
                modifyClientName(log, position, client);
            }

            @Override
            public void onError(String message) {
                // Reached when the fetch returned no clients.
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Deletes only the local record after confirmation; nothing is sent to the server.
     */
    @Override
    public void onDeleteLog(ApiCallLog log, int position) {
        // A null log has no id to delete, so the dialog is never shown.
        if (log == null) {
            ToastUtils.showToast("未找到该日志记录");
            return;
        }

        // A dialog keeps a single tap from removing a record.
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("仅删除本地日志记录，不影响服务器上的发票。是否继续？")
                .setPositiveButton("删除", (dialog, which) -> {
                    dialog.dismiss();
                    backgroundExecutor.execute(() -> {
                        // Runs on the executor, so it queues behind any earlier retry, cancel or
                        // modify write for the same log.
                        boolean deleted = logRepository.deleteApiCallLog(log.getId());
                        runOnUiThread(() -> {
                            if (deleted) {
                                ToastUtils.showToast("删除成功");
                                // Removes by the position captured when the button was tapped.
                                adapter.removeLogItem(position);
                                // Once the last row is gone the empty view replaces the list,
                                // matching what updateUiWithLogs shows for an empty load.
                                if (adapter.getItemCount() == 0) {
                                    binding.recyclerViewSalesLogs.setVisibility(View.GONE);
                                    binding.tvEmptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The row stays in place, so the user can try again.
                                ToastUtils.showToast("删除失败，请重试");
                            }
                        });
                    });
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .show();
    }

    /**
     * Rebuilds the invoice from the stored create request with the new customer and sends it as a
     * PUT modify. On success only the local display name is updated; the rest of the log is left
     * unchanged.
     */
    private void modifyClientName(ApiCallLog log, int position, Client newClient) {
        // Logged before the background task, so attempts appear even when the stored request is
        // missing.
        Log.d(TAG, "Attempting to modify client name for log ID: " + log.getId());

        // Queued on the executor, so it runs after any earlier log work.
        backgroundExecutor.execute(() -> {
            VerifactuCreateRequest originalRequest = logRepository.getRequestForLog(log.getId());
            // Without the stored request the invoice can't be rebuilt, so nothing is sent.
            if (originalRequest == null) {
                runOnUiThread(() -> ToastUtils.showToast("无法获取原始请求数据，无法修改"));
                return;
            }

            // Filled differently for the with-client and no-client cases below.
            VerifactuModifyClientRequestBody modifyRequestBody = new VerifactuModifyClientRequestBody();

            // Captured for both the request and the later local update; stays null when no client
            // was picked.
            String cliente_externo = newClient != null ? newClient.getNombreES() : null;
            // The picked client's tax id, or null when no client was picked.
            String nif = newClient != null ? newClient.getCif() : null;
            // The invoice is named by its stored issue date (day-month-year), as the cancel
            // request names it, not by today's date.
            String formattedDate = originalRequest.getFechaExpedicion();
            // The stored description is kept unless the amount marks a refund.
            String description = originalRequest.getDescripcion();

            // 金额为负数时视为退款发票
            try {
                // The total is stored as a string. Example: "-12.50" compares below zero and the
                // description becomes "Factura de abono", while "12.50" keeps the stored one.
                BigDecimal importe = new BigDecimal(originalRequest.getImporteTotal());
                if (importe.compareTo(BigDecimal.ZERO) < 0) {
                    description = "Factura de abono";
                }
            } catch (NumberFormatException e) {
                // An unparseable total is logged and the stored description is kept.
                Log.e(TAG, "价格格式无法解析: " + originalRequest.getImporteTotal(), e);
            }


            // With a client the invoice goes out as F1 with tax id and name; without one it goes
            // out as F2.
            if (newClient != null) {
                // 有客户：F1，带客户税号和名称
                modifyRequestBody.serie = originalRequest.getSerie();
                modifyRequestBody.numero = originalRequest.getNumero();
                modifyRequestBody.fechaExpedicion = formattedDate;
                // F1 is sent together with the customer's nif and nombre.
                modifyRequestBody.tipoFactura = "F1";
                modifyRequestBody.descripcion = description;
                modifyRequestBody.nif = nif;
                modifyRequestBody.nombre = cliente_externo;
                // 将原始请求的金额、商品行数据作为修改内容的一部分发送
                modifyRequestBody.lineas = originalRequest.getLineas();
                // Amount and lines are resent unchanged, so only the customer data differs from
                // the stored invoice.
                modifyRequestBody.importeTotal = originalRequest.getImporteTotal();
            } else {
                // 无客户：F2，不带客户信息
                modifyRequestBody.serie = originalRequest.getSerie();
                modifyRequestBody.numero = originalRequest.getNumero();
                modifyRequestBody.fechaExpedicion = formattedDate;
                // F2 is the type sent when no customer is attached.
                modifyRequestBody.tipoFactura = "F2";
                modifyRequestBody.descripcion = description;
                // Null fields are left out of the JSON by a default Gson, so these keys are absent
                // from the F2 body.
                modifyRequestBody.nif = null;
                modifyRequestBody.nombre = null;
                // 将原始请求的金额、商品行数据作为修改内容的一部分发送
                modifyRequestBody.lineas = originalRequest.getLineas();
                modifyRequestBody.importeTotal = originalRequest.getImporteTotal();
            }

            modifyRequestBody.rechazoPrevio = "N";


            // 序列化为 JSON
            String json = gson.toJson(modifyRequestBody);

            // 显示 Loading
            runOnUiThread(() -> LoadingUtils.showLoading(this, "修改客户名中...", false));

            // PUT is passed explicitly here, while the create and cancel calls use the overload
            // without a method.
            OkGoHelper.getInstance().sendRequestWithJson(SettingsManager.getVerifactuUrl(),
                    "verifactu/modify",
                    json,
                    SettingsManager.getApiKey(),
                    HttpMethod.PUT,
                    new OkGoHelper.RequestCallback() {
                        // The reply body is not parsed: any success callback counts as success.
                        // With no client picked, the stored display name becomes null.
                        @Override
                        public void onSuccess(String response) {
                            // Dismissed before the log write is queued.
                            runOnUiThread(LoadingUtils::dismissLoading);
                            // Goes through executeForReply, so the local name is still written if
                            // the activity was destroyed while waiting.
                            executeForReply(() -> {
                                // 仅更新本地显示的客户名
                                boolean updated = logRepository.updateDisplayNombreCliente(log.getId(), cliente_externo);
                                // 重新获取更新后的日志
                                ApiCallLog updatedLog = logRepository.getApiCallLogById(log.getId());
                                // Back on the main thread, since the adapter and toasts need it.
                                runOnUiThread(() -> {
                                    // The toast reflects the local update, not the server's
                                    // answer.
                                    ToastUtils.showToast(updated ? "客户名已修改" : "更新本地显示失败");
                                    if (updated && updatedLog != null) {
                                        // Replaces just this row with the re-read log.
                                        adapter.updateLogItem(updatedLog, position);
                                    } else {
                                        // Fallback when the row can't be updated in place.
                                        loadSalesLogs();
                                    }
                                });
                            });
                        }

                        // A failed request leaves the stored display name unchanged.
                        @Override
                        public void onError(String errorMsg) {
                            // Closes the "修改客户名中..." dialog opened before sending.
                            runOnUiThread(LoadingUtils::dismissLoading);
                            runOnUiThread(() -> ToastUtils.showToast("修改客户名失败: " + errorMsg));
                            // Logged with the log id for tracing.
                            Log.e(TAG, "Verifactu modify API call failed for log ID " + log.getId() + ". Reason: " + errorMsg);
                        }
                    }
            );
        });
    }

    /**
     * 设置加载状态显示和隐藏的方法
     */
    private void setLoadingState(boolean isLoading) {
        // Only loadSalesLogs calls this, on the main thread, showing the dialog before the read
        // and closing it afterwards.
        if (isLoading) {
            LoadingUtils.showLoading(this, "加载日志中...", false);
        } else {
            LoadingUtils.dismissLoading();
        }
    }

    /**
     * shutdown lets tasks already queued finish but accepts no new ones; a reply that comes later
     * writes its log through executeForReply.
     */
    @Override
    protected void onDestroy() {
        // The superclass is called first; shutting down the executor afterwards doesn't touch the
        // views.
        super.onDestroy();
        // 确保在 Activity 销毁时关闭后台线程池
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            // The check avoids a second shutdown call on the executor.
            backgroundExecutor.shutdown();
        }
    }


    /**
     * Runs the log write of a reply on the background thread. A reply can arrive after onDestroy
     * has shut that down; the write then runs on a thread of its own, so the log still gets it.
     */
    private void executeForReply(Runnable task) {
        // After shutdown, execute would reject the task, so the state is checked first.
        if (backgroundExecutor.isShutdown()) {
            // A plain thread is started, because the single-thread executor no longer accepts
            // work.
            new Thread(task).start();
        } else {
            // Runs in order with all other repository work.
            backgroundExecutor.execute(task);
        }
    }

    // 作废 API 的请求体
    private static class VerifactuCancelRequestBody {
        /**
         * Gson uses these field names as JSON keys as written: serie, numero and fecha_expedicion.
         */
        String serie;
        String numero;
        String fecha_expedicion;
        /**
         * Always sent as "N" together with sin_registro_previo.
         */
        String rechazo_previo = "N";
        String sin_registro_previo = "N";
    }

    // 作废 API 的响应体, 用于 Gson 解析
    private static class VerifactuCancelResponseBody {
        /**
         * Presence of uuid decides success, estado goes into the local note, and error goes into
         * the failure toast.
         */
        String uuid;
        String estado;
        String error;
    }

    /**
     * Body of the PUT modify request; the SerializedName annotations map the camelCase fields to
     * snake_case keys.
     */
    private static class VerifactuModifyClientRequestBody {
        String serie;
        String numero;
        /**
         * Carries the stored issue date string unchanged.
         */
        @SerializedName("fecha_expedicion")
        String fechaExpedicion;
        @SerializedName("tipo_factura")
        String tipoFactura;
        String descripcion;

        /**
         * Kept as the stored string, so its format is whatever the create request held.
         */
        @SerializedName("importe_total")
        String importeTotal ;

        String nif;
        String nombre;

        /**
         * The line items are reused from the stored request object and serialized with it.
         */
        List<VerifactuCreateRequest.Linea> lineas;

        /**
         * Starts as "N", and modifyClientName sets the same value before serialization.
         */
        @SerializedName("rechazo_previo")
        String rechazoPrevio = "N";
    }

}
