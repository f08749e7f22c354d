/*
 * Works like BaseScanPrintActivity but is built on SimpleHwScanActivity. Scanner broadcasts from
 * the scan and scan-image actions feed queryDataByScanCode, guarded by one shared
 * isQueryInProgress flag. The query posts the barcode to "/articulo/scan" through OkGoHelper. The
 * reply goes to onDataQuerySuccess, or onDataQueryError with a tone when the product is not found.
 * Here a body code of "404" is also treated as not found, no toast is shown for not found, and
 * onDestroy releases only the printer.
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

import com.google.gson.Gson;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.galnotra.common.R;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的带扫描和打印功能的Activity基类
 * 集成扫描枪广播接收、设备管理、打印管理等功能
 */
public abstract class BaseScanPrintWithHWScanActivity extends SimpleHwScanActivity {
    /**
     * Public so subclasses can reach the scanner and printer. It is assigned in onCreate before
     * any receiver is registered.
     */
    public ScanPrintManager scanPrintManager;
    private DeviceType deviceType;

    // 防止重复查询标志
    private boolean isQueryInProgress = false;

    /**
     * Created once per activity with the tag "OkGoLog" and added to a fresh OkHttpClient builder
     * on every query.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGoLog");
    // 用户扫描码广播接收器
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String code = scanPrintManager.getBarcodeFromIntent(intent);

                // 避免重复查询
                if (code != null && !TextUtils.isEmpty(code) && !isQueryInProgress) {
                    // The flag is raised before the request, so broadcasts arriving from either
                    // receiver before a callback runs are dropped. Scanning A and then B quickly
                    // queries only A.
                    isQueryInProgress = true;
                    queryDataByScanCode(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag here keeps an exception before the request is sent from
                // blocking later scans, because no callback would reset it.
                isQueryInProgress = false;
                ToastUtils.showToast("扫描处理异常" + e.getMessage()); // 输出错误信息
            }

        }
    };
    // 扫描图像广播接收器
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        // Handles the scan-image action the same way as the scan-code receiver and shares its
        // in-progress flag.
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
        // Constructed outside the try so onResume can still read its scan actions when
        // initialisation throws.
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
        // The overload taking the export flag exists only from API 33; older versions use the
        // plain registration. The scans come from the scanner service, another app, so exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, filter);
        }

        // A second filter and receiver for the image action, undone together with the first in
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

        // Unregistration mirrors the registration in onResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the two methods must change together.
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

        // Only the printer is released here. The OkGoHelper singleton is left as is, whereas
        // BaseScanPrintActivity destroys it.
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
        // 构建的客户端未被使用，请求由OkGoHelper发出
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间设置
        builder.connectTimeout(10, TimeUnit.SECONDS);      //全局的连接超时时间
        builder.readTimeout(10, TimeUnit.SECONDS);        //全局的读取超时时间
        builder.writeTimeout(10, TimeUnit.SECONDS);       //全局的写入超时时间
        builder.addInterceptor(loggingInterceptor);
        JSONObject jsonDatas=new JSONObject();
        try {
            // Scanning 123 sends the body {"articuloid":"123"}.
            jsonDatas.put("articuloid",code);
        } catch (JSONException e) {
            // When called from a receiver, this RuntimeException lands in the receiver's catch
            // block, which clears the flag.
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
                // The flag is already cleared, so a parse failure here does not block later scans.
                GetPriceSuccess clientResponse = gson.fromJson(response, GetPriceSuccess.class);
                // Two body codes lead to a subclass callback. "200" with data means success, while
                // "200" without data and "404" are both reported as not found with a tone. Any
                // other code only clears the flag.
                if (clientResponse.getCode().equals("200")) {
                    // 判断是否查询到商品
                    if (clientResponse.getData() != null) {
                        // 查询成功
                        onDataQuerySuccess( code, clientResponse.getData());
                    } else {
                        // 未查询到商品
                        MediaPlayer mp = MediaPlayer.create(BaseScanPrintWithHWScanActivity.this, R.raw.tip);
                        mp.setOnCompletionListener(MediaPlayer::release); // 播完即释放
                        mp.start(); // 播放提示音
                        onDataQueryError( code, "未查询到该商品");
                    }
                }else if(clientResponse.getCode().equals("404")) {
                    // 未查询到商品
                    MediaPlayer mp = MediaPlayer.create(BaseScanPrintWithHWScanActivity.this, R.raw.tip);
                    // Repeats the not-found handling of the null-data case: the tone plays, the
                    // player is released on completion, and no toast is shown.
                    mp.setOnCompletionListener(MediaPlayer::release); // 播完即释放
                    mp.start(); // 播放提示音
                    onDataQueryError( code, "未查询到该商品");
                }
            }

            // A request failure also clears the flag and passes the message through unchanged to
            // the subclass.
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
