/*
 * Keeps at most one loading dialog in a static field; every show first dismisses the previous one,
 * and dismissLoading clears the field so later message updates do nothing.
 */
package com.galnotra.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galnotra.common.R;

/**
 * One loading dialog at a time (a spinner and a message), shown while a request runs.
 */
public class LoadingUtils {
    private static Dialog dialog;

    public static void showLoading(Activity activity) {
        // Uses a fixed message, and the user cannot cancel the dialog.
        showLoading(activity, "加载中...", false);
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        dismissLoading();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(cancelable);
        // Runs after setContentView and while dialog is set, so the message view exists before the
        // dialog appears.
        updateLoadingMessage(message);
        dialog.show();
    }

    public static void updateLoadingMessage(String message) {
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        }
    }

    public static void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
