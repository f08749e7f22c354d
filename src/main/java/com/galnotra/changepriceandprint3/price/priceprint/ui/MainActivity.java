/*
 * Looks up one article by scanned or typed code on a local server reached at ip:port, shows its
 * prices, stock, class and picture on a card, and prints price labels. Codes arrive from scanner
 * broadcasts registered in onResume, from the Enter action in the key field, or from the query
 * button, and all of them go through getPrice. A successful reply is stored in the inherited data
 * field and in getData; the card tap, both print buttons and the picture tap all read that field.
 * In cloud mode, chosen by an intent extra, a code missing locally is looked up at cloudApiUrl,
 * and a dialog offers to create the product on the local server with a chosen category and
 * supplier. onResume rereads the printing and network settings from the "savedata-b3" preferences,
 * and EventBus node-status events update the private-network indicator only while the activity is
 * registered, between onStart or onResume and onPause.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.izm.printersdk.core.Printer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.NetworkStatusChangeEvent;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.SimpleHwScanWithBluetoothActivity;
import com.galnotra.changepriceandprint3.common.data.CategoryResponse;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.price.priceprint.data.CloudProductResponse;
import com.galnotra.changepriceandprint3.price.priceprint.data.ImageResponse;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleOne;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLineStyleTwo;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.changepriceandprint3.zerotierfix.ZerotierFixApplication;
import com.galnotra.changepriceandprint3.zerotierfix.events.IsServiceRunningRequestEvent;
import com.galnotra.changepriceandprint3.zerotierfix.events.NodeStatusEvent;
import com.galnotra.changepriceandprint3.zerotierfix.events.NodeStatusRequestEvent;
import com.galnotra.changepriceandprint3.zerotierfix.model.AppNode;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.model.Supplier;
import com.galnotra.common.repository.SupplierRepository;
import com.galnotra.common.ui.SupplierSelectBottomSheet;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.module_bluetooth_print.utils.PrefUtils;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;
import com.zerotier.sdk.NodeStatus;

import izm.com.BluetoothSettingActivity;
import izm.com.PrinterManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on a scanner-and-Bluetooth base activity, which supplies the data field holding the
 * current article, bluetoothPrintHelper, autoConnect and printFour used below.
 */
public class MainActivity extends SimpleHwScanWithBluetoothActivity {

    public static final String TAG = "MainActivity";
    /**
     * Broadcast action that mScanReceiver listens for. It is registered in onResume and
     * unregistered in onPause, so scans are only handled while this screen is in front.
     */
    private static final String SCAN_ACTION = "com.scanner.result";
    private TextView tvTitle;
    private ImageView ivSetting;
    private ImageView ivStatus;
    private TextView tvNetid;
    private EditText etKey;
    private TextView tvQuery;
    private Button btCreate;
    private Button btPrint;
    private Button btClear;
    private CardView cv;
    private TextView tvArticuloid;
    private TextView tvCodigobarra;
    private TextView tvNombrees;
    private TextView tvNombrecn;
    private TextView tvClaseid;
    private TextView tvPreciocoste;
    private TextView tvPreciodetalle;
    private TextView tvPreciomayor;
    private TextView tvProveedorid;
    private TextView tvKucun;
    private TextView tvDiscount;
    private RelativeLayout loadingLayout;
    private ImageView ivPic;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioGroup rg;
    /**
     * Reread in onResume with a default of true. When true, each label opens with closeBlackSearch
     * and ends with four line feeds; when false, it opens with OpenBlackSearch plus one line feed
     * and ends with PrintBlackSearch.
     */
    private boolean remin;
    private String ip = "203.0.113.1";
    private String port = "8069";
    private int align_mode = 0;// 对齐方式
    private boolean bold = false;
    private int mode_enlarge = 0;
    private String barContent = "12345678";

    private ImageView ivBluetoothPrint;
    /**
     * Set from the "isCloudMode" intent extra in initCloutQuery. It decides whether a
     * found-but-empty reply triggers queryFromCloud, and whether the domain settings icon is
     * shown.
     */
    private boolean isCloudMode = false;

    // 云服务域名属性
    private String cloudApiUrl = "https://cloud.example";

    private boolean isShow;
    /**
     * Scanner singleton, assigned in onCreate. setFocusAndMode passes scantype to it on connect
     * and again on every onResume.
     */
    private Scanner scanManager;
    /**
     * Scan mode parsed from the "scantype" string preference. The value 2 switches etKey into
     * hardware-keyboard entry and makes each reply clear the field.
     */
    private int scantype;

    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    private LinearLayout layoutCategory;
    private TextView tvCategory;
    private TextView tvSupplier;
    private TextView btnSaveCategory;
    /**
     * Filled by loadCategories in cloud mode, with the first entry preselected; showCategoryDialog
     * indexes into this same list.
     */
    private List<CategoryResponse.DataBean> categoryList = new ArrayList<>();
    private List<Supplier> supplierList = new ArrayList<>();
    private Supplier selectedSupplier;
    /**
     * Both selections must be non-null before createProduct will send anything; until then, the
     * save button and the create button only show a toast.
     */
    private CategoryResponse.DataBean selectedCategory;
    /**
     * 条码内容
     */
    private String barcodeStr;

