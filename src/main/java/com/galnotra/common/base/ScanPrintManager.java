package com.galnotra.common.base;

import android.content.Context;
import android.content.Intent;

import com.example.lc_print_sdk.PrintUtil;
import com.galnotra.common.Constants;
import com.rsk.scandemon6603.Scanner;

/**
 * The scanner and printer of the handheld. K60: the RSK scanner service (scan mode from the setting "scantype", as
 * the price screens set it) and the built-in printer ({@link K60PrinterUtils}); S60: the lc_print_sdk printer. The
 * scanner sends each code as the broadcast "com.scanner.result" (from an image scan
 * "android.bld.scan.action.SEND_IMAGE") with the code in the extra "data". Other devices: the init calls throw.
 */
public class ScanPrintManager {
    private final Context context;
    private final DeviceType deviceType;
    private PrintUtil s60PrintUtil;

    public ScanPrintManager(Context context, DeviceType deviceType) {
        this.context = context;
        this.deviceType = deviceType;
    }

    public void initScanManager() {
        if (deviceType == DeviceType.K60) {
            String scanType = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getString("scantype", "0");
            Scanner.getInstance().connect(context, () -> Scanner.getInstance().setScanMode(Integer.parseInt(scanType)));
        } else if (deviceType != DeviceType.S60) {
            throw new RuntimeException("当前设备不支持");
        }
    }

    public void initPrintUtil() {
        if (deviceType == DeviceType.K60) {
            // init waits 600 ms after power-on: off the main thread, as the price screens do
            new Thread(() -> K60PrinterUtils.getInstance().init()).start();
        } else if (deviceType == DeviceType.S60) {
            s60PrintUtil = PrintUtil.getInstance(context);
        } else {
            throw new RuntimeException("当前设备不支持");
        }
    }

    public String getScanAction() {
        return "com.scanner.result";
    }

    public String getScanImageAction() {
        return "android.bld.scan.action.SEND_IMAGE";
    }

    /** The scanned code, trimmed; null when the broadcast has none. */
    public String getBarcodeFromIntent(Intent intent) {
        String code = intent.getStringExtra("data");
        return code == null ? null : code.trim();
    }

    public PrintUtil getS60PrintUtil() {
        return s60PrintUtil;
    }
}
