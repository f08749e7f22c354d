/*
 * Delivers raw scanner codes to a subclass without any network lookup, on top of
 * SimpleHwScanActivity. Setup is the same as in the other bases: onCreate prepares a
 * ScanPrintManager, onResume registers receivers for the scan and scan-image actions, and onPause
 * removes them. There is no in-progress flag, so every non-empty code from either broadcast goes
 * to onCodeBroadcastReceived, repeats included. onKeyUp captures the Enter key and forwards it to
 * onEnterKeyPressed.
 */
package com.galnotra.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galnotra.common.R;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;

/**
 * 通用的带扫描和打印功能的Activity基类
 * 集成扫描枪广播接收、设备管理、打印管理等功能
 */
public abstract class BaseScanPrintWithoutQueryActivity extends SimpleHwScanActivity {
    /**
     * Public so subclasses can print and scan. It is assigned in onCreate before onResume reads
     * its actions.
     */
    public ScanPrintManager scanPrintManager;
    private DeviceType deviceType;



    // 用户扫描码广播接收器
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String code = scanPrintManager.getBarcodeFromIntent(intent);

                // Without a guard flag, scanning the same code twice calls onCodeBroadcastReceived
                // twice, and empty or null codes are skipped.
                if (code != null && !TextUtils.isEmpty(code)) {
                    // 获取扫描结果，但不发起数据查询
                    onCodeBroadcastReceived(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are only reported with a toast. No flag needs resetting, so later scans
                // are unaffected.
                ToastUtils.showToast("扫描处理异常" + e.getMessage()); // 输出错误信息
            }

        }
    };
    // 扫描图像广播接收器
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String code = scanPrintManager.getBarcodeFromIntent(intent);

                // Same filter as the scan-code receiver, applied to codes taken from image
                // broadcasts.
                if (code != null && !TextUtils.isEmpty(code)) {
                    // 获取扫描结果，但不发起数据查询
                    onCodeBroadcastReceived(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("扫描处理异常" + e.getMessage()); // 输出错误信息
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        // 初始化设备和扫描打印管理
        deviceType = DeviceManager.getDeviceType();
        // Built outside the try so it exists even when scanner or printer setup throws.
        scanPrintManager = new ScanPrintManager(this, deviceType);

        // 初始化扫描功能
        try {
            scanPrintManager.initScanManager();
            scanPrintManager.initPrintUtil();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Only a RuntimeException is caught. The activity stays open after the toast.
            Toast.makeText(this, "当前设备不支持", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册扫描广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(scanPrintManager.getScanAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The overload taking the export flag exists only from API 33; older versions use
            // the plain registration. The scans come from the scanner service, another app.
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, filter);
        }

        IntentFilter imageFilter = new IntentFilter();
        // The image action has its own filter and receiver, and both are removed in onPause.
        imageFilter.addAction(scanPrintManager.getScanImageAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, imageFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, imageFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering in onPause balances the registration in onResume. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (mScanReceiver != null) {
            unregisterReceiver(mScanReceiver);
        }
        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the OkGoHelper singleton even though this class sends no requests itself.
        OkGoHelper.getInstance().destroy();

        try {
            K60PrinterUtils.getInstance().destroy(); // 清理打印机资源
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描码接收后的处理（由子类实现）
     * 此方法不会发起数据查询，仅获取扫描结果
     * @param code 扫描码
     */
    protected abstract void onCodeBroadcastReceived(String code);

    /**
     * 处理回车键事件（由子类实现）
     */
    protected abstract void onEnterKeyPressed();
    /**
     * Enter is handled on key release and passed to the subclass. Returning true skips the
     * superclass onKeyUp for Enter, while every other key falls through to it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // 处理回车键事件
                onEnterKeyPressed();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

}
