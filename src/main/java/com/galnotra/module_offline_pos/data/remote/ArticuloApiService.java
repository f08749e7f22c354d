/*
 * Downloads product records from the sync server as one JSON object per line and writes them into
 * the local database in batches. getAllArticulos and getArticulosSince only set up the HTTP
 * request; a successful body is handed, unread, to a single-thread executor where
 * processResponseStream parses it, saves batches through ArticuloDao and finally checks that the
 * table is not empty. Progress and outcomes are posted to the main thread through mainHandler. A
 * full sync also collects every received ID and then deletes local products missing from that set;
 * an incremental sync skips that step. The volatile isCancelled flag, reset by each download call
 * and set by cancelRequests or onDestroy, stops the parse loop and suppresses pending results.
 */
package com.galnotra.module_offline_pos.data.remote;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.galnotra.common.SettingsManager;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.callback.ProgressCallback;
import com.galnotra.module_offline_pos.data.local.database.ArticuloDao;
import com.galnotra.module_offline_pos.data.local.database.OfflinePosDatabaseHelper;
import com.galnotra.module_offline_pos.data.model.Articulo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class ArticuloApiService {

    private static final String TAG = "ArticuloApiService";
    private static final int BATCH_SIZE = 500;

    private final Context applicationContext;
    private final Gson gson;
    private final ArticuloDao articuloDao;
    /**
     * One worker thread, so the parsing and saving of two responses never overlap: a second stream
     * waits in the queue until the first one has finished.
     */
    private final ExecutorService executorService;
    /**
     * Read only inside tasks posted to the main thread; while it is null, progress is only logged.
     */
    private ProgressCallback progressCallback;
    /**
     * Set from the caller's thread and read by the executor thread and by posted main-thread
     * tasks; volatile so the parse loop sees a cancel by its next line. One flag is shared by
     * every request of this instance.
     */
    private volatile boolean isCancelled = false;
    private final Handler mainHandler;

    public ArticuloApiService(Context context) {
        // 使用ApplicationContext
        this.applicationContext = context.getApplicationContext();
        this.gson = new Gson();
        this.articuloDao = new ArticuloDao(context);
        this.executorService = Executors.newSingleThreadExecutor(); // 单线程处理数据解析和保存
        // Results and progress updates are posted through this handler, so DataCallback and
        // ProgressCallback run on the main thread whatever thread produced them.
        this.mainHandler = new Handler(Looper.getMainLooper()); // 创建主线程Handler
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * 获取所有商品数据（流式传输）
     */
    public void getAllArticulos(DataCallback<Integer> callback) {
        // Cleared at the start of each download so that a cancel from an earlier run does not stop
        // this one.
        isCancelled = false; // 重置取消标志
        // Host and port are read from SettingsManager on every call, so a settings change applies
        // to the next sync.
        String baseUrl = "http://" + SettingsManager.getIp() + ":" + SettingsManager.getSyncPort();
        if (baseUrl.isEmpty()) {
            callback.onError("Base URL 未配置，无法获取所有商品。");
            return;
        }

        // 设置较长的超时时间
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS) // 增加读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // A separate client for this call; OkHttp's 300 s read timeout limits each wait for data,
        // not the whole download, which matters because the body is read later on the executor.
        OkGo.<ResponseBody>get(baseUrl + "/stream_articulos_all_jsonl")
                .tag(TAG)
                .client(okHttpClient)
                .execute(new Callback<ResponseBody>() {
                    @Override
                    public void onStart(Request<ResponseBody, ? extends Request> request) {
                        Log.d(TAG, "开始下载全量商品数据...");
                    }

                    // Returning the body unread keeps the connection open so processResponseStream
                    // can read it line by line instead of holding all of it in memory; closing the
                    // reader there releases it.
                    @Override
                    public ResponseBody convertResponse(okhttp3.Response response) throws Throwable {
                        // 不直接处理响应，交给onSuccess处理
                        return response.body();
                    }

                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        Log.d(TAG, "下载全量商品数据成功，开始处理...");
                        // A fresh empty set for each full sync; processResponseStream fills it
                        // with every parsed ArticuloID and uses it to delete stale rows once the
                        // stream ends without a cancel.
                        processResponseStreamAsync(response.body(), new HashSet<>(), callback);
                    }

                    @Override
                    public void onCacheSuccess(Response<ResponseBody> response) {
                        // A cached response is treated like a network one and goes through the
                        // same stream processing.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<ResponseBody> response) {
                        // Falls back to a fixed text when OkGo recorded no exception for the
                        // failure.
                        String error = response.getException() != null ? response.getException().getMessage() : "未知错误";
                        Log.e(TAG, "下载全量商品数据失败: " + error);
                        mainHandler.post(() -> callback.onError("下载商品数据失败: " + error));
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or error but only logs; the stream may still be in
                        // progress on the executor at that point.
                        mainHandler.post(() -> Log.d(TAG, "全量商品数据处理完成"));
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        // 这里一般不用
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Download progress is only logged; nothing reaches progressCallback from
                        // here.
                        Log.d(TAG, "downloadProgress：" + progress.currentSize + " / " + progress.totalSize);

                    }

                });
    }

    /**
     * 获取增量商品数据
     */
    public void getArticulosSince(String since, DataCallback<Integer> callback) {
        isCancelled = false; // 重置取消标志
        String baseUrl = "http://" + SettingsManager.getIp() + ":" + SettingsManager.getSyncPort();
        Map<String, String> params = new HashMap<>();
        // The since value is sent unchanged as a query parameter; its format is whatever the
        // caller supplies.
        params.put("since", since);

        // 设置较长的超时时间
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        OkGo.<ResponseBody>get(baseUrl + "/stream_articuloextra_since_jsonl")
                .tag(TAG)
                .client(okHttpClient)
                .params(params)
                .execute(new Callback<ResponseBody>() {
                    @Override
                    public void onStart(Request<ResponseBody, ? extends Request> request) {
                        Log.d(TAG, "开始下载增量商品数据...");

                    }

                    @Override
                    public ResponseBody convertResponse(okhttp3.Response response) throws Throwable {
                        return response.body();
                    }

                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        Log.d(TAG, "下载增量商品数据成功，开始处理...");
                        // A null ID set marks an incremental sync: no IDs are collected and no
                        // local rows are deleted afterwards.
                        processResponseStreamAsync(response.body(), null, callback);
                    }

                    @Override
                    public void onCacheSuccess(Response<ResponseBody> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<ResponseBody> response) {
                        // 获取HTTP响应码 - 添加空指针保护
                        if (response.getRawResponse() == null) {
                            // Without a raw response there is no status code to inspect; this
                            // branch calls onError directly on the callback's thread instead of
                            // through mainHandler.
                            Log.e(TAG, "下载增量商品数据失败: 响应为空");
                            callback.onError("下载增量商品数据失败: 响应为空");
                            return;
                        }

                        int responseCode = response.getRawResponse().code();
                        Log.d(TAG, "增量同步HTTP响应码: " + responseCode);

                        // 如果是404表示没有数据需要同步，这是正常情况
                        if (responseCode == 404) {
                            Log.i(TAG, "没有新数据需要同步，服务器返回404");
                            // 这种情况也应该作为成功返回，只是没有数据
                            mainHandler.post(() -> callback.onSuccess(0));
                            return;
                        }

                        // 如果是500服务器错误，返回错误
                        if (responseCode == 500) {
                            Log.i(TAG, "下载增量商品数据失败，服务器返回500");
                            mainHandler.post(() -> callback.onError("下载增量商品数据失败，服务器返回500"));
                            return;
                        }

                        // Any other status combines the exception text with the code, for example
                        // a 403 gives the message, then ", HTTP响应码: 403".
                        String error = response.getException() != null ? response.getException().getMessage() : "未知错误";
                        Log.e(TAG, "下载增量商品数据失败: " + error + ", HTTP响应码: " + responseCode);
                        mainHandler.post(() -> callback.onError("下载增量商品数据失败: " + error + ", HTTP响应码: " + responseCode));
                    }

                    @Override
                    public void onFinish() {
                        mainHandler.post(() -> Log.d(TAG, "增量商品数据处理完成"));
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                    }
                });
    }

    /**
     * 异步处理响应流
     *
     * @param fullSyncIds 全量同步时收集收到的商品ID（增量同步为null）
     */
    private void processResponseStreamAsync(ResponseBody responseBody, Set<String> fullSyncIds, DataCallback<Integer> callback) {
        // After onDestroy the executor takes no task: an answer that arrives then is closed unread.
        if (executorService.isShutdown()) {
            if (responseBody != null) {
                responseBody.close();
            }
            return;
        }
        // Runs on the single worker. The wrapper below moves both outcomes to the main thread and
        // drops them if isCancelled is set when they run, so while the flag stays set no outcome
        // reaches the caller, the cancel message included.
        executorService.submit(() -> {
            processResponseStream(responseBody, fullSyncIds, new DataCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    // 在主线程中回调
                    mainHandler.post(() -> {
                        if (!isCancelled) {
                            callback.onSuccess(data);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // 在主线程中回调
                    mainHandler.post(() -> {
                        if (!isCancelled) {
                            callback.onError(error);
                        }
                    });
                }
            });
        });
    }

    /**
     * 处理响应流中的数据
     */
    private void processResponseStream(ResponseBody responseBody, Set<String> fullSyncIds, DataCallback<Integer> callback) {
        BufferedReader reader = null;
        try {
            // A null body ends the run with an error before anything is saved or deleted.
            if (responseBody == null) {
                callback.onError("服务器返回为空");
                return;
            }

            // 获取内容长度
            long contentLength = responseBody.contentLength();
            Log.d(TAG, "开始处理响应流，Content-Length: " + contentLength);

            // The content length is only logged; progress reports use a total of 0, which
            // updateProgressOnMainThread shows as unknown.
            Log.d(TAG, "开始处理数据流，无法准确估计总记录数");

            // Reused for the whole stream: it is cleared after each save.
            List<Articulo> batchArticulos = new ArrayList<>();

            // 根据设备内存动态调整批处理大小
            int adaptiveBatchSize = 300;

            // 获取设备可用内存
            ActivityManager actManager = (ActivityManager)
                    applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

            // Starting size from free memory: 1536 MB free gives 500, 700 MB gives 300, 400 MB
            // gives 200; without an ActivityManager it stays at 300.
            if (actManager != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // 1048576 is 1024 × 1024 bytes per MB; integer division drops the remainder.
                long availableMem = memInfo.availMem / 1048576L; // 转换为MB

                Log.d(TAG, "当前可用内存: " + availableMem + " MB");

                if (availableMem > 1000) {
                    // 内存充足，增大批处理大小
                    adaptiveBatchSize = 500;
                    Log.d(TAG, "内存充足，使用大批处理大小: " + adaptiveBatchSize);
                } else if (availableMem > 500) {
                    // 内存适中，使用默认批处理大小
                    adaptiveBatchSize = 300;
                    Log.d(TAG, "内存适中，使用较大批处理大小: " + adaptiveBatchSize);
                } else {
                    // 内存较少，减小批处理大小
                    adaptiveBatchSize = 200;
                    Log.d(TAG, "内存较少，使用中等批处理大小: " + adaptiveBatchSize);
                }
            }

            // 初始化数据库连接
            try {
                // A failure here is only logged; each later save can still refresh the connection
                // and retry.
                articuloDao.refreshDatabaseConnection();
            } catch (Exception e) {
                Log.e(TAG, "初始化数据库连接失败: " + e.getMessage(), e);
            }

            // InputStreamReader without a charset decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));

            String line;
            int totalRecordsProcessed = 0;
            int lastReportedCount = 0;
            int batchCount = 0;
            long startTime = System.currentTimeMillis();

            updateProgressOnMainThread(0, 0, "开始处理数据...");

            // Starts at the stream start, so the time-based reset fires on the first full batch
            // after five minutes.
            long lastResetTime = startTime;

            // 调整批处理大小性能监控
            long totalBatchSaveTime = 0;
            double bestThroughput = 0;
            int bestBatchSize = adaptiveBatchSize;

            // The line is read before the flag is checked, so a cancel takes effect on the next
            // line; records still waiting in batchArticulos are then not saved.
            while ((line = reader.readLine()) != null && !isCancelled) {
                // Blank lines are neither parsed nor counted.
                if (line.length() == 0 || line.trim().isEmpty()) continue;

                try {
                    Articulo articulo = gson.fromJson(line, Articulo.class);
                    // Duplicate IDs collapse into one set entry, while totalRecordsProcessed still
                    // counts every line.
                    if (fullSyncIds != null && articulo != null) {
                        fullSyncIds.add(articulo.ArticuloID);
                    }

                    // 将记录添加到当前批处理
                    batchArticulos.add(articulo);
                    totalRecordsProcessed++;

                    // 达到批处理大小时保存到数据库
                    if (batchArticulos.size() >= adaptiveBatchSize) {
                        batchCount++;

                        // 定期重置数据库实例
                        long currentTime = System.currentTimeMillis();
                        // Fires before saving batch 20, 40, 60 and so on, or when 300000 ms have
                        // passed since the last reset. If the reset fails, lastResetTime is left
                        // unchanged, so the time condition stays true for the next batch.
                        if (batchCount % 20 == 0 || (currentTime - lastResetTime > 300000)) { // 每20批或5分钟
                            Log.d(TAG, "处理第 " + batchCount + " 批前重置数据库实例（" +
                                    (batchCount % 20 == 0 ? "按批次计划" : "按时间计划") + "）");
                            try {
                                OfflinePosDatabaseHelper.resetInstance(applicationContext);
                                articuloDao.refreshDatabaseConnection();
                                lastResetTime = currentTime;
                            } catch (Exception e) {
                                Log.e(TAG, "重置数据库实例失败: " + e.getMessage(), e);
                            }
                        }

                        // 测量保存时间
                        long batchSaveStartTime = System.currentTimeMillis();

                        // 直接保存到数据库，减少内存占用
                        saveBatchToDatabase(batchArticulos, batchCount, false);

                        long batchSaveTime = System.currentTimeMillis() - batchSaveStartTime;
                        totalBatchSaveTime += batchSaveTime;

                        // 更新进度（减少频繁更新）
                        if (totalRecordsProcessed - lastReportedCount >= 100 || batchCount % 5 == 0) {
                            updateProgressOnMainThread(totalRecordsProcessed, 0, "已处理 " + totalRecordsProcessed + " 条记录");
                            lastReportedCount = totalRecordsProcessed;
                        }

                        // 清空批处理，释放内存
                        batchArticulos.clear();

                        // 每处理一定数量的批次重新评估批处理大小
                        if (batchCount % 10 == 0) {
                            long currentTimeEval = System.currentTimeMillis();
                            double elapsedSeconds = (currentTimeEval - startTime) / 1000.0;
                            double recordsPerSecond = totalRecordsProcessed / elapsedSeconds;

                            Log.d(TAG, String.format("处理速度: %.2f 记录/秒", recordsPerSecond));

                            // 根据可用内存再次调整批处理大小
                            if (actManager != null && batchCount > 10) {
                                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                                actManager.getMemoryInfo(memInfo);
                                long availableMem = memInfo.availMem / 1048576L;

                                // 内存过低时减小批处理大小
                                if (availableMem < 200 && adaptiveBatchSize > 200) {
                                    adaptiveBatchSize = Math.max(200, adaptiveBatchSize - 100);
                                    Log.d(TAG, "可用内存较低 (" + availableMem + " MB)，减小批处理大小至: " + adaptiveBatchSize);
                                }

                                // 每20批次检查一次性能
                                if (batchCount % 20 == 0 && batchCount >= 40) {
                                    // Records per millisecond over the whole run so far, so it
                                    // blends every batch size used up to this point.
                                    double currentThroughput = (double) totalRecordsProcessed / (System.currentTimeMillis() - startTime);
                                    // A new best needs more than 10% gain: a best of 2.0
                                    // records/ms is replaced only above 2.2. On the first check
                                    // the best is 0, so any positive rate becomes the best.
                                    if (currentThroughput > bestThroughput * 1.1) {
                                        bestThroughput = currentThroughput;
                                        bestBatchSize = adaptiveBatchSize;
                                        Log.d(TAG, String.format("发现更优批处理大小: %d，性能提升至: %.2f 记录/ms",
                                                bestBatchSize, bestThroughput));
                                    }

                                    // 内存充足时轮换尝试不同的批处理大小
                                    if (availableMem > 500) {
                                        // 尝试不同批处理大小以找到最佳性能
                                        int[] sizeOptions = {200, 300, 400, 500, 600};
                                        int currentSizeIndex = -1;

                                        for (int i = 0; i < sizeOptions.length; i++) {
                                            if (adaptiveBatchSize == sizeOptions[i]) {
                                                currentSizeIndex = i;
                                                break;
                                            }
                                        }

                                        // 如果在测试范围内，尝试下一个大小
                                        if (currentSizeIndex != -1) {
                                            int nextSizeIndex = (currentSizeIndex + 1) % sizeOptions.length;
                                            adaptiveBatchSize = sizeOptions[nextSizeIndex];
                                            Log.d(TAG, String.format("尝试新的批处理大小: %d，以寻找最佳性能", adaptiveBatchSize));
                                        }
                                    } else if (bestBatchSize > 0 && adaptiveBatchSize != bestBatchSize) {
                                        // 内存不足，使用经过测试的最佳批处理大小
                                        adaptiveBatchSize = bestBatchSize;
                                        Log.d(TAG, String.format("内存受限，使用已知的最佳批处理大小: %d", adaptiveBatchSize));
                                    }
                                }

                                // Below 300 MB free, System.gc only asks the runtime to collect;
                                // it does not force it.
                                if (availableMem < 300) {
                                    // 内存不足，请求垃圾回收
                                    Log.d(TAG, "可用内存较低，请求垃圾回收");
                                    System.gc();

                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // The bad line is logged with its content and is not counted; its product's ID
                    // is also missing from fullSyncIds.
                    Log.e(TAG, "解析JSON失败: " + e.getMessage() + ", 行内容: " + line);
                    // 继续处理下一行
                }
            }

            // 保存最后一批数据
            if (!batchArticulos.isEmpty() && !isCancelled) {
                batchCount++;
                saveBatchToDatabase(batchArticulos, batchCount, false);
                batchArticulos.clear();
            }

            // 计算处理统计
            long endTime = System.currentTimeMillis();
            double durationSeconds = (endTime - startTime) / 1000.0;
            double recordsPerSecond = totalRecordsProcessed / durationSeconds;
            Log.d(TAG, String.format("数据处理完成，共 %d 条记录，用时 %.2f 秒，平均速度 %.2f 记录/秒",
                    totalRecordsProcessed, durationSeconds, recordsPerSecond));
            // Save time is averaged per batch, with the final partial batch counted in batchCount.
            Log.d(TAG, String.format("批处理统计：共 %d 批，平均每批保存用时 %.2f 毫秒，最佳批处理大小: %d",
                    batchCount,
                    (double)totalBatchSaveTime / batchCount,
                    bestBatchSize));

            // 验证数据是否已保存到数据库
            if (!isCancelled) {
                // 全量同步完成：删除服务器已不再发送的商品
                if (fullSyncIds != null) {
                    // IDs come only from lines that parsed, so a local product whose line failed
                    // to parse in this stream is deleted too.
                    articuloDao.deleteArticulosNotIn(fullSyncIds);
                }
                // 最终状态更新
                updateProgressOnMainThread(totalRecordsProcessed, totalRecordsProcessed, "数据处理完成，共同步 " + totalRecordsProcessed + " 条记录");

                // 验证数据保存成功
                verifyDataSaved(totalRecordsProcessed, callback);
            } else {
                updateProgressOnMainThread(totalRecordsProcessed, 0, "同步已取消");
                // Goes through the wrapper, which drops it while isCancelled is still set.
                callback.onError("同步已被用户取消");
            }

        } catch (IOException e) {
            // Catches read errors as well as the IOException thrown by saveBatchToDatabase after
            // its retries.
            Log.e(TAG, "处理响应流时发生IO异常: " + e.getMessage(), e);
            callback.onError("读取数据时发生错误: " + e.getMessage());
        } finally {
            // Closing the reader also closes the body's stream and so ends the response.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭读取器失败: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 保存一批数据到数据库
     *
     * @param articulos 要保存的商品列表
     * @param batchNumber 批次编号
     * @param isFullSync 为true时先刷新数据库连接
     */
    private void saveBatchToDatabase(List<Articulo> articulos, int batchNumber, boolean isFullSync) throws IOException {
        // A batch that fails all 3 attempts ends the stream with an IOException, so the sync
        // reports an error instead of a success.
        if (articulos.isEmpty()) {
            // An empty list returns without touching the database.
            return;
        }

        try {
            Log.d(TAG, "保存第 " + batchNumber + " 批数据到数据库，共 " + articulos.size() + " 条记录");

            // 按需刷新数据库连接
            if (isFullSync) {
                articuloDao.refreshDatabaseConnection();
            }

            boolean success = false;
            int retries = 0;
            int maxRetries = 3;

            int recordsSaved = 0;

            // 计时并记录性能
            long startWriteTime = System.currentTimeMillis();

            // 带重试机制的批量保存
            while (!success && retries < maxRetries) {
                try {
                    // 使用bulkInsertOrUpdateArticulos批量写入
                    List<Articulo> batchCopy = new ArrayList<>(articulos);
                    recordsSaved = articuloDao.bulkInsertOrUpdateArticulos(batchCopy);

                    // 计算写入性能
                    long durationMs = System.currentTimeMillis() - startWriteTime;
                    double recordsPerSecond = (double)articulos.size() / (durationMs / 1000.0);
                    Log.d(TAG, String.format("批次 %d 写入性能: %.2f 记录/秒 (用时 %.2f 秒)",
                            batchNumber, recordsPerSecond, durationMs / 1000.0));

                    success = true;
                } catch (Exception e) {
                    retries++;
                    Log.e(TAG, "保存批次 " + batchNumber + " 第 " + retries + " 次尝试失败: " + e.getMessage(), e);

                    if (retries < maxRetries) {
                        // 重试前刷新连接
                        articuloDao.refreshDatabaseConnection();
                        try {
                            Thread.sleep(500); // 短暂休眠
                        } catch (InterruptedException ie) {
                            // The interrupt status is restored and the loop goes on to the next
                            // attempt without pausing.
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        // 所有重试都失败，抛出异常
                        throw e;
                    }
                }
            }

            if (success) {
                // 验证保存结果
                if (recordsSaved != articulos.size()) {
                    // A count mismatch only logs a warning; the batch still counts as saved.
                    Log.w(TAG, "警告：批次 " + batchNumber + " 中只有 " + recordsSaved + "/" + articulos.size() + " 条记录被成功保存");
                } else {
                    Log.d(TAG, "批次 " + batchNumber + " 成功保存了所有 " + recordsSaved + " 条记录");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "保存批次 " + batchNumber + " 数据到数据库失败: " + e.getMessage(), e);
            // Wrapped with the batch number, with the original exception kept as the cause.
            throw new IOException("保存第 " + batchNumber + " 批数据到数据库失败: " + e.getMessage(), e);
        }
    }

    /**
     * 保存一批数据到数据库 (重载方法提供默认参数)
     *
     * @param articulos 要保存的商品列表
     * @param batchNumber 批次编号
     */
    private void saveBatchToDatabase(List<Articulo> articulos, int batchNumber) throws IOException {
        // Same as the three-argument form without the connection refresh.
        saveBatchToDatabase(articulos, batchNumber, false);
    }

    /**
     * 验证数据是否已经保存到数据库
     *
     * @param expectedCount 期望保存的记录数
     * @param callback 完成回调
     */
    private void verifyDataSaved(int expectedCount, DataCallback<Integer> callback) {
        try {
            // 验证数据库中是否存在记录
            articuloDao.refreshDatabaseConnection();
            boolean hasArticulos = articuloDao.hasArticulos();

            // Only checks that the table is not empty: success reports the number of parsed lines,
            // and the actual row count is only logged. A stream with no records therefore fails
            // against an empty table but succeeds with 0 against a filled one.
            if (hasArticulos) {
                int actualCount = getArticuloCount();
                Log.d(TAG, "验证成功：数据库中存在商品数据，共 " + actualCount + " 条记录");
                callback.onSuccess(expectedCount);
            } else {
                Log.e(TAG, "验证失败：数据库中没有商品数据，尽管处理了 " + expectedCount + " 条记录");
                callback.onError("同步过程完成，但数据未能保存到数据库");
            }
        } catch (Exception e) {
            Log.e(TAG, "验证数据保存时发生异常: " + e.getMessage(), e);
            callback.onError("验证数据时发生错误: " + e.getMessage());
        }
    }

    /**
     * 获取当前商品总数
     */
    private int getArticuloCount() {
        try {
            return articuloDao.getArticuloCount();
        } catch (Exception e) {
            Log.e(TAG, "获取商品记录数失败: " + e.getMessage(), e);
            // A failed count returns 0, which only affects the log line.
            return 0;
        }
    }

    /**
     * 在主线程更新进度
     */
    private void updateProgressOnMainThread(int currentItems, int totalItems, String message) {
        // Checked here and again inside the posted task, because a cancel can arrive between
        // posting and running.
        if (isCancelled) {
            return;
        }

        // 记录进度日志
        Log.d(TAG, "更新进度：已处理 " + currentItems + " 条，总数 " +
                (totalItems > 0 ? totalItems : "未知") + " - " + message);

        mainHandler.post(() -> {
            if (progressCallback != null && !isCancelled) {
                progressCallback.onProgressUpdate(currentItems, totalItems, message);
            }
        });
    }

    /**
     * 取消处理
     */
    public void cancelRequests() {
        // Only sets the flag: the HTTP request keeps running, while the parse loop, progress
        // updates and result delivery all check the flag.
        isCancelled = true;
        Log.d(TAG, "取消处理请求");
    }

    /**
     * 清理资源
     */
    public void onDestroy() {
        cancelRequests();
        // shutdown() lets a queued stream task finish. An answer that arrives after this is closed
        // unread (processResponseStreamAsync).
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
