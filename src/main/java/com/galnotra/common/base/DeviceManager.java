package com.galnotra.common.base;

import android.os.Build;

/**
 * Tells which handheld the app runs on, from the device model name.
 */
public class DeviceManager {

    public static DeviceType getDeviceType() {
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        if (model.contains("S60")) {
            return DeviceType.S60;
        }
        return model.contains("K60") ? DeviceType.K60 : DeviceType.OTHER;
    }
}
