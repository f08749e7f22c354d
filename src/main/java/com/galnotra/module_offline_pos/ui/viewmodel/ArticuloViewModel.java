package com.galnotra.module_offline_pos.ui.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galnotra.module_offline_pos.SyncService;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.model.Articulo;
import com.galnotra.module_offline_pos.data.repository.ArticuloRepository;

/**
 * The local catalogue for the screens: look-ups answer at once, on the caller's thread. The sync itself runs in
 * SyncService; its status broadcasts come out here as isLoading (while it runs), syncStatusMessage (when it is
 * done) and errorMessage (when it failed or was cancelled).
 */
public class ArticuloViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<String> syncStatusMessage = new MutableLiveData<>();

    private final ArticuloRepository articuloRepository;

    private final BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(SyncService.EXTRA_SYNC_MESSAGE);
            if (intent.getBooleanExtra(SyncService.EXTRA_SYNC_ERROR, false)) {
                isLoading.setValue(false);
                errorMessage.setValue(message);
            } else if (intent.getBooleanExtra(SyncService.EXTRA_SYNC_COMPLETED, false)) {
                isLoading.setValue(false);
                syncStatusMessage.setValue(message);
            } else if (!Boolean.TRUE.equals(isLoading.getValue())) {
                isLoading.setValue(true);
            }
        }
    };

    public ArticuloViewModel(@NonNull Application application) {
        super(application);
        articuloRepository = new ArticuloRepository(application);
        IntentFilter filter = new IntentFilter(SyncService.ACTION_SYNC_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(syncStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(syncStatusReceiver, filter);
        }
    }

    /** Answers the article whose id or barcode is the code, or null when there is none. */
    public void loadArticuloByIdOrBarcode(String code, DataCallback<Articulo> callback) {
        callback.onSuccess(articuloRepository.getArticuloByIdOrBarcode(code));
    }

    public void getArticuloCount(DataCallback<Integer> callback) {
        callback.onSuccess(articuloRepository.getArticuloCount());
    }

    /** Empties the local catalogue; answers the number of articles removed. */
    public void clearLocalArticulos(DataCallback<Integer> callback) {
        callback.onSuccess(articuloRepository.clearAllLocalArticulos());
    }

    /**
     * Only the receiver goes: this repository starts no download (cancelling its requests would cancel
     * SyncService's, which carry the same tag).
     */
    @Override
    protected void onCleared() {
        getApplication().unregisterReceiver(syncStatusReceiver);
    }
}
