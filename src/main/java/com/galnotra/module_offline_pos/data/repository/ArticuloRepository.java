/*
 * Keeps a local article table in step with a remote article service for an offline point-of-sale
 * module. Both sync methods start a download through the API service, which stores what it
 * receives and reports a count. On success, the repository checks that the table is not empty,
 * records the device time in shared preferences and forwards the count. One isSyncing flag, shared
 * by both syncs, turns away a second sync while one runs; every completion path and
 * cancelAllRequests clear it. Read methods refresh the DAO connection first and turn any exception
 * into an empty result.
 */
package com.galnotra.module_offline_pos.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.callback.ProgressCallback;
import com.galnotra.module_offline_pos.data.local.database.ArticuloDao;
import com.galnotra.module_offline_pos.data.model.Articulo;
import com.galnotra.module_offline_pos.data.remote.ArticuloApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品数据仓库
 * 作为ArticuloDao和ArticuloApiService的协调者:
 * - 负责本地数据库和网络请求的协调
 * - 提供统一的数据访问接口
 */
public class ArticuloRepository {
    private static final String TAG = "ArticuloRepository";
    /**
     * Preference key read by getLastSyncTime and written by saveLastSyncTime, both in the same
     * preferences file.
     */
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    
    /**
     * The application context is kept rather than the caller's context, so the repository outlives
     * no Activity; the DAO and the API service get this same context.
     */
    private final Context applicationContext;
    private final ArticuloDao articuloDao;
    private final ArticuloApiService articuloApiService;
    
    // 同步进度回调
    private ProgressCallback progressCallback;
    // 同步状态标记，防止重复同步
    private boolean isSyncing = false;

    /**
     * 构造函数
     */
    public ArticuloRepository(Context context) {
        this.applicationContext = context.getApplicationContext();
        this.articuloDao = new ArticuloDao(applicationContext);
        this.articuloApiService = new ArticuloApiService(applicationContext);
    }

