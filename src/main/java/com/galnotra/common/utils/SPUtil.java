package com.galnotra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.common.Constants;

/**
 * Settings of the till and receipt printing in "savedata-b3".
 */
public class SPUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The employee logged in on this device, shown on the till screens and receipts. */
    public static String getEmployeeName(Context context) {
        return sp(context).getString("employeeName", "");
    }

    /** true = continuous paper, false = label paper with black marks (the same "remin" as the label screens). */
    public static boolean getRemin(Context context) {
        return sp(context).getBoolean("remin", true);
    }

    /** Paper the S60 printer rolls back after a mark, on label paper. */
    public static int getUnwindPaperLen(Context context) {
        return sp(context).getInt("unwindPaperLen", 0);
    }
}