    /**
     * The "data" extra is trimmed before use, so whitespace around the scanned code is not sent to
     * the server. A result that is empty after trimming starts no lookup.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 获取条码数据
             */
            barcodeStr = intent.getStringExtra("data").trim();
            // barcodeStr is a field, so the last received code stays readable after this callback
            // returns.
            if (!TextUtils.isEmpty(barcodeStr)) {
                getPrice(barcodeStr);
            }
        }
    };

    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";

    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    /**
     * Registered for ACTION_SCAN_SEND_IMAGE, yet it reads the same "data" extra as mScanReceiver,
     * without trimming, and runs the same lookup.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 获取条码数据
             */
            barcodeStr = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(barcodeStr)) {
                getPrice(barcodeStr);
            }

        }
    };

    private BarcodeFormat barcodeFormat;
    /**
     * Always assigned and cleared together with data. The card tap hands this object to
     * EditMessageActivity through DataHolder rather than through the Intent.
     */
    private GetPriceSuccess.DataBean getData = null;
    /**
     * Class list filled once by initClass and used by updateUIWithData to turn a class id into its
     * Spanish name. When no entry matches, for example before that request has answered, tvClaseid
     * keeps its previous text.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Replaced on every onResume by the stored "unit" preference, so this initial value only
     * stands until the first onResume.
     */
    private String unit = "€"; //货币单位
    /**
     * true gives labels like "€ 8.50", with the unit, a space, then the amount; false gives
     * "8.50€".
     */
    private boolean firstPrintUnit;    // 是否第一个打印货币单位
    /**
     * When true, every "." in the printed price text becomes ",", so "8.50€" prints as "8,50€".
     */
    private boolean switchPoint;      // 是否将小数点转换为逗号
    private int time;
    private String shopName;

    /**
     * Code of the last lookup that found nothing. btCreate passes it to AddMessageActivity; it
     * stays null until some lookup misses.
     */
    private String emptycode;

    /**
     * Style indexes 0 to 3 pick printOne, printTwo, printThree or printFour for btPrint, and
     * printStypeTwoIsSecond does the same for btClear. onResume reloads both, with defaults 0 and
     * 1; any other value prints nothing.
     */
    private int printStypeOneIsFirst;
    private int printStypeTwoIsSecond;

    private int mBarcode1DType;
    /**
     * Single reference to the add-product dialog, so that a new lookup or a new cloud result can
     * dismiss the old one before going on.
     */
    private Dialog addProductDialog;
    private SupplierRepository supplierRepository;
    /**
     * Set in onCreate to log full bodies at INFO level. Only the per-call client built in getPrice
     * attaches it.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGoLog");


    /**
     * Each call builds its own OkHttp client with 10-second connect, read and write timeouts and
     * posts {"articuloid": code} to /articulo/scan. A "200" reply with data fills data, getData
     * and the card; a "200" with no data either goes on to queryFromCloud in cloud mode or clears
     * the card, plays the tip sound and remembers the code in emptycode; "404" takes the same
     * local miss path. The card and loading overlay are shown before the request goes out.
     */
    private void getPrice(String code) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时时间
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
        // Copies the code into the key field, so a code that arrived by broadcast or from another
        // screen is visible there.
        etKey.setText(code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cv.setVisibility(View.VISIBLE);
            }
        });
        // Disabled until onSuccess or onError enables it again, so the query button cannot start a
        // second request while one is running.
        tvQuery.setEnabled(false);

        // A pending add-product dialog from an earlier cloud result is closed, so its create
        // button cannot act on a product that is no longer on screen.
        if (addProductDialog != null && addProductDialog.isShowing()) {
            addProductDialog.dismiss();
        }

        // The loading overlay is hidden by updateUIWithData, clearUIData or onError. A reply with
        // any other code leaves it showing.
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("articuloid", code);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Read from ip and port at call time, so a changed server address takes effect at the next
        // lookup after onResume has reread the preferences.
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/scan").tag(this).client(builder.build()).upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                tvQuery.setEnabled(true);
                GetPriceSuccess getPriceSuccess = new Gson().fromJson(response.body(), GetPriceSuccess.class);
                // The reply's code is compared as the string "200", and any code other than "200"
                // or "404" leaves the card unchanged.
                if (getPriceSuccess.getCode().equals("200")) {
                    if (getPriceSuccess.getData() != null) {
                        data = getPriceSuccess.getData();
                        getData = data;

                        updateUIWithData(data);

                    } else {
                        // Here the loading overlay stays up: queryFromCloud's handlers end in
                        // updateUIWithData or clearUIData, and both of those hide it.
                        if (isCloudMode) {
                            // 如果是云端模式，提示正在云端查询并发起请求
                            Toast.makeText(MainActivity.this, "正在查询云端数据...", Toast.LENGTH_SHORT).show();
                            queryFromCloud(code);
                        } else {
                            // 如果不是云端模式，清空并提示
                            clearUIData();
                            // Each MediaPlayer releases itself on completion, so repeated misses
                            // do not pile up players.
                            MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.tip);
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            mediaPlayer.start();
                            // Stored so that tapping btCreate opens the add screen prefilled with
                            // this code.
                            emptycode = code;
                        }
                    }
                } else if (getPriceSuccess.getCode().equals("404")) {
                    // 如果服务器明确返回404，也触发本地处理逻辑
                    clearUIData();

                    MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.tip);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                    emptycode = code;

                }
                // In keyboard scan mode the field is emptied after every reply, success or not, so
                // the next scan does not append to the last code.
                if (scantype == 2) {
                    etKey.setText("");
                }
            }

            // Network failures enable the query button again and hide the overlay.
            // SocketTimeoutException is tested before IOException because it is itself an
            // IOException; in the other order, timeouts would get the connection message.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                tvQuery.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                // 细化错误提示
                if (response.getException() instanceof SocketTimeoutException) {
                    Toast.makeText(MainActivity.this, "请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    // 播放提示音
                    MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.tip2);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                } else if (response.getException() instanceof IOException) {
                    Toast.makeText(MainActivity.this, "无法连接服务器，请检查网络", Toast.LENGTH_SHORT).show();
                    // 播放提示音
                    MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.tip2);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                } else {
                    // Failures that are neither timeouts nor I/O errors show the exception message
                    // and play no sound.
                    Toast.makeText(MainActivity.this, "查询失败: " + response.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called from the scanner's connect callback and from every onResume, so a scan mode changed
     * in settings applies when the user comes back.
     */
    private void setFocusAndMode() {
        // The mode is stored as a string and parsed here; the default "0" gives mode 0.
        scantype = Integer.parseInt(getSharedPreferences("savedata-b3", MODE_PRIVATE).getString("scantype", "0"));
        scanManager.setScanMode(scantype);
        if (scantype == 2) {
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            // TYPE_NULL keeps the soft keyboard from opening, while key events from a
            // keyboard-style scanner still land in the focused field.
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v1, int actionId, KeyEvent event) {
                    String barcode = etKey.getText().toString();
                    // KEYCODE_UNKNOWN is 0, the same value as the actionId an Enter key press
                    // delivers. Enter with text starts a lookup; any other action clears the field
                    // and returns false.
                    if (actionId == KeyEvent.KEYCODE_UNKNOWN){
                        if(!StringUtils.isEmpty(barcode)){
                            getPrice(barcode);
                        }
                        return true;
                    }
                    etKey.setText("");
                    return false;
                }
            });
        }
    }
    /**
     * Created once on the first onResume, then registered in every onResume and unregistered in
     * every onPause.
     */
    private BluetoothStateReceiver bluetoothStateReceiver;

    /**
     * Order matters here: initView must run first because the later steps use its views, and ip
     * and port are loaded before initClass, which builds its URL from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarColor(this, com.example.SpeedDialog.R.color.colorPrimary);

        // initCloutQuery below sets tvTitle, and the scanner connect callback uses etKey, so both
        // depend on the views found here.
        initView();
        //未设置IP地址时使用默认值
        SharedPreferences sp = getSharedPreferences("savedata-b3",MODE_PRIVATE);
        // A missing or empty preference keeps the field's default value.
        if(!TextUtils.isEmpty(sp.getString("Ip", ""))){
            ip = sp.getString("Ip","");
        }

        if(!TextUtils.isEmpty(sp.getString("port", ""))){
            port = sp.getString("port","");
        }
        // Starts the class-list request using the ip and port just loaded; its answer fills
        // mCliass asynchronously.
        initClass();
        initCloutQuery();

        // An exception from scanner setup or from reading the device id is only printed, so
        // onCreate continues and deviceId may stay null.
        try {
            scanManager = Scanner.getInstance();
            Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {
                    setFocusAndMode();
                }
            });
            //Android 9以下直接获取DeviceID
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Below Android 9 the id is read directly; from Android 9 on, it is read only when
                // requestReadPhoneState returns true.
                deviceId = DeviceIdUtil.getDeviceId(this);
            } else {
                if (PermissionChecker.requestReadPhoneState(this)){
                    deviceId = DeviceIdUtil.getDeviceId(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The domain settings icon is shown and enabled only in cloud mode. isCloudMode has
        // already been set by initCloutQuery above.
        ivSetting.setVisibility(isCloudMode ? View.VISIBLE : View.GONE);

        // 设置按钮仅在云端模式下可用
        ivSetting.setEnabled(isCloudMode);

        // 设置按钮的点击事件
        ivSetting.setOnClickListener(v -> {
            // 创建一个EditText用于输入
            final EditText input = new EditText(this);
            input.setText(cloudApiUrl); // 默认显示当前域名
            input.setHint("请输入完整URL(如https://xxx.com)");
            input.setSelection(input.getText().length()); // 光标移到末尾
            input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 创建一个LinearLayout作为容器
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(50, 30, 50, 30); // 左右留出内边距
            container.addView(input);

            // The dialog prefills the current domain with the cursor placed at its end.
            new AlertDialog.Builder(this)
                    .setTitle("域名")
                    .setMessage("当前域名: " + cloudApiUrl)
                    .setView(container) // 将输入框添加到Dialog中
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Blank input is ignored and keeps the current domain. Categories were
                            // already loaded from the previous domain in initCloutQuery; the new
                            // one is used by later cloud queries and is reloaded from
                            // "cloud_api_url" the next time the activity is created.
                            String newUrl = input.getText().toString().trim();
                            if (!TextUtils.isEmpty(newUrl)) {
                                cloudApiUrl = newUrl; // 更新内存中的URL

                                // 保存到SharedPreferences
                                SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("cloud_api_url", cloudApiUrl);
                                editor.apply();

                                Toast.makeText(MainActivity.this, "域名设置成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        });



        // Opens the add screen with the last missing code, which may be null. onActivityResult
        // handles request and result code 101 by looking up the articuloid that screen returns.
        btCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,AddMessageActivity.class);
                intent.putExtra("emptycode",emptycode);
                startActivityForResult(intent,101);
            }
        });


        // Opens the editor only when an article is loaded; a result of 100 makes onActivityResult
        // look up the returned articuloid again.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData != null) {
                    DataHolder.set(getData);
                    Intent intent = new Intent(MainActivity.this, EditMessageActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(MainActivity.this, "请先扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });

        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();


        // Does nothing while no article is loaded. With Bluetooth printing enabled, it always
        // prints style one through the helper at the stored paper width (default 384) with 320 as
        // the last argument; otherwise it prints on the built-in printer in the style chosen by
        // printStypeOneIsFirst.
        btPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data == null){
                    return;
                }

                // 检查是否绑定了蓝牙打印机并且是否开启
                if (PrefUtils.getBoolean(MainActivity.this, "bluetooth_print_enabled", false)) {
                    int bluetoothPrintWidth = PrefUtils.getInt(MainActivity.this, "paperwidth", 384);
                    bluetoothPrintHelper.printStyleOne(
                            data.getNombrees(),
                            data.getArticuloid(),
                            data.getCodigobarra(),
                            data.getPreciodetalle(),
                            data.getDescuento(),
                            bluetoothPrintWidth, 320
                    );

                } else {

                    // Example: a stored printStypeOneIsFirst of 2 prints printThree, using the
                    // barcode number when there is one.
                    if (printStypeOneIsFirst==0){
                        printOne();
                    }else if (printStypeOneIsFirst==1){
                        printTwo();
                    }else if (printStypeOneIsFirst==2){
                        printThree();
                    }else if (printStypeOneIsFirst==3){
                        printFour();
                    }
                }
            }
        });

        // An empty key field only shows a toast; otherwise the typed text goes through the same
        // lookup as a scan.
        tvQuery.setOnClickListener(v -> {
            if (TextUtils.isEmpty(etKey.getText().toString())) {
                Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
            } else {
                getPrice(etKey.getText().toString());
            }
        });

        // Mirrors btPrint, using printStypeTwoIsSecond as the style index; the Bluetooth branch is
        // identical.
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data == null){
                    return;
                }

                // 检查是否绑定了蓝牙打印机并且是否开启
                if (PrefUtils.getBoolean(MainActivity.this, "bluetooth_print_enabled", false)) {
                    int bluetoothPrintWidth = PrefUtils.getInt(MainActivity.this, "paperwidth", 384);
                    bluetoothPrintHelper.printStyleOne(
                            data.getNombrees(),
                            data.getArticuloid(),
                            data.getCodigobarra(),
                            data.getPreciodetalle(),
                            data.getDescuento(),
                            bluetoothPrintWidth, 320
                    );

                } else {

                    if (printStypeTwoIsSecond==0){
                        printOne();
                    }else if (printStypeTwoIsSecond==1){
                        printTwo();
                    }else if (printStypeTwoIsSecond==2){
                        printThree();
                    }else if (printStypeTwoIsSecond==3){
                        printFour();
                    }
                }
            }
        });

        // A "nettype" of "0" selects private-network mode and asks over EventBus for the node
        // status and service state, which arrive at onNodeStatus and
        // onNetworkListCheckedChangeEvent. Any other value, including the default "2", hides the
        // indicator. onResume sends the same requests again after registering this activity.
        SharedPreferences sp1 = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        String netSwitch = sp1.getString("netSwitch", "0");
        Log.i(TAG, "netSwitch==" + netSwitch);
        String changeNet = sp1.getString("nettype", "2");
        if (changeNet.equals("0")) {//仅执行一次状态检测
            Log.i(TAG, "私网检查VPN状态netSwitch==" + netSwitch);
            eventBus.post(new NodeStatusRequestEvent());
            // 请求客户端运行状态和节点详细信息
            eventBus.post(new IsServiceRunningRequestEvent());
        } else {
            Log.i(TAG, "changeNet==本地模式，不显示");
            ivStatus.setVisibility(View.INVISIBLE);
            tvNetid.setVisibility(View.INVISIBLE);
        }
        // Body-level logging only affects getPrice, the only request that attaches this
        // interceptor.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);

        // 界面创建时，触发蓝牙后台连接
        if (PrefUtils.getBoolean(this, "bluetooth_print_enabled", false)) {
            // With Bluetooth printing enabled and no live connection, it tries to reconnect in the
            // background to the last stored device address.
            if (!PrinterManager.getInstance().isConnected()) {
                String lastKnownDeviceAddress = PrefUtils.getString(this, "deviceAddress", "");
                autoConnect(lastKnownDeviceAddress);
            }
        }
    }

    private String deviceId;
    /**
     * Initialises the built-in printer on a background thread and then sets print density to 35.
     * Exceptions are printed and swallowed, so callers get no failure signal.
     */
    private void initK60PrintUtil() {
        new Thread(() -> {
            try {
                K60PrinterUtils.getInstance().init();
                // 设置打印浓度
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
    /**
     * The isRegistered check avoids registering twice, since onResume also registers the activity.
     */
    @Override
    protected void onStart () {
        super.onStart();
        if (!eventBus.isRegistered(this)) {
            Log.i(TAG, "onStart-注册eventBUs");
            eventBus.register(this);
        }
    }

    /**
     * Only passes the result to the base class; the device id is read in onCreate alone, not after
     * a later grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Looks up a code missing on the local server in the cloud catalogue for the stored "shop_id"
     * (default "2"). On code 1 with data, it opens the add-product dialog and also maps the cloud
     * record into a local DataBean, so the card, printing and editing work before the product
     * exists locally. A miss clears the card, plays the not-found sound and remembers the code; a
     * parse error or a network error clears the card and plays an error sound.
     */
    private void queryFromCloud(String code) {
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        String shopId = sp.getString("shop_id", "2");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The card is hidden while the cloud request runs and is shown again only when a
                // cloud record arrives.
                cv.setVisibility(View.INVISIBLE);
            }
        });

        // The code and shop id are appended as query parameters to the configured domain.
        String url = cloudApiUrl + "/api/Scem/queryCloudPrice?ArticuloID=" + code + "&shop_id=" + shopId;
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Gson gson = new Gson();
                    CloudProductResponse cloudResponse = gson.fromJson(response.body(), CloudProductResponse.class);
                    // The cloud API signals success with the integer 1, unlike the local server's
                    // string "200".
                    if (cloudResponse.getCode() == 1 && cloudResponse.getData() != null) {
                        // 云商品存在
                        showAddProductDialog(cloudResponse.getData());
                        GetPriceSuccess.DataBean dataBean = new GetPriceSuccess.DataBean();
                        CloudProductResponse.DataBean cloudData = cloudResponse.getData();
                        // 将云端数据转换为本地DataBean
                        dataBean.setArticuloid(cloudData.getArticuloID() != null ? cloudData.getArticuloID() : "");
                        dataBean.setCodigobarra(cloudData.getCodigoBarra() != null ? cloudData.getCodigoBarra() : "");
                        dataBean.setNombrees(cloudData.getNombreES() != null ? cloudData.getNombreES() : "");
                        dataBean.setNombrecn(cloudData.getNombreCN() != null ? cloudData.getNombreCN() : "");
                        // The cloud class id is numeric; turning it into a string lets
                        // updateUIWithData compare it with the local class ids, so 12 becomes
                        // "12".
                        dataBean.setClaseid(String.valueOf(cloudData.getClaseID()));
                        try {
                            // Each price arrives as text: "3.5" gives 3.5, while null or something
                            // like "abc" gives 0 instead of an exception.
                            dataBean.setPreciocoste(cloudData.getPrecioCoste()!=null?Double.parseDouble(cloudData.getPrecioCoste()):0);
                        }catch (Exception ex){
                            dataBean.setPreciocoste(0);
                        }
                        try {
                            dataBean.setPreciodetalle(cloudData.getPrecioDetalle()!=null?Double.parseDouble(cloudData.getPrecioDetalle()):0);
                        }catch (Exception ex){
                            dataBean.setPreciodetalle(0);
                        }
                        try {
                            dataBean.setPreciomayor(cloudData.getPrecioMayor()!=null?Double.parseDouble(cloudData.getPrecioMayor()):0);
                        }catch (Exception ex){
                            dataBean.setPreciomayor(0);
                        }
                        // Null text fields become empty strings, so the views and labels built
                        // from them never get null.
                        dataBean.setProveedordd(cloudData.getProveedorID() != null ? cloudData.getProveedorID() : "");
                        dataBean.setDescuento(cloudData.getDescuento());
                        // Cloud records carry no stock, so the card shows 0.
                        dataBean.setStockda(BigDecimal.ZERO); // 云端数据暂无库存，卡片显示0
                        // 显示在卡片上
                        data = dataBean;
                        getData = dataBean;
                        updateUIWithData(dataBean);
                        // Shows the card again after it was hidden at the start of queryFromCloud.
                        cv.setVisibility(View.VISIBLE);
                        MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.exist2);
                        mp.start();
                    } else {

                        // 云商品不存在
                        clearUIData();

                        // The same miss handling as on the local server: the card is cleared and
                        // emptycode is kept for btCreate.
                        MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.allnoexist);
                        mediaPlayer.start();

                        emptycode = code; // 记录下这个无效的code
                    }
                } catch (Exception e) {
                    // A malformed reply lands here as well as an empty one, so unreadable JSON
                    // also clears the card.
                    e.printStackTrace();
                    // JSON解析失败等错误，清空界面并播报通知音
                    clearUIData();
                    MediaPlayer errorSound = MediaPlayer.create(MainActivity.this, R.raw.dataerror);
                    errorSound.start();
                }
            }

            // Unlike getPrice, network errors here give no toast, only the error sound and an
            // empty card.
            @Override
            public void onError(Response<String> response) {
                // 接口调用出错，同样清空界面并播报通知音

                clearUIData();

                MediaPlayer errorSound = MediaPlayer.create(MainActivity.this, R.raw.tip2);
                errorSound.start();
            }
        });
    }

    /**
     * Only one add-product dialog exists at a time; an open one is dismissed before the new one is
     * built.
     */
    private void showAddProductDialog(final CloudProductResponse.DataBean cloudData) {

        // 防止重复显示
        if (addProductDialog != null && addProductDialog.isShowing()) {
            addProductDialog.dismiss();
        }

        addProductDialog = new Dialog(MainActivity.this);
        addProductDialog.setContentView(R.layout.dialog_add_product);

        // 设置Dialog宽度
        Window window = addProductDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 80% of the screen width, so a 1080-pixel-wide display gives 864
            // pixels.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(params);
        }

        // 绑定View
        EditText etArticleId = addProductDialog.findViewById(R.id.et_article_id);
        EditText etBarcode = addProductDialog.findViewById(R.id.et_barcode);
        EditText etName = addProductDialog.findViewById(R.id.et_name);
        EditText etCostPrice = addProductDialog.findViewById(R.id.et_cost_price);
        EditText etSalePrice = addProductDialog.findViewById(R.id.et_sale_price);
        Button btnCreate = addProductDialog.findViewById(R.id.btn_create);
        ImageView ivClose = addProductDialog.findViewById(R.id.iv_close);
        LinearLayout lljhjll = addProductDialog.findViewById(R.id.jhj_container);
        // The cost-price row is shown only when SettingsManager.getSwitchJhj returns true.
        lljhjll.setVisibility(SettingsManager.getSwitchJhj()?View.VISIBLE:View.GONE);
        // 预填充数据
        etArticleId.setText(cloudData.getArticuloID());
        etBarcode.setText(cloudData.getCodigoBarra());
        etName.setText(cloudData.getNombreES());
        try {
            // The cost is shown with two decimals, so "3.5" appears as "3.50"; a null or
            // unreadable cost appears as "0.00".
            double costPrice = Double.parseDouble(cloudData.getPrecioCoste());
            etCostPrice.setText(new DecimalFormat("0.00").format(costPrice));
        } catch (Exception e) {
            etCostPrice.setText("0.00");
        }
        // The sale price is left empty on purpose, and the create button below refuses to go on
        // until it is filled.
        etSalePrice.setText(""); // 销售价不预填充

        // 关闭按钮监听
        ivClose.setOnClickListener(v -> {
            if (addProductDialog != null && addProductDialog.isShowing()) {
                addProductDialog.dismiss();
            }
        });


        // 点击外部不消失，但可以被关闭按钮关闭
        addProductDialog.setCanceledOnTouchOutside(false);


        // "创建商品"按钮监听
        btnCreate.setOnClickListener(v -> {
            // An empty sale price stops creation with a toast.
            String salePriceStr = etSalePrice.getText().toString().trim();
            if (TextUtils.isEmpty(salePriceStr)) {
                Toast.makeText(this, "请输入销售价", Toast.LENGTH_SHORT).show();
                return;
            }

            // 金额规范处理
            String formattedSalePrice;
            // "12.5" becomes "12.50"; text that is not a number stops creation with a toast. The
            // decimal separator follows the device's default locale.
            try {
                double salePriceValue = Double.parseDouble(salePriceStr);
                formattedSalePrice = new DecimalFormat("0.00").format(salePriceValue);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "销售价必须是数字", Toast.LENGTH_SHORT).show();
                return;
            }

            // These fields are read after the sale price check; the cost is sent exactly as typed,
            // without its own check.
            String articleId = etArticleId.getText().toString().trim();
            String barcode = etBarcode.getText().toString().trim();
            String name = etName.getText().toString().trim();
            String costPrice = etCostPrice.getText().toString().trim();

            // 执行创建任务
            createProduct(cloudData, articleId, barcode, name, costPrice, formattedSalePrice);
        });

        addProductDialog.show();
    }

    /**
     * On success, the list is replaced and its first supplier is selected and shown. A null list
     * leaves the earlier selection in place, and showSupplierDialog then reports that there is no
     * data.
     */
    private void fetchSuppliers() {
        supplierRepository = new SupplierRepository();
        supplierRepository.getAllSuppliers(new SupplierRepository.SupplierCallback<List<Supplier>>() {
            @Override
            public void onSuccess(ApiResponse<List<Supplier>> response) {
                supplierList = response.getData();
                // 自动选择第一项并更新UI
                if (supplierList != null && !supplierList.isEmpty()) {
                    selectedSupplier = supplierList.get(0);
                    tvSupplier.setText(selectedSupplier.getNombreES());
                }
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends a new product to the local /articulo/add, mixing the edited dialog fields with
     * cloud-only fields and the chosen category and supplier. On "200" it closes the dialog and
     * looks the article up again, so the card shows the stored record; any other reply or a
     * network error hides the card.
     */
    private void createProduct(CloudProductResponse.DataBean cloudData, String articleId, String barcode, String name,
                               String costPrice, String salePrice) {

        // The same two checks as the save button, repeated because the dialog can be used without
        // pressing save.
        if (selectedCategory == null) {
            Toast.makeText(MainActivity.this, "请先选择类别", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedSupplier == null) {
            Toast.makeText(MainActivity.this, "请先选择供应商", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        // The shop id comes from preferences with default "2", as in queryFromCloud.
        String shopId = sp.getString("shop_id", "2");
        JSONObject json = new JSONObject();
        try {
            // 从UI获取的可编辑数据
            json.put("articuloid", articleId);
            json.put("codigobarra", barcode);
            json.put("nombrees", name);
            json.put("preciocoste", costPrice);
            json.put("preciodetalle", salePrice);

            // 其他数据
            json.put("nombrecn", cloudData.getNombreCN());
            json.put("preciomayor", cloudData.getPrecioMayor());
            // The class comes from the category picked on screen, not from the cloud record's
            // class. proveedordd gets the supplier's Spanish name, and empresaid gets its id.
            json.put("claseid", selectedCategory.getClaseID());
            json.put("empresaid", selectedSupplier.getEmpresaID());
            json.put("proveedordd", selectedSupplier.getNombreES());
            json.put("observacion", "");
            json.put("shop_id", shopId);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // Unlike getPrice, this uses OkGo's default client, without the 10-second timeouts or body
        // logging.
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/add")
                .tag(this)
                .upRequestBody(body)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // parse response
                        ChangePriceSuccess changePriceSuccess = new Gson().fromJson(response.body(), ChangePriceSuccess.class);
                        // Success is the string code "200", as with the scan endpoint.
                        if (changePriceSuccess.getCode().equals("200")) {
                            Toast.makeText(MainActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            addProductDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Goes through runOnUiThread because getPrice updates views;
                                    // looking up articleId loads the newly stored record onto the
                                    // card.
                                    getPrice(articleId);
                                }
                            });

                        } else {
                            Toast.makeText(MainActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cv.setVisibility(View.INVISIBLE);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(MainActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cv.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                });
    }

    /**
     * Clears both article references, so the print buttons and the card tap do nothing until the
     * next successful lookup. The picture and the card's visibility are left unchanged.
     */
    private void clearUIData() {
        data = null;
        getData = null;
        tvArticuloid.setText("");
        tvCodigobarra.setText("");
        tvNombrees.setText("");
        tvNombrecn.setText("");
        tvClaseid.setText("");
        tvPreciocoste.setText("");
        tvPreciodetalle.setText("");
        tvPreciomayor.setText("");
        tvProveedorid.setText("");
        tvDiscount.setText("");
        tvKucun.setText("");

        // Hiding the overlay here ends every miss path of getPrice and queryFromCloud.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the card from one article. An empty id, barcode or Spanish name leaves the view's
     * earlier text in place, while the other fields are always overwritten.
     */
    private void updateUIWithData(GetPriceSuccess.DataBean getPriceSuccess) {
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Because empty values are skipped, the print methods, which read tvNombrees, can print
        // the name of the previous article when the new one has no name.
        if (!TextUtils.isEmpty(getPriceSuccess.getArticuloid()))
            tvArticuloid.setText(getPriceSuccess.getArticuloid());
        if (!TextUtils.isEmpty(getPriceSuccess.getCodigobarra()))
            tvCodigobarra.setText(getPriceSuccess.getCodigobarra());
        if (!TextUtils.isEmpty(getPriceSuccess.getNombrees()))
            tvNombrees.setText(getPriceSuccess.getNombrees());
        tvNombrecn.setText(getPriceSuccess.getNombrecn());

        // Scans the whole class list, and the last entry whose id equals the article's class id
        // sets the label; for example, class id "5" shows the name of the entry with id "5".
        if (!TextUtils.isEmpty(getPriceSuccess.getClaseid())) {
            for (int i = 0; i < mCliass.size(); i++) {
                if (!TextUtils.isEmpty(getPriceSuccess.getClaseid())) {
                    if (getPriceSuccess.getClaseid().equals(mCliass.get(i).getClaseid()))
                        tvClaseid.setText(mCliass.get(i).getNombreES());
                }
            }
        } else {
            tvClaseid.setText("");
        }

        // Shows the stock value's string form; cloud records set BigDecimal.ZERO, which shows as
        // "0".
        tvKucun.setText(getPriceSuccess.getStockda() + "");
        // Each price goes through String.valueOf and BigDecimal before formatting: 12.5 shows as
        // "12.50". DecimalFormat rounds half-even, so a stored 2.345 shows as "2.34".
        tvPreciocoste.setText(decimalFormat.format(new BigDecimal(String.valueOf(getPriceSuccess.getPreciocoste()))));
        tvPreciodetalle.setText(decimalFormat.format(new BigDecimal(String.valueOf(getPriceSuccess.getPreciodetalle()))));
        tvPreciomayor.setText(decimalFormat.format(new BigDecimal(String.valueOf(getPriceSuccess.getPreciomayor()))));
        tvProveedorid.setText(getPriceSuccess.getProveedordd());

        // The discount is cut to a whole number, so 15.7 shows "15% Dto.", and zero or a negative
        // value shows nothing.
        if (getPriceSuccess.getDescuento() > 0) {
            int discount1 = (int) getPriceSuccess.getDescuento();
            tvDiscount.setText(discount1 + "% Dto.");
        } else {
            tvDiscount.setText("");
        }

        loadingLayout.setVisibility(View.GONE);

        // A missing or empty picture hides the thumbnail, which also disables its full-size view
        // through the click check in initView.
        if (getPriceSuccess.getDibujo() == null || getPriceSuccess.getDibujo().isEmpty()) {
            ivPic.setVisibility(View.GONE);
        } else {
            ivPic.setVisibility(View.VISIBLE);
            // The thumbnail arrives as Base64 text and is decoded to bytes and then to a Bitmap
            // here.
            byte[] imageBytes = Base64.decode(getPriceSuccess.getDibujo(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            ivPic.setImageBitmap(bitmap);
        }
    }

    /**
     * Opens a full-screen dialog at once with a spinner and fetches /articulo/image/<artNumber>
     * from the local server. A "200" reply with non-empty Base64 shows the decoded picture; any
     * other reply shows the server's message or a generic toast and closes the dialog. Tapping the
     * picture closes it.
     */
    private void showImageDialog(String artNumber) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogZoomAnimation); // 应用动画
            // The layout extends under the status bar, which is made transparent below, so the
            // picture can use the whole screen.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 确保状态栏颜色也透明
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        dialog.setContentView(R.layout.dialog_view_image);



        ImageView photoView = dialog.findViewById(R.id.photo_view);
        ProgressBar progressBar = dialog.findViewById(R.id.loading_progress);
        photoView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        progressBar.setVisibility(View.VISIBLE);

        // 使用OkGo发起网络请求
        OkGo.<String>get("http://" + ip + ":" + port + "/articulo/image/" + artNumber)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Gson gson = new Gson();
                            ImageResponse imageResponse = gson.fromJson(response.body(), ImageResponse.class);

                            // All four conditions are checked before the payload is read, so a
                            // null body, a non-"200" code or an empty image all go to the else
                            // branch.
                            if (imageResponse != null && "200".equals(imageResponse.getCode()) && imageResponse.getData() != null && !TextUtils.isEmpty(imageResponse.getData().getImageBase64())) {
                                String base64Image = imageResponse.getData().getImageBase64();

                                // Base64 解码为 Bitmap
                                if (!TextUtils.isEmpty(base64Image)) {
                                    // 将标准的Base64字符串解码为字节数组
                                    byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);

                                    // 从字节数组创建位图
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                                    // 在ImageView中显示位图
                                    photoView.setImageBitmap(decodedBitmap);
                                } else {
                                    Toast.makeText(MainActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                // The server's own message is shown when the body parsed;
                                // otherwise a generic text.
                                String errorMessage = (imageResponse != null) ? imageResponse.getMessage() : "图片加载失败";
                                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "图片解析失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Reads the stored cloud domain and the cloud-mode extra. In cloud mode it sets the title,
     * shows the category and supplier row, starts loadCategories and fetchSuppliers, and wires the
     * pickers. Outside cloud mode those views are never looked up here, so their fields stay null.
     */
    private void initCloutQuery() {
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        // 启动时从SharedPreferences加载保存的URL，如果没有则使用默认值
        cloudApiUrl = sp.getString("cloud_api_url", "https://cloud.example");
        // accept intent extra "isCloudMode"
        isCloudMode = getIntent().getBooleanExtra("isCloudMode", false);

        // Everything below runs only in cloud mode, which is why the later code that touches
        // tvCategory or tvSupplier is reached only in that mode.
        if (isCloudMode) {
            // adjust title in cloud mode
            tvTitle.setText("云商品");
            // initialize category selection layout in cloud mode
            layoutCategory = findViewById(R.id.layout_category);
            tvCategory = findViewById(R.id.tv_category);
            tvSupplier = findViewById(R.id.tv_supplier);
            btnSaveCategory = findViewById(R.id.btn_save_category);
            layoutCategory.setVisibility(View.VISIBLE);
            // load category list from backend
            loadCategories();
            fetchSuppliers();
            // show dialog to pick category on click
            tvCategory.setOnClickListener(v -> showCategoryDialog());
            // show dialog to pick supplier
            tvSupplier.setOnClickListener(v -> showSupplierDialog());
            // check that category and supplier are selected
            btnSaveCategory.setOnClickListener(v -> {
                // The save button only checks that both are chosen and confirms; it stores
                // nothing, since the selections already live in the fields.
                if (selectedCategory == null) {
                    Toast.makeText(MainActivity.this, "请先选择类别", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedSupplier == null) {
                    Toast.makeText(MainActivity.this, "请先选择供应商", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(MainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Loads the cloud category list and preselects the first entry. That first choice is written
     * to "selected_category_id" and "selected_category_name"; later picks in showCategoryDialog
     * change only the field.
     */
    private void loadCategories() {
        // The shop id is fixed at 2 in this URL, while queryFromCloud reads it from preferences.
        String url = cloudApiUrl + "/api/scem/articuloclase?shop_id=2";
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // parse response JSON
                    Gson gson = new Gson();
                    CategoryResponse cr = gson.fromJson(response.body(), CategoryResponse.class);
                    // An empty or failed list leaves categoryList and selectedCategory unchanged,
                    // so creation stays blocked until a category exists.
                    if (cr.getCode() == 1 && cr.getData() != null && !cr.getData().isEmpty()) {
                        // save categories and keep first selected
                        categoryList = cr.getData();
                        // default select first category
                        selectedCategory = categoryList.get(0);

                        tvCategory.setText(selectedCategory.getNombreES());
                        // immediately save the selected category to SharedPreferences
                        SharedPreferences.Editor e = getSharedPreferences("savedata-b3", MODE_PRIVATE).edit();
                        // The class id is stored as an int, matching the numeric category id.
                        e.putInt("selected_category_id", selectedCategory.getClaseID());
                        e.putString("selected_category_name", selectedCategory.getNombreES());
                        e.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "获取类别数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(MainActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // show single-choice dialog to select category
    private void showCategoryDialog() {
        // A null or empty list shows a toast instead of an empty dialog.
        if (categoryList == null || categoryList.isEmpty()) {
            Toast.makeText(MainActivity.this, "暂无类别数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // The names are in list order, so the index a tap returns maps straight back into
        // categoryList.
        String[] names = new String[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            names[i] = categoryList.get(i).getNombreES();
        }
        new android.app.AlertDialog.Builder(MainActivity.this)
            .setTitle("选择类别")
            .setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // update selection and UI
                    selectedCategory = categoryList.get(which);
                    // Only the field and the label change; the stored category preferences keep
                    // the first category.
                    tvCategory.setText(selectedCategory.getNombreES());
                }
            })
            .setNegativeButton("取消", null)
            .show();

    }

    private void showSupplierDialog() {
        // A null list, which fetchSuppliers can leave, is handled like an empty one.
        if (supplierList == null || supplierList.isEmpty()) {
            Toast.makeText(MainActivity.this, "暂无供应商数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bottom sheet's callback replaces the selection and its label; creation uses whatever
        // was picked last.
        SupplierSelectBottomSheet dialog = new SupplierSelectBottomSheet(MainActivity.this, supplierList, supplier -> {
            // 用户选择后，更新状态和UI
            selectedSupplier = supplier;
            tvSupplier.setText(supplier.getNombreES());
        });

        dialog.show();
    }

    /**
     * Posts to /articulo/getClass and appends the returned classes to mCliass. There is no error
     * handler, so a failure leaves the list empty and class ids show no name.
     */
    private void initClass() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                GetClassSuccess s = new Gson().fromJson(response.body(), GetClassSuccess.class);
                // The reply code is compared as the string "200".
                if (s.getCode().equals("200")) {
                    mCliass.addAll(s.getData());
                }
            }
        });
    }

    /**
     * 打印样式一：条码、品名与价格
     */
    private void printOne() {
        // Builds the style-one label: the price "PVP: " plus preciodetalle with two decimals, the
        // unit placed before or after, and a 384 × 120 CODE_128 barcode of the article id, all
        // passed to createBarcode1. Example: 8.5 with unit "€" and firstPrintUnit true gives "PVP:
        // € 8.50".
        com.rsk.printerlibrary.PrinterManager mPrinter = K60PrinterUtils.getManager();
        // Black-mark search is switched on or off before printing, according to remin;
        // createBarcode1 ends the label to match.
        if (!remin){
            mPrinter.OpenBlackSearch();
            mPrinter.PrintChars("\n");
        }else {
            mPrinter.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        DecimalFormat d = new DecimalFormat("0.00");
        // Converting through String.valueOf keeps 8.5 as exactly 8.5 before formatting to "8.50".
        BigDecimal db = new BigDecimal(String.valueOf(data.getPreciodetalle()));
        String format = d.format(db);
        String price;
        if (firstPrintUnit) {
            price = "PVP: " + unit + " " + format;
        } else {
            price = "PVP: " + format + unit;
        }

        mode_enlarge = 0;

        // The name comes from the text on screen, not from data, and newlines are removed so it
        // fits the two-line name split in createBarcode1.
        String s = tvNombrees.getText().toString();

        if (s.contains("\n")){
            s = s.replace("\n","");
        }

        createBarcode1(data.getArticuloid(), BarcodeFormat.CODE_128, 384, 120, s, price);
    }

    /**
     * Stretches a bitmap to 1.2 times its width and keeps its height. The first translation moves
     * the centre to the origin, the scale widens it, and the last translation moves it back.
     * createBitmap sizes the result to the transformed bounds, so a 280 × 120 barcode becomes
     * about 336 × 120.
     */
    public static Bitmap scaleBitmap(Bitmap origin) {
        Matrix matrix = new Matrix();
        // (w × 1.2) / w is always 1.2 for a non-zero width; the height factor is always 1.
        float scaleWidth = (float) (origin.getWidth()*1.2) / origin.getWidth();
        float scaleHeight = (float) (origin.getHeight()) / origin.getHeight();
        matrix.postTranslate(-origin.getWidth() / 2f, -origin.getHeight() / 2f);

        //按照X轴和Y轴缩放
        matrix.postScale(scaleWidth,scaleHeight);
        //平移到原来中心点的位置，此处仅为x轴上的平移
        matrix.postTranslate((float) (origin.getWidth() * 1.2/2), origin.getHeight()/2);
        Bitmap scaledBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return scaledBitmap;
    }




    /**
     * 打印样式二：以商品编号生成条码
     */
    private void printTwo() {
        // Style two: a 280 × 120 CODE_128 barcode of the article id with the screen name, laid out
        // by createBarcode.
        com.rsk.printerlibrary.PrinterManager mPrinter = K60PrinterUtils.getManager();
        String s = tvNombrees.getText().toString();
        if (!remin){
            mPrinter.OpenBlackSearch();
            mPrinter.PrintChars("\n");
        }else {
            mPrinter.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        if (s.contains("\n")){
            s = s.replace("\n","");
        }

        createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, s);
        mode_enlarge = 0;
    }

    /**
     * 打印样式三：优先以条形码生成条码，没有条形码时使用商品编号
     */
    private void printThree() {
        // Style three: like style two, but the barcode encodes codigobarra when it is non-empty
        // and falls back to the article id otherwise.
        com.rsk.printerlibrary.PrinterManager mPrinter = K60PrinterUtils.getManager();
        String s = tvNombrees.getText().toString();
        if (!remin){
            mPrinter.OpenBlackSearch();
            mPrinter.PrintChars("\n");
        }else {
            mPrinter.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        if (s.contains("\n")){
            s = s.replace("\n","");
        }

        if (TextUtils.isEmpty(data.getCodigobarra())){
            createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, s);
        }else {
            createBarcode(data.getCodigobarra(), BarcodeFormat.CODE_128, 280, 120, s);
        }

        mode_enlarge = 0;
    }

    /**
     * Delivered on the main thread. An online node gets the success icon and an offline one the
     * error icon; in both cases the node address is shown in hex through Long.toHexString, so 255
     * shows as "ff".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNodeStatus(NodeStatusEvent nodeStatusEvent) {
        NodeStatus status = nodeStatusEvent.getStatus();
        String clientVersion = nodeStatusEvent.getClientVersion();
        Log.i(TAG, "onNodeStatus==接收事件");
        if (status.isOnline()) {
            /* This node is online */
            Log.i(TAG, "onNodeStatus==接收事件---在线");
            ivStatus.setImageResource(R.drawable.status_success);
            if (tvNetid != null) {
                tvNetid.setText(Long.toHexString(status.getAddress()));
            }
        } else {
            /* This node is offline. */
            Log.i(TAG, "onNodeStatus==接收事件---下线");
            setOfflineState();
            if (tvNetid != null) {
                tvNetid.setText(Long.toHexString(status.getAddress()));
            }
        }
    }

    /**
     * 私网为关闭状态
     */
    private void setOfflineState() {
        // Guarded against a null icon, so this can run whatever the view state.
        if (ivStatus != null) {
            ivStatus.setImageResource(R.drawable.status_error);
        }
    }

    /**
     * The connecting icon set first is replaced within the same call by the success or error icon,
     * chosen by the event's status. The node id label is then refreshed from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkListCheckedChangeEvent(NetworkStatusChangeEvent networkListCheckedChangeEvent) {
        ivStatus.setImageResource(R.drawable.status_conneting);
        if (networkListCheckedChangeEvent.isStatus()) {//开启VPN
            Log.i(TAG, "在线状态，在线");
            ivStatus.setImageResource(R.drawable.status_success);
        } else {
            Log.i(TAG, "在线状态，不在线");
            ivStatus.setImageResource(R.drawable.status_error);
        }
        setNodeIdText();
    }

    /**
     * Shows the id of the first stored AppNode; with no stored node the label keeps its text.
     */
    private void setNodeIdText() {
        ZerotierFixApplication application = (ZerotierFixApplication) getApplication();
        // forCurrentThread gives a query instance bound to the calling thread. This handler runs
        // on the main thread, as EventBus delivers the status event there.
        List<AppNode> nodes = application.getDaoSession().getAppNodeDao().queryBuilder().build().forCurrentThread().list();
        // list() returns a list, so only the empty case needs a check.
        if (!nodes.isEmpty()) {
            tvNetid.setText(nodes.get(0).getNodeIdStr());
        }
    }


    /**
     * Builds the style-two label view: the barcode widened by scaleBitmap, an up arrow for rb1, a
     * down arrow for rb2 or no arrow for rb3, the code text, the price block and the name split
     * over two lines. The view is then rendered to a bitmap and sent to the built-in printer.
     */
    public void createBarcode(String barStr, BarcodeFormat barType, Integer width, Integer height, String message) {
        if (barStr.contains("\n") || barStr.contains("\r")) {
            barStr = barStr.replace("\n", "").trim();
            barStr = barStr.replace("\r", "").trim();
        }
        try {
            // On Android the default charset is UTF-8, so encoding with it and decoding as "utf-8"
            // gives back the same text.
            String barcodeStr = new String(barStr.getBytes(), "utf-8");
            Bitmap bmp = BitmapUtils.encode2dAsBitmap(barcodeStr, barType, width, height);
            MyLinearLayoutTwoLineStyleTwo myLinearLayoutTwoLineStyleTwo = new MyLinearLayoutTwoLineStyleTwo(this);
             // Only this style widens the barcode; createBarcode1 prints it unscaled.
             Bitmap bitmap = scaleBitmap(bmp);

            if (rb1.isChecked()) {
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.VISIBLE);
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setImageResource(R.drawable.arro_up);
            }
            if (rb2.isChecked()) {
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.VISIBLE);
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setImageResource(R.drawable.arro_down);
            }
            // When none of the three buttons is checked, the arrow keeps the layout's own setting.
            if (rb3.isChecked()) {//隐藏箭头
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.GONE);
            }
            myLinearLayoutTwoLineStyleTwo.getImageView().setImageBitmap(bitmap);

            myLinearLayoutTwoLineStyleTwo.getTvCode().setText(barStr);

            // With a positive discount, the label shows the reduced price large, the percent in
            // the shop-name slot and the old price struck through. Otherwise it shows the shop
            // name if one is set, the fixed text "PVP Iva Inc" and the normal price.
            if (data.getDescuento() > 0) {

                DecimalFormat d = new DecimalFormat("0.00");
                // new BigDecimal(double) keeps the discount's exact binary value; whole
                // percentages like 20.0 are exact.
                BigDecimal db = new BigDecimal("100");
                BigDecimal discount = db.subtract(new BigDecimal(data.getDescuento()));
                BigDecimal decimal1 = new BigDecimal("" + data.getPreciodetalle());

                // Reduced price = price × (100 − discount) / 100. For 10.00 at 20%, that is 10 ×
                // 80 / 100 = 8. Dividing by 100 always ends in a finite decimal, so divide without
                // a scale never throws here.
                BigDecimal divide = decimal1.multiply(discount).divide(new BigDecimal("100"));
                // Kept as text with its two decimals, so the text used for sizing below is "8.00".
                // A price of 12.50 sizes as "12.50", five characters.
                String priceText = divide.setScale(2, RoundingMode.HALF_UP).toPlainString();

                if (rb1.isChecked()) {

                    // Font size steps down with text length: up to 4 characters gives 58dip,
                    // exactly 5 gives 50dip, and 6 or more gives 45dip. The two smaller sizes also
                    // push the arrow down by a 10dp top margin. For example, "9.99" gets 58,
                    // "12.55" gets 50 and "123.45" gets 45.
                    if (String.valueOf(priceText).length() <= 4) {//[0,4]
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                    } else if ((String.valueOf(priceText).length() > 4) && (String.valueOf(priceText).length() <= 5)) {//[5]
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                    } else if (String.valueOf(priceText).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                    }
                }

                if (rb2.isChecked()) {
                    if (String.valueOf(priceText).length() <= 4) {//[0,4]
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                    } else if ((String.valueOf(priceText).length() > 4) && (String.valueOf(priceText).length() <= 5)) {//[5]
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                    } else if (String.valueOf(priceText).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                    }
                }

                // With the unit first, the size is chosen again from the full text including the
                // unit, so "€ 8.00" has six characters and gets 45dip. With switchPoint on, this
                // resize happens only when rb1 or rb2 is checked; without it, it always happens.
                TextView tvPrice1 = myLinearLayoutTwoLineStyleTwo.getTvPrice();
                if (firstPrintUnit) {
                    String myprice1 = unit + " " + priceText;

                    // The comma swap keeps the same length, so "€ 8,00" sizes exactly like "€
                    // 8.00".
                    if (switchPoint) {
                        String myp
                                = myprice1.replace(".", ",");
                        tvPrice1.setText(myp);
                        if (rb1.isChecked()) {
                            if (myp.length() <= 4) {//[0,4]
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                            } else if ((myp.length() > 4) && (myp.length() <= 5)) {//[5]
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                e.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(e);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                            } else if (myp.length() > 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                e.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(e);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                            }
                        }
                        if (rb2.isChecked()) {
                            if (myp.length() <= 4) {//[0,4]
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                            } else if ((myp.length() > 4) && (myp.length() <= 5)) {//[5]
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                e.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(e);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                            } else if (myp.length() > 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                e.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(e);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                            }
                        }
                    } else {
                        // Here the size follows the full text whatever arrow button is checked;
                        // for example, "€ 12.50" has seven characters and gets 45dip.
                        tvPrice1.setText(myprice1);
                        if (myprice1.length() <= 4) {//[0,4]
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                        } else if ((myprice1.length() > 4) && (myprice1.length() <= 5)) {//[5]
                            ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                            LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                            e.setMargins(0, dp2px(this, 10), 0, 0);
                            ivArrow.setLayoutParams(e);
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                        } else if (myprice1.length() > 5) {
                            ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                            LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                            e.setMargins(0, dp2px(this, 10), 0, 0);
                            ivArrow.setLayoutParams(e);
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                        }
                    }
                } else {
                    // With the unit after, there is no second resize, so the size chosen from the
                    // bare price stands; "8.00€" keeps the 58dip chosen for "8.00".
                    String price2 = priceText + unit;
                    if (switchPoint) {
                        tvPrice1.setText(price2.replace(".", ","));
                    } else {
                        tvPrice1.setText(price2);
                    }
                }
                // The discount is cut to a whole percent for its label, for example 20.0 gives
                // "20% Dto.".
                int discount1 = (int) data.getDescuento();
                TextView tvShopName = myLinearLayoutTwoLineStyleTwo.getTvShopName();
                tvShopName.setText(discount1 + "% Dto.");
                tvShopName.setVisibility(View.VISIBLE);
                TextView tvOld = myLinearLayoutTwoLineStyleTwo.getTvOld();
                tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                // The struck-through old price is the undiscounted preciodetalle with two
                // decimals, followed by the unit, e.g. "10.00€".
                String priceOld = d.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));
                tvOld.setText(priceOld + unit);

            } else {
                // The no-discount label uses a 13dip size for the "PVP Iva Inc" line and for the
                // shop name.
                myLinearLayoutTwoLineStyleTwo.getTvOld().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // An empty or unset shop name hides its slot, so the label has no blank line
                // there.
                if (!TextUtils.isEmpty(shopName)) {
                    TextView tvShopName = myLinearLayoutTwoLineStyleTwo.getTvShopName();
                    tvShopName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tvShopName.setText(shopName);
                    tvShopName.setVisibility(View.VISIBLE);
                } else {
                    myLinearLayoutTwoLineStyleTwo.getTvShopName().setVisibility(View.GONE);
                }
                TextView tvOld1 = myLinearLayoutTwoLineStyleTwo.getTvOld();
                tvOld1.setText("PVP Iva Inc");


                DecimalFormat d = new DecimalFormat("0.00");
                // The size is chosen from the two-decimal price without the unit: "12.50" has five
                // characters and gets 50dip, and it only applies when rb1 or rb2 is checked.
                BigDecimal db = new BigDecimal(String.valueOf(data.getPreciodetalle()));
                String f = d.format(db);
                // With rb3 checked, neither sizing block runs and the price keeps the layout's own
                // text size.
                if (rb1.isChecked()) {
                if (String.valueOf(f).length() <= 4) {//[0,4]
                    myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                } else if ((String.valueOf(f).length() > 4) && (String.valueOf(f).length() <= 5)) {//[5]
                    ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                    LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                    e.setMargins(0, dp2px(this, 10), 0, 0);
                    ivArrow.setLayoutParams(e);
                    myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                } else if (String.valueOf(f).length() > 5) {
                    ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                    LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                    e.setMargins(0, dp2px(this, 10), 0, 0);
                    ivArrow.setLayoutParams(e);
                    myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                }
                }

                if (rb2.isChecked()) {
                    if (String.valueOf(f).length() <= 4) {//[0,4]
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58);
                    } else if ((String.valueOf(f).length() > 4) && (String.valueOf(f).length() <= 5)) {//[5]
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                    } else if (String.valueOf(f).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams e = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        e.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(e);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                    }
                }

                // Unlike the discount branch, the text is not resized again after the unit is
                // added.
                TextView tvPrice1 = myLinearLayoutTwoLineStyleTwo.getTvPrice();
                if (firstPrintUnit) {
                    String price2 = d.format(db);
                    String myprice1 = unit + " " + price2;
                    if (switchPoint) {
                        tvPrice1.setText(myprice1.replace(".", ","));
                    } else {
                        tvPrice1.setText(myprice1);
                    }

                } else {

                    String price2 = d.format(db);
                    String price3 = price2 + unit;
                    if (switchPoint) {
                        tvPrice1.setText(price3.replace(".", ","));
                    } else {
                        tvPrice1.setText(price3);
                    }
                }
            }

            // Names are split into lines of 26 characters, and anything past 52 is dropped. A
            // 30-character name prints 26 characters and then 4; a 60-character name prints
            // characters 0–25 and 26–51.
            if (message.length()>=26){

                myLinearLayoutTwoLineStyleTwo.getTvName().setText(message.substring(0,26));
                if (message.length()>=52){
                    myLinearLayoutTwoLineStyleTwo.getTvName1().setText(message.substring(26,52));
                }else {
                    myLinearLayoutTwoLineStyleTwo.getTvName1().setText(message.substring(26,message.length()));
                }
            }else {
                myLinearLayoutTwoLineStyleTwo.getTvName().setText(message);
                // Short names leave the second line filled with spaces rather than empty.
                myLinearLayoutTwoLineStyleTwo.getTvName1().setText("             ");
            }

            // The view is drawn into a bitmap and printed scaled. The label then ends with a
            // black-mark advance or four line feeds, matching the remin setting applied before
            // printing.
            Bitmap loadBitmapFromView = BitmapUtils.loadBitmapFromView(myLinearLayoutTwoLineStyleTwo);
            com.rsk.printerlibrary.PrinterManager mPrinter = K60PrinterUtils.getManager();
            mPrinter.PrintBitmapScale(loadBitmapFromView);
            if (!remin){
                mPrinter.PrintBlackSearch();
            }else {
                mPrinter.PrintChars("\n\n\n\n");
            }


           } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 生成样式一的标签图片并打印
     *
     * @param barStr
     * @param format
     * @param width
     * @param height
     * @param message
     * @param price
     */
    public void createBarcode1(String barStr, BarcodeFormat format, Integer width, Integer height, String message, String price) {
        // Builds the style-one label from the given price text. Line breaks are stripped from the
        // code; the barcode is drawn at the given size, the comma swap is applied to the price,
        // and the name gets the same 26/52-character split as in createBarcode. The label is
        // printed centred.
        if (barStr.contains("\n") || barStr.contains("\r")) {
            barStr = barStr.replace("\n", "").trim();
            barStr = barStr.replace("\r", "").trim();
        }
        try {
            // The same UTF-8 round trip as in createBarcode, which leaves the text unchanged.
            String barcodeStr = new String(barStr.getBytes(), "utf-8");
            Bitmap bmp = BitmapUtils.encode2dAsBitmap(barcodeStr, format, width, height);
            MyLinearLayoutTwoLIneStyleOne myLinearLayoutTwoLIneStyleOne = new MyLinearLayoutTwoLIneStyleOne(this);
            myLinearLayoutTwoLIneStyleOne.getImageView().setImageBitmap(bmp);

            // The price text arrives already built with "PVP: " and the unit, so the swap also
            // affects any "." inside the unit.
            if (switchPoint) {
                myLinearLayoutTwoLIneStyleOne.getTvPrice().setText(price.replace(".", ","));
            } else {
                myLinearLayoutTwoLIneStyleOne.getTvPrice().setText(price);
            }

            if (message.length()>=26){
                myLinearLayoutTwoLIneStyleOne.getTvName().setText(message.substring(0,26));
                if (message.length()>=52){
                    myLinearLayoutTwoLIneStyleOne.getTvName1().setText(message.substring(26,52));
                }else {
                    myLinearLayoutTwoLIneStyleOne.getTvName1().setText(message.substring(26,message.length()));
                }
            }else {
                myLinearLayoutTwoLIneStyleOne.getTvName().setText(message);
                myLinearLayoutTwoLIneStyleOne.getTvName1().setText("             ");
            }
            myLinearLayoutTwoLIneStyleOne.getTvCode().setText(barStr);
            Bitmap loadBitmapFromView = BitmapUtils.loadBitmapFromView(myLinearLayoutTwoLIneStyleOne);
            com.rsk.printerlibrary.PrinterManager mPrinter = K60PrinterUtils.getManager();

            // Centre alignment is set before the bitmap, so the label is centred on the paper;
            // createBarcode sets no alignment.
            mPrinter.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            mPrinter.PrintBitmapScale(loadBitmapFromView);
            if (!remin){
                mPrinter.PrintBlackSearch();
            }else {
                mPrinter.PrintChars("\n\n\n\n");
            }



        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 初始化模块
     */
    void initP() {
        // Initialises the printer utilities and queries the printer library's version. Any
        // exception is printed and swallowed.
        try {
            PrinterUtils.getInstance().init();
            com.rsk.printerlibrary.PrinterManager.getInstance().getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Intent parameter named data hides the data field inside this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens report success by returning a result code equal to the request code, and
        // both results lead to a lookup of the returned articuloid.
        if (requestCode == 100 && resultCode == 100) {
            String articuloid = data.getStringExtra("articuloid");
            getPrice(articuloid);
        }
        if (requestCode == 101 && resultCode ==101){
            String articuloid = data.getStringExtra("articuloid");
            getPrice(articuloid);
        }
    }

    /**
     * Converts dp to pixels by screen density, and adding 0.5 before truncating rounds to the
     * nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Registers the two scan receivers and the Bluetooth disconnect receiver, rereads every
     * printing and network preference so changes made in other screens apply, registers with
     * EventBus and updates the network and printer icons. onPause undoes each registration.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter scanDataIntentFilter = new IntentFilter();
        scanDataIntentFilter.addAction(SCAN_ACTION);
        // From Android 13 on, a receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, scanDataIntentFilter,RECEIVER_NOT_EXPORTED);

        } else {
            registerReceiver(mScanReceiver, scanDataIntentFilter);
        }
        // The second receiver listens for ACTION_SCAN_SEND_IMAGE under the same not-exported rule.
        IntentFilter noPicDataIntentFilter = new IntentFilter();
        noPicDataIntentFilter.addAction(ACTION_SCAN_SEND_IMAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, noPicDataIntentFilter,RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, noPicDataIntentFilter);
        }


        //本地存储
        SharedPreferences sp2 = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        // The default true selects four line feeds instead of black-mark search when nothing is
        // stored.
        remin = sp2.getBoolean("remin", true);
        if(!TextUtils.isEmpty(sp2.getString("Ip", ""))){
            ip = sp2.getString("Ip","");
        }
        if(!TextUtils.isEmpty(sp2.getString("port", ""))){
            port = sp2.getString("port","");
        }

        /*********************货币单位*********************
         */
        unit = sp2.getString("unit", "");
        /*********************店铺名称*********************
         */
        if(!TextUtils.isEmpty(sp2.getString("shopName", ""))){
            shopName = sp2.getString("shopName","");
        }
        /*********************单位打印顺序*********************
         */
        firstPrintUnit = sp2.getBoolean("firstPrintUnit", true);

        /*********************是否将小数点转换为逗号*********************
         */
        switchPoint = sp2.getBoolean("switchPoint", false);

        // Defaults 0 and 1 map the two buttons to printOne and printTwo.
        printStypeOneIsFirst = sp2.getInt("printStypeOneIsFirst",0);
        printStypeTwoIsSecond = sp2.getInt("printStypeTwoIsSecond",1);
        // Running this again applies a changed scan mode and puts focus back in the key field in
        // mode 2.
        setFocusAndMode();

        // Registering here as well as in onStart means the activity is registered again after
        // onPause removes it.
        if (!eventBus.isRegistered(this)) {
            Log.i(TAG, "onResume-注册eventBUs");
            eventBus.register(this);
        }
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        String netSwitch = sp.getString("netSwitch", "0");
        Log.i(TAG, "返回-netSwitch==" + netSwitch);
        String changeNet = sp.getString("nettype", "2");
        // In private-network mode, the status and service requests are sent again now that the
        // activity is registered to receive the answers.
        if (changeNet.equals("0")) {
            Log.i(TAG, "返回-私网检查VPN状态netSwitch==" + netSwitch);
            eventBus.post(new NodeStatusRequestEvent());
            // 请求客户端运行状态和节点详细信息
            eventBus.post(new IsServiceRunningRequestEvent());
            //根据私网开关显示状态
            if (netSwitch.equals("0")){
                ivStatus.setImageResource(R.drawable.status_error);
            }else {
                ivStatus.setImageResource(R.drawable.status_success);
            }
            // The stored client id is shown until onNodeStatus or setNodeIdText replaces it.
            String clientid = sp.getString("Clientid", "");
            tvNetid.setText(clientid);
        } else {
            //本地模式下隐藏私网状态
            Log.i(TAG, "返回-changeNet==本地模式，不显示");
            ivStatus.setVisibility(View.INVISIBLE);
            tvNetid.setVisibility(View.INVISIBLE);
       }
        // 根据蓝牙打印机连接状态设置图标颜色
        if (PrefUtils.getBoolean(this, "bluetooth_print_enabled", false)) {
            // 再次检查连接状态
            if (PrinterManager.getInstance().isConnected()) {
                // 如果已连接，则设置颜色为绿色
                ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, com.galnotra.common.R.color.green));
            } else {
                // 未连接时恢复为默认的白色
                ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            // 如果开关关闭，确保图标恢复原样
            ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }

        // 初始化并注册蓝牙断开监听器
        if (bluetoothStateReceiver == null) {
            // Reused across resumes, so register and unregister always act on the same receiver
            // object.
            bluetoothStateReceiver = new BluetoothStateReceiver();
        }
        // Only ACL disconnects are delivered, and the receiver then checks that it was the
        // connected printer that dropped.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothStateReceiver, filter);
        Log.d(TAG, "蓝牙断开监听器已注册。");

    }

    /**
     * Unregisters all three receivers that onResume registered, keeping every registration paired,
     * and removes the activity from EventBus, so scans and status events are not handled while
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
        // mScanReceiver is always registered in onResume, so it is unregistered without a check.
        unregisterReceiver(mScanReceiver);
        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }

        // Guarded because onStop also unregisters, and EventBus would complain about unregistering
        // twice.
        if (eventBus.isRegistered(this)) {
            Log.i(TAG, "onPause-取消注册eventBUs");
            eventBus.unregister(this);
        }
        // 在页面不可见时取消注册
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
            Log.d(TAG, "蓝牙断开监听器已反注册。");
        }
    }

    /**
     * Unregisters again when needed; after onPause this finds the activity already unregistered.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (eventBus.isRegistered(this)) {
            Log.i(TAG, "onStop-取消注册eventBUs");
            eventBus.unregister(this);
        }
    }

    /**
     * Finds the main views and wires the picture, arrow buttons, cost-row visibility and Bluetooth
     * icon. onCreate calls this before anything else touches a view.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivSetting = findViewById(R.id.iv_setting);
        ivBluetoothPrint = findViewById(R.id.iv_bluetooth_print);
        ivStatus = findViewById(R.id.iv_status);
        tvNetid = findViewById(R.id.tv_netid);
        etKey = findViewById(R.id.et_key);
        tvQuery = findViewById(R.id.tv_query);
        btCreate = findViewById(R.id.bt_create);
        btPrint = findViewById(R.id.bt_print);
        btClear = findViewById(R.id.bt_clear);
        cv = findViewById(R.id.cv);
        tvArticuloid = findViewById(R.id.tv_articuloid);
        tvCodigobarra = findViewById(R.id.tv_codigobarra);
        tvNombrees = findViewById(R.id.tv_nombrees);
        tvNombrecn = findViewById(R.id.tv_nombrecn);
        tvClaseid = findViewById(R.id.tv_claseid);
        tvPreciocoste = findViewById(R.id.tv_preciocoste);
        tvPreciodetalle = findViewById(R.id.tv_preciodetalle);
        tvPreciomayor = findViewById(R.id.tv_preciomayor);
        tvProveedorid = findViewById(R.id.tv_proveedorid);
        tvKucun = findViewById(R.id.tv_kucun);
        tvDiscount = findViewById(R.id.tv_discount);
        loadingLayout = findViewById(R.id.loading_layout);

        ivPic = findViewById(R.id.iv_pic);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full image is requested only when a thumbnail exists, and it is fetched by
                // the article id.
                String dibujo = data == null ? "" : data.getDibujo();
                if (dibujo.isEmpty()) return;
                else showImageDialog(data.getArticuloid());
            }
        });
        rg = findViewById(R.id.rg);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        // The cost-price row is shown only when the "switchJhj" preference is true; it is read
        // once here, so a change applies when the activity is created again.
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        boolean switchJhj = sp.getBoolean("switchJhj", false);
        LinearLayout preciocosteLayout = findViewById(R.id.preciocosteLayout);
        preciocosteLayout.setVisibility(switchJhj ? View.VISIBLE : View.GONE);

        // 设置蓝牙打印图标的点击事件
        ivBluetoothPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BluetoothSettingActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Shuts down the built-in printer when the activity is destroyed; failures are printed and
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "ro.serialno" system property through reflection on the hidden SystemProperties
     * class and returns null if any step fails.
     */
    private String getDeviceSerial() {
        Class<?> c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is a static method, so the class passed as the receiver is ignored by invoke.
            String deviceId = (String) get.invoke(c, "ro.serialno");
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取AndroidID
     *
     * @param context
     * @return
     */
    public static String getAndroidID(Context context) {
        // Returns the secure ANDROID_ID setting for this device and user.
        String strAndroId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return strAndroId;
    }

    /**
     * After any successful printer connection, automatic or manual, the icon turns green only when
     * Bluetooth printing is enabled and the manager reports a live connection; otherwise it is
     * white.
     */
    @Override
    public void onConnectionSuccess(Printer printer, String deviceAddress, String deviceName) {
        super.onConnectionSuccess(printer, deviceAddress, deviceName);
        // 无论自动还是手动连接成功，都执行此操作
        if (PrefUtils.getBoolean(this, "bluetooth_print_enabled", false)) {
            // 检查连接状态
            if (PrinterManager.getInstance().isConnected()) {
                // 设置颜色为绿色
                ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, com.galnotra.common.R.color.green ));
            } else {
                // 未连接时恢复为默认的白色
                ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            // 如果开关关闭，确保图标恢复原样
            ivBluetoothPrint.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * 父类的连接失败回调
     * @param errorMessage 错误信息
     */
    @Override
    public void onConnectionFailed(String errorMessage) {
        // Only delegates to the base class; the icon colour is left as it was.
        super.onConnectionFailed(errorMessage);
    }

    /**
     * 内部类：蓝牙广播接收器，用于监听蓝牙连接断开事件。
     */
    private class BluetoothStateReceiver extends android.content.BroadcastReceiver {
        /**
         * Reacts only when the disconnected device's address equals the address of the printer the
         * manager holds as connected. It then marks the manager disconnected, turns the icon white
         * and offers a reconnect to the stored address in a dialog that cannot be dismissed by
         * back or outside taps.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action ends handling at once.
            if (intent == null || intent.getAction() == null) return;

            // 监听蓝牙断开（ACL层连接断开）事件
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                // 获取断开连接的设备对象
                BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The isConnected check means a second disconnect for the same printer, after
                // onDisconnect, is ignored.
                PrinterManager printerManager = PrinterManager.getInstance();
                // 确保事件只在当前连接的设备断开时处理
                if (disconnectedDevice != null && printerManager.isConnected() &&
                        disconnectedDevice.getAddress().equals(printerManager.getDeviceAddress())) {

                    Log.w(TAG, "监听到打印机物理断开，更新状态。");

                    // 更新连接状态
                    printerManager.onDisconnect();

                    // 更新UI
                    ivBluetoothPrint.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));

                    Toast.makeText(MainActivity.this, "蓝牙已断开", Toast.LENGTH_SHORT).show();

                    // 弹窗提示用户
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("连接已断开")
                            .setMessage("打印机连接已断开，是否立即尝试重新连接？")
                            .setPositiveButton("重新连接", (dialog, which) -> {
                                // 获取上次连接的设备地址
                                String deviceAddress = PrefUtils.getString(MainActivity.this, "deviceAddress", "");
                                // An empty stored address only produces a toast, and no connection
                                // attempt is made.
                                if (!TextUtils.isEmpty(deviceAddress)) {
                                    Toast.makeText(MainActivity.this, "正在尝试重新连接...", Toast.LENGTH_SHORT).show();
                                    autoConnect(deviceAddress);
                                } else {
                                    Toast.makeText(MainActivity.this, "未找到上次连接的打印机地址", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }

}
