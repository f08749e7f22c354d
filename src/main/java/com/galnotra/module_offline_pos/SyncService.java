/*
 * Runs a product catalogue sync as a foreground service, choosing a full or incremental pull from
 * ArticuloRepository based on the start intent and the repository's last sync time. The
 * repository's progress callbacks are throttled, then sent both to an ongoing notification and to
 * ACTION_SYNC_STATUS broadcasts. Success, error and cancel each post a final notification and a
 * broadcast, then schedule a delayed stop. A static flag marks a sync as running so that repeated
 * start requests are ignored. A partial wake lock keeps the CPU awake until that stop runs or the
 * service is destroyed.
 */
package com.galnotra.module_offline_pos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.callback.ProgressCallback;
import com.galnotra.module_offline_pos.data.repository.ArticuloRepository;
import com.galnotra.module_offline_pos.ui.activity.OfflineArticuloActivity;
import com.galnotra.module_offline_pos.utils.DateUtil;

public class SyncService extends Service {
    private static final String CHANNEL_ID = "sync_channel";
    public static final String EXTRA_SYNC_COMPLETED = "sync_completed";
    public static final String EXTRA_SYNC_ERROR = "sync_error";
    public static final String EXTRA_SYNC_PROGRESS = "sync_progress";
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    /**
     * Milliseconds between throttled updates. A progress callback is dropped if it arrives within
     * this window and also reports no more than 50 new records since the last shown update.
     */
    private static final long MIN_NOTIFICATION_UPDATE_INTERVAL = 500;
    private static final int NOTIFICATION_ID = 101;
    public static final int SYNC_TYPE_FULL = 0;
    public static final int SYNC_TYPE_INCREMENTAL = 1;
    private ArticuloRepository articuloRepository;
    private Handler handler;
    private int lastReportedProgress;
    private long lastNotificationUpdateTime;
    private PowerManager.WakeLock wakeLock;
    private static final String TAG = "SyncService";
    public static final String ACTION_SYNC_STATUS = "com.galnotra.module_offline_pos.SYNC_STATUS";
    public static final String ACTION_CANCEL_SYNC = "com.galnotra.module_offline_pos.CANCEL_SYNC";
    public static final String EXTRA_SYNC_MESSAGE = "sync_message";
    /**
     * Static, so it is shared across service instances and readable without binding. It is set
     * when a sync starts and cleared only by the delayed stop or by onDestroy.
     */
    private static boolean isSyncing = false;

    public SyncService() {
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread for services, so delayed stops run there.
        this.handler = new Handler();
        this.lastReportedProgress = 0;
        this.lastNotificationUpdateTime = 0L;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.articuloRepository = new ArticuloRepository(getApplicationContext());
        createNotificationChannel();
        // Created once per service instance but acquired only when a sync actually starts.
        this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncService::WakeLock");
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no sync request, so the service stops immediately.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Cancel requests come from the notification's action. They never start a sync, and if
        // nothing is running they return without stopping the service.
        if (ACTION_CANCEL_SYNC.equals(intent.getAction())) {
            if (isSyncing) {
                cancelSync();
            }
            return START_NOT_STICKY;
        }
        // A start request during a running sync is dropped, and the running sync keeps its type.
        if (isSyncing) {
            Log.d(TAG, "同步任务已在进行中，忽略新请求");
            return START_NOT_STICKY;
        }
        if (!this.wakeLock.isHeld()) {
            // The 10800000 ms timeout is three hours, so the system releases the lock even if the
            // delayed stop never runs.
            this.wakeLock.acquire(10800000L);
        }
        // A missing extra defaults to incremental, and any value other than 0 is treated as
        // incremental.
        int syncType = intent.getIntExtra(EXTRA_SYNC_TYPE, SYNC_TYPE_INCREMENTAL);
        String typeStr = syncType == SYNC_TYPE_FULL ? "全量" : "增量";
        startForeground(NOTIFICATION_ID, createNotification("正在开始" + typeStr + "同步商品数据...", 0));
        sendProgressBroadcast(0, "正在开始" + typeStr + "同步商品数据...");
        // Resetting the time to 0 makes the first progress callback always pass the throttle,
        // because the current time minus 0 far exceeds 500.
        this.lastReportedProgress = 0;
        this.lastNotificationUpdateTime = 0L;
        // Incremental sync falls back to a full sync when nothing has been synced yet
        if (syncType == SYNC_TYPE_FULL) {
            syncAllArticulos();
        } else if (this.articuloRepository.getLastSyncTime() == 0) {
            syncAllArticulos();
        } else {
            syncIncrementalArticulos();
        }
        return START_NOT_STICKY;
    }

