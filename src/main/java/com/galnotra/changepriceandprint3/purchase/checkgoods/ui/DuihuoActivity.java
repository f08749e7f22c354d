/*
 * Shows a list of orders fetched over HTTP from a host and port kept in the "savedata-b3"
 * preferences, filtered by a status spinner and optionally by a scanned or typed code, and opens a
 * detail screen for a tapped order. Scans arrive through a broadcast receiver that is registered
 * in onResume and unregistered in onPause; the receiver, the query button and the spinner all call
 * getData. getData builds the query string and, on a "200" reply, replaces the shared order list
 * and the ListView adapter. Errors play a sound chosen by the HTTP status. Printer setup runs on a
 * background thread at creation and is released in onDestroy.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuoSuccess;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.math.RoundingMode;
import java.util.List;

public class DuihuoActivity extends SimpleHwScanActivity {
    private static final String SCAN_ACTION = "com.scanner.result";
    private ListView listDd;
    private String deviceId;
    public static final String TAG = "DuihuoActivity";
    private String barcodeStr;
    private Scanner scanManager;
    private ImageButton tvQuery;
    private EditText etKey;
    private int scantype;

    /**
     * 打印参数
     **/
    private BarcodeFormat barcodeFormat;

    private ImageView ivSetting;

    private int mBarcode1DType;

    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    private Spinner spZt;
    private boolean remin;

    /**
     * Spinner index used as the status filter: 0 adds no filter, 1 sends Bloqueado=0 and 2 sends
     * Bloqueado=1. It starts at 1 to match the setSelection(1) call in initView.
     */
    private int ztPosition = 1;
    /**
     * Default host and port, used only while the preferences hold empty strings. They are
     * overwritten in both onCreate and onResume.
     */
    private String ip = "203.0.113.1";
    private String port = "8069";
    private boolean bold = false;

    private String shopName;
    /**
     * Takes the "data" extra of a scanner broadcast, trims it and runs a query only when the
     * result is non-empty. It is live only between onResume and onPause.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //只做接收扫描结果的功能
            barcodeStr = intent.getStringExtra("data").trim();
            if (!TextUtils.isEmpty(barcodeStr)) {
                getData(barcodeStr);
            }
        }
    };

    private String unit = "€";

    /**
     * Only logs the "data" extra of the image broadcast; no query or UI change follows from it.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //只做接收扫描结果的功能
            barcodeStr = intent.getStringExtra("data");
            Log.i("查看信息2==", barcodeStr);
            TextUtils.isEmpty(barcodeStr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuo);
        // Host and port are loaded before initView and the first getData call, so the first
        // requests already go to the saved server.
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        remin = sharedPreferences.getBoolean("remin", true);
        if (!TextUtils.isEmpty(sharedPreferences.getString("Ip", ""))) {
            ip = sharedPreferences.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(sharedPreferences.getString("port", ""))) {
            port = sharedPreferences.getString("port", "");
        }
        initView();
        try {
            scanManager = Scanner.getInstance();

            // The scan mode is applied once the scanner service reports a connection. onResume
            // applies it again after any change made in the settings.
            Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {
                    setFocusAndMode();
                }
            });

            initK60PrintUtil();
            // Below Android P the device id is read directly. From P on it is read only if
            // requestReadPhoneState returns true; otherwise deviceId stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                deviceId = DeviceIdUtil.getDeviceId(this);
            } else {

                if (PermissionChecker.requestReadPhoneState(this)) {
                    deviceId = DeviceIdUtil.getDeviceId(this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 打印参数初始化
         **/
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();

        tvQuery.setOnClickListener(v -> getData(etKey.getText().toString()));


        // The initial load uses an empty code, so with ztPosition 1 the URL ends in
        // "?Bloqueado=0".
        getData("");

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DuihuoActivity.this, SettingDuihuoActivity.class);
                startActivity(intent);
            }
        });

    }

    private List<GetDuihuoSuccess.DataBean> listedOrders = null;

    /**
     * Shows a blocking loading dialog, echoes the code into etKey and sends an asynchronous GET.
     * Both onSuccess and onError dismiss the dialog, so every request ends with the dialog closed.
     */
    private void getData(String barcode) {
        LoadingUtils.showLoading(this, "加载中...", false);
        etKey.setText(barcode);


        StringBuffer urlSuffix = new StringBuffer();

        // Example: ztPosition 2 with code "A B" gives "?Bloqueado=1&code=A%20B". ztPosition 0 with
        // "123" gives "?code=123", and ztPosition 0 with an empty code gives no query string at
        // all.
        if (ztPosition == 1) {
            urlSuffix.append("?Bloqueado=0");
        } else if (ztPosition == 2) {
            urlSuffix.append("?Bloqueado=1");
        }

        if (!com.blankj.utilcode.util.StringUtils.isEmpty(barcode)) {
            // without a status filter the code is the first query parameter
            urlSuffix.append(urlSuffix.length() == 0 ? "?" : "&").append("code=").append(Uri.encode(barcode));
        }
        GetRequest<String> getReq = OkGo.get("http://" + ip + ":" + port + "/Scem/dy_dz_order" + urlSuffix.toString());
        // Tags the request with this activity so OkGo can group it by tag.
        getReq.tag(this);
        getReq.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                Gson gson = new Gson();
                try {
                    GetDuihuoSuccess getDuihuoSuccess = gson.fromJson(response.body(), GetDuihuoSuccess.class);
                    // Code "200" replaces the list, with no rows when data is null. Any other code
                    // leaves data and the adapter as they were. Parse errors are caught so the
                    // loading dialog is still dismissed.
                    if (getDuihuoSuccess.getCode().equals("200")) {
                        if (getDuihuoSuccess.getData() != null) {
                            data = getDuihuoSuccess.getData();
                            // data and listedOrders point to the same list that the adapter shows,
                            // and the item-click handler indexes listedOrders.
                            listedOrders = data;
                            dataAdapter = new DuihuoAdapter(DuihuoActivity.this, data);
                            listDd.setAdapter(dataAdapter);
                        } else {
                            // A "200" reply with null data clears both list references and removes
                            // the adapter, so the ListView shows no rows.
                            etKey.setText(barcode);
                            data = null;
                            listedOrders = data;
                            listDd.setAdapter(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In scan mode 2 the field is cleared after each reply, so the next scanner input
                // starts from an empty field.
                if (scantype == 2) {
                    etKey.setText("");
                }
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    // HTTP 500 plays tip3 and any other error status plays tip2. Any exception
                    // while reading the status also falls back to tip2.
                    if (response.getRawResponse().code() == 500) {
                        final MediaPlayer mp = MediaPlayer.create(DuihuoActivity.this, R.raw.tip3);
                        mp.start();
                    } else {
                        final MediaPlayer mp = MediaPlayer.create(DuihuoActivity.this, R.raw.tip2);
                        mp.start();
                    }
                } catch (Exception e) {
                    final MediaPlayer mp = MediaPlayer.create(DuihuoActivity.this, R.raw.tip2);
                    mp.start();
                }
                LoadingUtils.dismissLoading();
            }
        });
    }

    /**
     * 初始化打印功能
     **/
    private void initK60PrintUtil() {
        // Printer initialisation runs off the main thread; the density is set once the port is open.
        new Thread(() -> {
            try {
                //初始化打印工具类
                K60PrinterUtils.getInstance().init();
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void setFocusAndMode() {
        SharedPreferences settings = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        scantype = Integer.parseInt(settings.getString("scantype", "0"));
        scanManager.setScanMode(scantype);
        if (scantype == 2) {
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String code = etKey.getText().toString();
                    if (actionId == EditorInfo.IME_NULL) {
                        Log.i("查看信息3==", code);
                        StringUtils.isEmpty(code);
                        return true;
                    } else {
                        etKey.setText("");
                        return false;
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Initialises the PrinterUtils printer and queries the PrinterManager version. Failures are
     * only logged.
     */
    void initP() {
        try {
            PrinterUtils.getInstance().init();
            PrinterManager.getInstance().getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request/result code pairs 100 and 101 both read "articuloid" into a local variable only.
        if (requestCode == 100 && resultCode == 100) {
            String orderCode = data.getStringExtra("articuloid");
        }

        if (requestCode == 101 && resultCode == 101) {
            String orderCode = data.getStringExtra("articuloid");
        }

    }





    /**
     * Rounds dp times density to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5
     * + 0.5 = 28.0, which becomes 28.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播接收器
        IntentFilter scanDataIntentFilter = new IntentFilter();
        scanDataIntentFilter.addAction(SCAN_ACTION);
        // Note register receiver for API level >= 33 requires flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, scanDataIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, scanDataIntentFilter);
        }


        IntentFilter scanDataIntentFilter1 = new IntentFilter();
        scanDataIntentFilter1.addAction(ACTION_SCAN_SEND_IMAGE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mbitmapReceiver, scanDataIntentFilter1, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mbitmapReceiver, scanDataIntentFilter1);
        }

        // Settings are reread on every resume so that changes made in other screens take effect.
        // unit becomes "" when it was never saved, which replaces the "€" default.
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        remin = sharedPreferences.getBoolean("remin", true);
        if (!TextUtils.isEmpty(sharedPreferences.getString("Ip", ""))) {
            ip = sharedPreferences.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(sharedPreferences.getString("port", ""))) {
            port = sharedPreferences.getString("port", "");
        }
        unit = sharedPreferences.getString("unit", "");
        if (!TextUtils.isEmpty(sharedPreferences.getString("shopName", ""))) {
            shopName = sharedPreferences.getString("shopName", "");
        }
        // Reapplies the scan mode and the focus handling for etKey with the current "scantype"
        // preference.
        setFocusAndMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
        // Each registration made in onResume is undone here, so repeated resume/pause cycles never
        // stack duplicate receivers.
        unregisterReceiver(mScanReceiver);

        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    DuihuoAdapter dataAdapter;

    private List<GetDuihuoSuccess.DataBean> data;

    String[] items = {"全部", "未审核", "已审核"};

    private void initView() {
        etKey = (EditText) findViewById(R.id.et_key);
        tvQuery = (ImageButton) findViewById(R.id.tv_query);
        spZt = (Spinner) findViewById(R.id.sp_zt);

        listDd = (ListView) findViewById(R.id.list_dd);


        ivSetting = (ImageView) findViewById(R.id.iv_setting);


        listDd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listedOrders is the list last handed to the adapter, so the clicked position indexes
                // the same rows.
                GetDuihuoSuccess.DataBean dataBean = listedOrders.get(position);
                Intent intent = new Intent(DuihuoActivity.this, Duihuo2Activity.class);
                // Passes the order fields to Duihuo2Activity. Total is rounded half-up to two
                // decimals, so 12.345 is sent as "12.35".
                intent.putExtra("code", String.valueOf(dataBean.getDocumentoNo()));
                intent.putExtra("NombreES", dataBean.getProNombreES());
                intent.putExtra("Total", String.valueOf(dataBean.getTotal().setScale(2, RoundingMode.HALF_UP)));
                intent.putExtra("orderBloqueado", dataBean.getBloqueado());
                startActivity(intent);
            }
        });
        // Spinner labels are indexed by position, and getData maps positions 1 and 2 to
        // Bloqueado=0 and Bloqueado=1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spZt.setAdapter(adapter);
        spZt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the status re-queries with whatever code is currently in the field.
                ztPosition = position;
                getData(etKey.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects index 1 so the spinner matches the initial ztPosition.
        spZt.setSelection(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the printer opened by initK60PrintUtil; failures are only logged.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
