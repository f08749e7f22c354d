package com.galnotra.module_bluetooth_print.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.common.Constants;

/**
 * Settings of the Bluetooth label printer ("bluetooth_print_enabled", "paperwidth", "deviceAddress"), kept in the
 * app settings file with the others.
 */
public class PrefUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