    private void syncAllArticulos() {
        // Set before any repository call, so a cancel arriving during the sync is routed to
        // cancelSync instead of being ignored.
        isSyncing = true;
        this.articuloRepository.setProgressCallback(new ProgressCallback() {
            @Override // com.galnotra.module_offline_pos.data.callback.ProgressCallback
            public void onProgressUpdate(int processedCount, int totalCount, String message) {
                String progressMessage = String.format("已处理 %d 条记录", processedCount);
                // The message must be non-null. An empty message falls back to the count text; for
                // example, 120 processed records with "" gives "已处理 120 条记录".
                if (!message.isEmpty()) {
                    progressMessage = message;
                }
                Log.d(SyncService.TAG, "进度更新：" + progressMessage);
                long currentTime = System.currentTimeMillis();
                // Example: the last update was shown at 100 records at time T. A report of 151 at
                // T+100 passes because 151 > 150. A report of 140 at T+300 is skipped. A report of
                // 140 at T+600 passes on time alone. Progress -1 gives an indeterminate bar.
                if (processedCount > SyncService.this.lastReportedProgress + 50 || currentTime - SyncService.this.lastNotificationUpdateTime > MIN_NOTIFICATION_UPDATE_INTERVAL) {
                    SyncService.this.updateNotification(progressMessage, -1);
                    SyncService.this.sendProgressBroadcast(-1, progressMessage);
                    SyncService.this.lastReportedProgress = processedCount;
                    SyncService.this.lastNotificationUpdateTime = currentTime;
                }
            }
        });
        this.articuloRepository.syncAllArticulos(new DataCallback<Integer>() {
            @Override // com.galnotra.module_offline_pos.data.callback.DataCallback
            public void onSuccess(Integer result) {
                String message = "全量同步完成，共更新 " + result + " 条数据";
                // Only the final success sets a determinate 100%; all progress updates during the
                // sync are indeterminate.
                SyncService.this.updateNotification(message, 100);
                SyncService.this.sendCompleteBroadcast(result, message);
                SyncService.this.stopSelfAfterDelay();
            }

            @Override // com.galnotra.module_offline_pos.data.callback.DataCallback
            public void onError(String errorMsg) {
                String message = "全量同步失败: " + errorMsg;
                // The flag stays set until the delayed stop runs, so start requests in the
                // following two seconds are still ignored.
                SyncService.this.updateNotification(message, 0);
                SyncService.this.sendErrorBroadcast(message);
                SyncService.this.stopSelfAfterDelay();
            }
        });
    }

    /**
     * Progress is handled the same way as in the full sync. Only the repository call, its time
     * argument and the message wording differ.
     */
    private void syncIncrementalArticulos() {
        isSyncing = true;
        this.articuloRepository.setProgressCallback(new ProgressCallback() {
            @Override // com.galnotra.module_offline_pos.data.callback.ProgressCallback
            public void onProgressUpdate(int processedCount, int totalCount, String message) {
                String progressMessage = String.format("已处理 %d 条记录", processedCount);
                if (!message.isEmpty()) {
                    progressMessage = message;
                }
                Log.d(SyncService.TAG, "进度更新：" + progressMessage);
                long currentTime = System.currentTimeMillis();
                if (processedCount > SyncService.this.lastReportedProgress + 50 || currentTime - SyncService.this.lastNotificationUpdateTime > MIN_NOTIFICATION_UPDATE_INTERVAL) {
                    SyncService.this.updateNotification(progressMessage, -1);
                    SyncService.this.sendProgressBroadcast(-1, progressMessage);
                    SyncService.this.lastReportedProgress = processedCount;
                    SyncService.this.lastNotificationUpdateTime = currentTime;
                }
            }
        });
        // The stored last sync time, known to be non-zero here, is formatted as an RFC 3339 string
        // and passed to the repository.
        String lastUpdatedTime = DateUtil.formatToRfc3339(this.articuloRepository.getLastSyncTime());
        this.articuloRepository.syncArticulosIncremental(lastUpdatedTime, new DataCallback<Integer>() {
            @Override // com.galnotra.module_offline_pos.data.callback.DataCallback
            public void onSuccess(Integer result) {
                String message = "增量同步完成，共更新 " + result + " 条数据";
                SyncService.this.updateNotification(message, 100);
                SyncService.this.sendCompleteBroadcast(result, message);
                SyncService.this.stopSelfAfterDelay();
            }

            @Override // com.galnotra.module_offline_pos.data.callback.DataCallback
            public void onError(String errorMsg) {
                String message = "增量同步失败: " + errorMsg;
                SyncService.this.updateNotification(message, 0);
                SyncService.this.sendErrorBroadcast(message);
                SyncService.this.stopSelfAfterDelay();
            }
        });
    }

