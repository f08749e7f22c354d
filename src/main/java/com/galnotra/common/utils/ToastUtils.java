package com.galnotra.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galnotra.common.SettingsManager;

public class ToastUtils {

    /** A short toast from any thread (network callbacks included): shown on the main thread. */
    public static void showToast(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SettingsManager.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(message));
        }
    }
}
