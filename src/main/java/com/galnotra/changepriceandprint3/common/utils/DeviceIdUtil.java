package com.galnotra.changepriceandprint3.common.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The id of this device: its Android id.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