    private void cancelSync() {
        if (!isSyncing) {
            return;
        }
        Log.d(TAG, "取消同步任务");
        this.articuloRepository.cancelAllRequests();
        updateNotification("同步已取消", 0);
        // A cancel is reported through the error broadcast, so receivers see it as a failure
        // carrying this message.
        sendErrorBroadcast("同步已取消");
        stopSelfAfterDelay();
    }

    private void stopSelfAfterDelay() {
        // The two-second delay keeps the final notification visible before stopForeground(true)
        // removes it. The flag is cleared last, so new requests during the delay are ignored.
        this.handler.postDelayed(() -> {
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                try {
                    this.wakeLock.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放WakeLock失败", e);
                }
            }
            stopForeground(true);
            stopSelf();
            isSyncing = false;
        }, 2000L);
    }

    private Notification createNotification(String text, int progress) {
        Intent notificationIntent = new Intent(this, OfflineArticuloActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 0 and 1 keep the open and cancel PendingIntents distinct. FLAG_IMMUTABLE
        // satisfies the explicit mutability rule on newer Android releases.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent cancelIntent = new Intent(this, SyncService.class);
        cancelIntent.setAction(ACTION_CANCEL_SYNC);
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing stops the user from swiping the notification away, and onlyAlertOnce keeps
        // frequent rebuilds from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle("商品同步").setContentText(text).setSmallIcon(R.drawable.ic_sync).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setShowWhen(true).setAutoCancel(false);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle("商品同步"));
        // The cancel action is attached on every build, including the final success and error
        // notifications.
        builder.addAction(0, "取消同步", cancelPendingIntent);
        // A negative progress shows an indeterminate bar
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        } else {
            // A maximum of 0 with indeterminate set to true shows a moving bar with no percentage.
            builder.setProgress(0, 0, true);
        }
        builder.setChannelId(CHANNEL_ID);
        return builder.build();
    }

    /**
     * Posting under the same ID replaces the foreground notification. Exceptions are caught so
     * that a notification failure cannot break a progress or result callback.
     */
    private void updateNotification(String text, int progress) {
        try {
            Notification notification = createNotification(text, progress);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
                // For indeterminate updates this logs "-1%".
                Log.d(TAG, "更新通知: " + text + ", 进度: " + progress + "%");
            }
        } catch (Exception e) {
            Log.e(TAG, "更新通知失败", e);
        }
    }

    private void createNotificationChannel() {
        // High importance with a null sound lets the notification appear prominently without
        // playing any sound.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "商品同步", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("后台执行商品同步任务");
        channel.setShowBadge(true);
        channel.enableLights(true);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setBypassDnd(false);
        channel.setSound(null, null);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void sendProgressBroadcast(int progress, String message) {
        // The intent names no package or component, so any receiver registered for the action gets
        // it.
        Intent intent = new Intent(ACTION_SYNC_STATUS);
        intent.putExtra(EXTRA_SYNC_PROGRESS, progress);
        intent.putExtra(EXTRA_SYNC_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * The count reaches receivers only inside the message text, because syncCount is not added as
     * an extra.
     */
    private void sendCompleteBroadcast(int syncCount, String message) {
        Intent intent = new Intent(ACTION_SYNC_STATUS);
        intent.putExtra(EXTRA_SYNC_COMPLETED, true);
        intent.putExtra(EXTRA_SYNC_PROGRESS, 100);
        intent.putExtra(EXTRA_SYNC_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * The error intent carries no progress extra, so receivers reading it get their own default.
     */
    private void sendErrorBroadcast(String errorMessage) {
        Intent intent = new Intent(ACTION_SYNC_STATUS);
        intent.putExtra(EXTRA_SYNC_ERROR, true);
        intent.putExtra(EXTRA_SYNC_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Lets callers check for a running sync without binding, since onBind offers no binder.
     */
    public static boolean isSyncInProgress() {
        return isSyncing;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; all control goes through start intents.
        return null;
    }

    @Override // android.app.Service
    public void onDestroy() {
        if (this.articuloRepository != null) {
            this.articuloRepository.onDestroy();
        }
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            try {
                this.wakeLock.release();
            } catch (Exception e) {
                Log.e(TAG, "释放WakeLock失败", e);
            }
        }
        // Removing pending callbacks keeps a queued delayed stop from running after destruction.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        // Cleared here as well, because destruction can happen before the delayed stop has run.
        isSyncing = false;
        super.onDestroy();
    }
}
