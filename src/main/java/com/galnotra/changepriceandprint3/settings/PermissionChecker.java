package com.galnotra.changepriceandprint3.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions the screens need.
 */
public class PermissionChecker {
    private static final int REQUEST_READ_PHONE_STATE = 1;

    /** True when the phone-state permission is granted; otherwise asks the user for it and returns false. */
    public static boolean requestReadPhoneState(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        return false;
    }
}
