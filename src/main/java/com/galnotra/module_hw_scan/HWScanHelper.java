package com.galnotra.module_hw_scan;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.huawei.hms.hmsscankit.ScanKitActivity;

/**
 * Opens the camera scan screen of Huawei Scan Kit; its result (a HmsScan under "SCAN_RESULT") goes to the screen's
 * launcher.
 */
public class HWScanHelper {
    private final Activity activity;
    private final ActivityResultLauncher<Intent> launcher;

    public HWScanHelper(Activity activity, ActivityResultLauncher<Intent> launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    public void startScan() {
        launcher.launch(new Intent(activity, ScanKitActivity.class));
    }
}
