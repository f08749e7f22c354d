/*
 * Turns hardware scanner broadcasts into a product lookup and hands the outcome to a subclass.
 * onCreate builds a ScanPrintManager for the detected device and initialises scanning and
 * printing. onResume registers two receivers on the manager's scan and scan-image actions, and
 * onPause unregisters them. Either receiver extracts the barcode and calls queryDataByScanCode,
 * which posts it to "/articulo/scan" and routes the parsed reply to onDataQuerySuccess or
 * onDataQueryError. The shared isQueryInProgress flag lets only one lookup run at a time across
 * both receivers.
 */
package com.galnotra.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.galnotra.common.R;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的带扫描和打印功能的Activity基类
 * 集成扫描枪广播接收、设备管理、打印管理等功能
 */
public abstract class BaseScanPrintActivity extends AppCompatActivity {
    /**
     * Public so subclasses can reach the scanner and printer. It is assigned in onCreate, and
     * onResume and both receivers need it to be non-null by then.
     */
    public ScanPrintManager scanPrintManager;
    private DeviceType deviceType;

    // 防止重复查询标志
    private boolean isQueryInProgress = false;

    // 用户扫描码广播接收器
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String code = scanPrintManager.getBarcodeFromIntent(intent);

                // 避免重复查询
                if (code != null && !TextUtils.isEmpty(code) && !isQueryInProgress) {
                    // The flag is raised before the request, so a broadcast that arrives before a
                    // callback runs is dropped, not queued. Scanning A and then B quickly queries
                    // only A.
                    isQueryInProgress = true;
                    queryDataByScanCode(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag here keeps a failure in extraction or request setup from
                // blocking every later scan, because no network callback will come to reset it.
                isQueryInProgress = false;
                ToastUtils.showToast("扫描处理异常" + e.getMessage()); // 输出错误信息
            }

        }
    };
    // 扫描图像广播接收器
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        // Handles the scan-image action the same way as the scan-code receiver. The shared flag
        // also blocks it while a lookup from either source is pending.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String code = scanPrintManager.getBarcodeFromIntent(intent);

                // 避免重复查询
                if (code != null && !TextUtils.isEmpty(code) && !isQueryInProgress) {
                    isQueryInProgress = true;
                    queryDataByScanCode(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isQueryInProgress = false;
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
        // Constructed before the try block so it exists even when initialisation fails, because
        // onResume calls its action getters unconditionally.
        scanPrintManager = new ScanPrintManager(this, deviceType);

        // 初始化扫描功能
        try {
            scanPrintManager.initScanManager();
            scanPrintManager.initPrintUtil();
        } catch (RuntimeException e) {
            // Only a RuntimeException is caught here. The activity stays open after the toast.
            e.printStackTrace();
            Toast.makeText(this, "当前设备不支持", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册扫描广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(scanPrintManager.getScanAction());
        // The overload taking the export flag exists only from API 33; older versions use the
        // plain registration. The scans come from the scanner service, another app, so exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, filter);
        }

        // The image action gets its own filter and receiver. Both registrations are undone in
        // onPause.
        IntentFilter imageFilter = new IntentFilter();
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

        // Each resume registers both receivers and each pause unregisters them. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so this pair must stay
        // in step with onResume.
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
        // Releases the shared OkGoHelper singleton. This call sits outside the try, so only a
        // failure in printer cleanup is swallowed.
        OkGoHelper.getInstance().destroy();

        try {
            K60PrinterUtils.getInstance().destroy(); // 清理打印机资源
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据扫描码查询数据
     * @param code 扫描到的条码
     */
    public void queryDataByScanCode(String code) {
        // The request body has a single field, so scanning 123 sends {"articuloid":"123"}.
        JSONObject jsonDatas=new JSONObject();
        try {
            jsonDatas.put("articuloid",code);
        } catch (JSONException e) {
            // A wrapped JSONException thrown here is caught by the calling receiver's catch block,
            // which clears the flag and shows a toast.
            throw new RuntimeException(e);
        }
        // 调用OkGoHelper进行HTTP请求
        OkGoHelper.getInstance().sendRequestWithJson("/articulo/scan", jsonDatas.toString(), new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // 查询结束，重置标志
                isQueryInProgress = false;
                // 使用Gson将JSON字符串解析为GetPriceSuccess对象
                Gson gson = new Gson();
                // The flag was already cleared above, so a parse failure here does not block later
                // scans.
                GetPriceSuccess clientResponse = gson.fromJson(response, GetPriceSuccess.class);
                // A subclass callback follows only when the body code is "200". Any other code
                // ends the lookup with the flag cleared and nothing else, and a "200" with null
                // data counts as not found.
                if (clientResponse.getCode().equals("200")) {
                    // 判断是否查询到商品
                    if (clientResponse.getData() != null) {
                        // 查询成功
                        onDataQuerySuccess( code, clientResponse.getData());
                    } else {
                        // 未查询到商品
                        MediaPlayer mp = MediaPlayer.create(BaseScanPrintActivity.this, R.raw.tip);
                        // Releasing the player on completion frees it without keeping a reference
                        // to it.
                        mp.setOnCompletionListener(MediaPlayer::release); // 播完即释放
                        mp.start(); // 播放提示音
                        ToastUtils.showToast("no existe");
                        onDataQueryError( code, "未查询到该商品");
                    }
                }
            }

            // A request failure also clears the flag, so the next scan can start a new lookup.
            @Override
            public void onError(String errorMessage) {
                // 查询结束，重置标志
                isQueryInProgress = false;

                // 查询失败，调用子类的错误处理
                onDataQueryError(code, errorMessage);

            }
        });
    }

    /**
     * 数据查询成功后的处理（由子类实现）
     * @param code 扫描码
     * @param resultData 查询结果数据
     */
    protected abstract void onDataQuerySuccess( String code, GetPriceSuccess.DataBean resultData);

    /**
     * 数据查询失败后的处理（由子类实现）
     * @param code 扫描码
     * @param errorMessage 错误信息
     */
    protected abstract void onDataQueryError( String code, String errorMessage);


}