    /**
     * 全量同步商品数据
     * @param callback 同步结果回调
     */
    public void syncAllArticulos(final DataCallback<Integer> callback) {
        // 检查是否已有同步任务在进行中
        if (isSyncing) {
            Log.d(TAG, "已有同步任务在进行中，忽略此次请求");
            // A rejected request reaches the caller through onError, just like a real failure;
            // only the message tells the two apart.
            callback.onError("已有同步任务在进行中");
            return;
        }
        
        Log.d(TAG, "开始全量同步商品数据...");
        
        // 设置同步中标记
        isSyncing = true;
        
        // The local table is not emptied first: the articles are written over by ArticuloID, and
        // only a completed stream removes those the server no longer sends (ArticuloApiService), so
        // a request that fails, times out or is cancelled leaves the local articles in place.
        // 从API获取所有商品并保存到数据库
        articuloApiService.getAllArticulos(new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // 验证同步是否真的成功 - 再次检查数据库中是否有数据
                boolean hasData = hasLocalArticulos();
                Log.d(TAG, "同步完成后验证: 数据库中" + (hasData ? "有" : "没有") + "数据");
                
                // Only a positive count with an empty table counts as failure. For example, 120
                // reported rows with hasData false gives onError and saves no timestamp. A count
                // of 0 with an empty table still succeeds and updates the sync time.
                if (count > 0 && !hasData) {
                    Log.e(TAG, "同步异常: 报告成功同步了 " + count + " 条数据，但数据库中没有数据");
                    callback.onError("同步异常: 数据未成功保存到数据库");
                    isSyncing = false;
                    return;
                }
                
                // 保存最后同步时间
                saveLastSyncTime(System.currentTimeMillis());
                
                // isSyncing is still true while the caller's onSuccess runs, so a sync started
                // from inside that callback is rejected.
                callback.onSuccess(count);
                Log.d(TAG, "全量同步完成，插入/更新了 " + count + " 条数据。");
                
                // 清除同步中标记
                isSyncing = false;
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "全量同步失败: " + message);
                callback.onError(message);
                
                // 清除同步中标记
                isSyncing = false;
            }
        });
    }

    /**
     * 增量同步商品数据
     * @param sinceDate 上次同步时间
     * @param callback 同步结果回调
     */
    public void syncArticulosIncremental(String sinceDate, final DataCallback<Integer> callback) {
        // 检查是否已有同步任务在进行中
        if (isSyncing) {
            Log.d(TAG, "已有同步任务在进行中，忽略此次请求");
            callback.onError("已有同步任务在进行中");
            return;
        }
        
        Log.d(TAG, "开始增量同步商品数据，从日期: " + sinceDate);
        // 设置同步中标记
        isSyncing = true;
        
        // sinceDate is handed to the service unchanged. The long from getLastSyncTime has to be
        // turned into whatever string form the service expects.
        articuloApiService.getArticulosSince(sinceDate, new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // 验证同步是否真的成功
                if (count > 0) {
                    boolean hasData = hasLocalArticulos();
                    Log.d(TAG, "增量同步完成后验证: 数据库中" + (hasData ? "有" : "没有") + "数据");
                    
                    // 如果增量同步后数据库为空但有新数据，说明同步有问题
                    if (!hasData) {
                        Log.e(TAG, "同步异常: 报告成功同步了 " + count + " 条数据，但数据库中没有数据");
                        callback.onError("同步异常: 数据未成功保存到数据库");
                        isSyncing = false;
                        return;
                    }
                }
                
                // 保存最后同步时间
                saveLastSyncTime(System.currentTimeMillis());
                
                callback.onSuccess(count);
                Log.d(TAG, "增量同步完成，插入/更新了 " + count + " 条数据。");
                
                // 清除同步中标记
                isSyncing = false;
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "增量同步失败: " + message);
                callback.onError(message);
                
                // 清除同步中标记
                isSyncing = false;
            }
        });
    }

    /**
     * 检查本地数据库中是否存在商品数据
     * @return 如果存在数据返回true，否则返回false
     */
    public boolean hasLocalArticulos() {
        try {
            // 确保数据库连接是活跃的
            articuloDao.refreshDatabaseConnection();
            // Each read first refreshes the DAO connection, then runs the query inside the same
            // try block, so a failed refresh is handled like a failed query.
            return articuloDao.hasArticulos();
        } catch (Exception e) {
            Log.e(TAG, "检查本地商品数据时出错: " + e.getMessage(), e);
            // An error gives false, the same answer as an empty table, so callers cannot tell the
            // two apart.
            return false;
        }
    }

    /**
     * 清空所有本地商品数据
     * @return 删除的记录数
     */
    public int clearAllLocalArticulos() {
        try {
            // 确保数据库连接是活跃的
            articuloDao.refreshDatabaseConnection();
            return articuloDao.clearAllArticulos();
        } catch (Exception e) {
            Log.e(TAG, "清空本地商品数据时出错: " + e.getMessage(), e);
            // Returning 0 on failure looks the same as clearing a table that was already empty.
            return 0;
        }
    }

    /**
     * 根据ID或条码查询商品
     * @param idOrBarcode 商品ID或条码
     * @return 商品对象，如果未找到则为 null
     */
    public Articulo getArticuloByIdOrBarcode(String idOrBarcode) {
        try {
            // 确保数据库连接是活跃的
            articuloDao.refreshDatabaseConnection();
            return articuloDao.getArticuloByIdOrBarcode(idOrBarcode);
        } catch (Exception e) {
            Log.e(TAG, "查询商品时出错: " + e.getMessage(), e);
            // null stands both for 'no article matches the ID or barcode' and for a query error.
            return null;
        }
    }

    /**
     * 模糊查询商品列表
     * @param query 查询关键字
     * @return 匹配的商品列表
     */
    public List<Articulo> searchArticulos(String query) {
        try {
            // 确保数据库连接是活跃的
            articuloDao.refreshDatabaseConnection();
            return articuloDao.searchArticulos(query);
        } catch (Exception e) {
            Log.e(TAG, "模糊查询商品时出错: " + e.getMessage(), e);
            // On error a fresh empty list is returned, so callers never get null from this method.
            return new ArrayList<>();
        }
    }

    /**
     * 取消所有进行中的请求
     */
    public void cancelAllRequests() {
        // The download carries the service's tag; stopping the service too ends the reading of a
        // stream already under way. The flag is cleared at once, so a new sync can start before any
        // late callback from the cancelled one arrives.
        OkGo.getInstance().cancelTag("ArticuloApiService");
        articuloApiService.cancelRequests();
        isSyncing = false;
    }
    
    /**
     * 在应用销毁时清理资源
     */
    public void onDestroy() {
        // 取消所有请求
        cancelAllRequests();
        
        // 清理API服务资源
        if (articuloApiService != null) {
            // Requests are cancelled before the service releases its own resources, so no sync
            // callback is left waiting on a destroyed service.
            articuloApiService.onDestroy();
        }
    }
    
    /**
     * 获取最后同步时间
     * @return 上次同步的时间戳（毫秒）
     */
    public long getLastSyncTime() {
        SharedPreferences prefs = applicationContext.getSharedPreferences(
                "savedata-b3", Context.MODE_PRIVATE);
        // Returns 0 when no sync has ever completed, for example on a fresh install.
        return prefs.getLong(KEY_LAST_SYNC_TIME, 0);
    }
    
    /**
     * 保存同步时间戳
     */
    private void saveLastSyncTime(long time) {
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(
                "savedata-b3", Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_SYNC_TIME, time);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getLastSyncTime called straight afterwards already sees the new value.
        editor.apply();
    }

    /**
     * 设置进度回调
     * @param progressCallback 进度回调
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        // The callback is stored here and passed on to the service, which does the progress
        // reporting. This class never calls it itself.
        this.progressCallback = progressCallback;
        if (articuloApiService != null) {
            articuloApiService.setProgressCallback(progressCallback);
        }
    }
    
    /**
     * 获取进度回调
     */
    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }
    
    /**
     * 获取当前是否正在同步
     */
    public boolean isSyncing() {
        return isSyncing;
    }
    
    /**
     * 获取本地数据库中的商品总数
     * @return 商品总数
     */
    public int getArticuloCount() {
        try {
            // 确保数据库连接是活跃的
            articuloDao.refreshDatabaseConnection();
            // 0 is returned both for an empty table and when counting fails.
            return articuloDao.getArticuloCount();
        } catch (Exception e) {
            Log.e(TAG, "获取商品总数时出错: " + e.getMessage(), e);
            return 0;
        }
    }
}
