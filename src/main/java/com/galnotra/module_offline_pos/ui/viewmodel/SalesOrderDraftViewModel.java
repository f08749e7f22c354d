package com.galnotra.module_offline_pos.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.local.database.SalesOrderDraftDao;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;

/**
 * The cart kept across restarts: one draft, saved when the till screen goes away and restored when it opens.
 */
public class SalesOrderDraftViewModel extends AndroidViewModel {
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private final SalesOrderDraftDao salesOrderDraftDao;

    public SalesOrderDraftViewModel(@NonNull Application application) {
        super(application);
        salesOrderDraftDao = new SalesOrderDraftDao(application);
    }

    /** The saved draft, or null when there is none. */
    public SubmitSalesOrderRequest loadCurrentSalesOrderDraftSync() {
        return salesOrderDraftDao.getSalesOrderDraft();
    }

    public void saveCurrentSalesOrderDraftSync(SubmitSalesOrderRequest request) {
        if (salesOrderDraftDao.saveSalesOrderDraft(request) == -1) {
            errorMessage.setValue("保存草稿失败");
        }
    }

    /** Deletes the draft; the callback, when given, gets the number of drafts deleted. */
    public void clearSalesOrderDraft(DataCallback<Integer> callback) {
        int deleted = salesOrderDraftDao.deleteSalesOrderDraft();
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }
}
