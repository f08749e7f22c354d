/*
 * Looks up a product by code on a local server, shows it on a card and prints shelf labels on a
 * K60 printer. When the launching intent sets isCloudMode, a miss falls back to a cloud endpoint,
 * and a hit there offers a dialog that adds the product to the local server. Codes come from the
 * query button, the scanner's Enter action in scan mode 2, two scan broadcasts, a returning add or
 * edit screen, and a finished create, and each of these calls getPrice, which posts to
 * /articulo/scan on the saved ip and port. A local hit fills the card. A local miss either clears
 * the card and keeps the code in emptycode, or calls queryFromCloud, whose hit opens a dialog that
 * posts the product to /articulo/add through createProduct and then looks it up again. The fields
 * data and getData hold the shown product for printing and editing, clearUIData resets both, and
 * onResume reloads print settings and reapplies the scan mode each time the screen returns.
 */
package com.galnotra.changepriceandprint3.query.newcloudquery.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.NetworkStatusChangeEvent;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.CategoryResponse;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.price.priceprint.ui.AddMessageActivity;
import com.galnotra.changepriceandprint3.price.priceprint.ui.EditMessageActivity;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleOne;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLineStyleTwo;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.query.newcloudquery.CloudEndpointDialog;
import com.galnotra.changepriceandprint3.query.newcloudquery.data.NewCloudProductResponse;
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
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;
import com.zerotier.sdk.NodeStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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
 * A single screen for product lookup and label printing, built on SimpleHwScanActivity. Network,
 * scan and print state is shared through fields, so each callback reads whatever the latest lookup
 * or onResume left there.
 */
public class NewCloudQueryActivity extends SimpleHwScanActivity {

    public static final String TAG = "NewCloudQueryActivity";
    /**
     * Host of the local product server. This default is kept only while the saved "Ip" preference
     * is empty, since onCreate and onResume replace it otherwise. Every local URL (scan, add,
     * getClass) is built from it at call time.
     */
    private String ip = "203.0.113.1";
    /**
     * Port paired with ip. It is replaced the same way from the saved "port" preference when that
     * preference is non-empty.
     */
    private String port = "8069";
    /**
     * Currency text printed before or after prices. onResume overwrites it from the "unit"
     * preference without an emptiness check, so after the first resume an unset preference gives
     * an empty unit, not this default.
     */
    private String unit = "€";

    /**
     * Set in onCreate on devices below Android P, or on newer ones only when
     * PermissionChecker.requestReadPhoneState returns true; otherwise it stays null.
     */
    private String deviceId;
    /**
     * Last code that no lookup found. It is set by a local miss outside cloud mode and by cloud
     * misses and cloud errors. btCreate passes it to AddMessageActivity, and it is null until the
     * first miss.
     */
    private String emptycode;
    private TextView tvTitle;
    private ImageView ivSetting;
    private ImageView ivStatus;
    private TextView tvNetid;
    private TextView tvQuery;
    private EditText etKey;
    private Button btCreate;
    private Button btPrint;
    private Button btClear;
    /**
     * Product card. getPrice shows it as a lookup starts, queryFromCloud hides it while the cloud
     * answers and shows it again on a hit, and failed creates hide it. clearUIData empties its
     * fields but leaves its visibility alone.
     */
    private CardView cv;
    private TextView tvArticuloid;//内码
    private TextView tvCodigobarra;//条码
    private TextView tvNombrees;//名称ES
    private TextView tvNombrecn;//名称CN
    private TextView tvClaseid;//类别
    private TextView tvPreciocoste;//进货价
    private TextView tvPreciodetalle;//零售价
    private TextView tvPreciomayor;//批发价
    private TextView tvProveedorid;//供应商
    private TextView tvKucun;//库存
    private TextView tvDiscount;//折扣
    /**
     * Shown when getPrice starts, and hidden by updateUIWithData, clearUIData or getPrice's error
     * callback.
     */
    private RelativeLayout loadingLayout;//加载布局
    private RadioGroup rg;//打印时带箭头
    /**
     * Only their checked state is read, by createBarcode. rb1 and rb2 put an up or down arrow on
     * the style-two label and also enable most of its price-size rules, while rb3 hides the arrow.
     */
    private RadioButton rb1, rb2, rb3;//向上，向下箭头，无箭头

    /**
     * Shop line for undiscounted style-two labels. onResume sets it only from a non-empty saved
     * value, so clearing the preference leaves the earlier name in place until the activity is
     * recreated.
     */
    private String shopName;
    /**
     * Label styles for the two print buttons, read in onResume with defaults 0 and 1. Value 0
     * prints with printOne, 1 with printTwo, and any other value with printThree. btPrint uses
     * printStypeOneIsFirst and btClear uses printStypeTwoIsSecond.
     */
    private int printStypeOneIsFirst, printStypeTwoIsSecond;
    /**
     * Read in onResume with default true. When false, each print opens the printer's black search
     * and feeds one line before the label, then ends with PrintBlackSearch. When true, black
     * search is closed and the label is followed by four line feeds.
     */
    private boolean remin;
    /**
     * True, the default, puts unit before the price with a space, as in "€ 7.50". False appends it
     * directly, as in "7.50€".
     */
    private boolean firstPrintUnit;
    /**
     * When true, every '.' in the printed price text becomes ',', so "12.90€" prints as "12,90€".
     * The default is false.
     */
    private boolean switchPoint;

    private int align_mode = 0;
    private boolean bold = false;
    private int mode_enlarge = 0;
    private BarcodeFormat barcodeFormat;
    private int mBarcode1DType;
    private String barContent = "12345678";

    // 云端查询相关变量
    private String cloudApiUrl = "http://203.0.113.2:5000";
    /**
     * Set from the launching intent's "isCloudMode" extra in initCloutQuery. When true, local
     * misses go to queryFromCloud, the cloud settings icon can be used, and the category and
     * supplier bar is shown.
     */
    private boolean isCloudMode = false;
    
    // 供应商、类别相关
    private List<CategoryResponse.DataBean> categoryList = new ArrayList<>();
    /**
     * Replaced by fetchSuppliers with the repository's data, which may be null; showSupplierDialog
     * checks for both null and empty.
     */
    private List<Supplier> supplierList = new ArrayList<>();
    /**
     * Category and supplier attached by createProduct. Each defaults to the first loaded entry and
     * changes through its picker.
     */
    private CategoryResponse.DataBean selectedCategory;
    private Supplier selectedSupplier;
    /**
     * Views of the category and supplier bar. They are looked up only in cloud mode and stay null
     * otherwise, which is why initClass checks tvCategory before writing to it.
     */
    private LinearLayout layoutCategory;
    private TextView tvCategory, tvSupplier, btnSaveCategory;
    /**
     * Created anew by each fetchSuppliers call.
     */
    private SupplierRepository supplierRepository;
    
    // 添加商品弹窗
    private Dialog addProductDialog;

    /**
     * Looks up code s on the local server and routes the answer. It builds a fresh OkHttp client
     * with 10 second connect, read and write timeouts plus the logging interceptor, and posts
     * {"articuloid": s} as JSON to /articulo/scan. A "200" with data fills the card. A "200"
     * without data, or a "404", is a miss: queryFromCloud handles it in cloud mode, otherwise the
     * card is cleared.
     */
    private void getPrice(String s) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);//连接时长10秒
        builder.readTimeout(10, TimeUnit.SECONDS);//读写时长，分别设置10秒
        builder.writeTimeout(10, TimeUnit.SECONDS);

        builder.addInterceptor(loggingInterceptor);
        // Mirrors the code into the input field, so a code from a broadcast or a returning screen
        // can be queried again with tvQuery.
        etKey.setText(s);
        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cv.setVisibility(View.VISIBLE);
            }
        });

        // 禁用查询按钮，防止重复点击
        tvQuery.setEnabled(false);
        
        // 关闭可能存在的之前的对话框
        if (addProductDialog != null && addProductDialog.isShowing()) {
            // A new lookup closes any add dialog left from an earlier cloud hit, so that dialog
            // never stays open over a different product.
            addProductDialog.dismiss();
        }

        // Hidden again by updateUIWithData, clearUIData or the error callback below.
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // With a constant key and a String value, put has nothing to reject here; the wrap
            // only satisfies the checked exception.
            jsonObject.put("articuloid", s);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // RequestBody.create(MediaType, String) encodes the text in the media type's charset,
        // UTF-8 here.
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        // tag(this) files the request under this activity in OkGo, so requests can be found or
        // cancelled by that tag. client(...) makes this request use the timeouts and logging built
        // above instead of OkGo's default client.
        PostRequest<String> post = OkGo.<String>post("http://" + ip + ":" + port + "/articulo/scan")
                .tag(this)
                .client(builder.build())
                .upRequestBody(requestBody);
        // Both callbacks re-enable tvQuery first, so the button is usable again however the
        // request ends.
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // 查询完成，启用查询按钮
                tvQuery.setEnabled(true);

                // The body is parsed as GetPriceSuccess, and its code is compared as text against
                // "200" and "404".
                String body = response.body();
                GetPriceSuccess getPriceSuccess = new Gson().fromJson(body, GetPriceSuccess.class);

                if (getPriceSuccess.getCode().equals("200")) {
                    if (getPriceSuccess.getData() != null) {
                        // 查找到商品，使用公共方法更新UI
                        data = getPriceSuccess.getData();
                        // data and getData get the same bean here and in queryFromCloud. The print
                        // buttons read data, and the card click hands getData to
                        // EditMessageActivity.
                        getData=data;
                        // updateUIWithData also hides the loading layout.
                        updateUIWithData(data);
                    } else {
                        // 200但数据为空，本地库没有，如果开启了云端模式则去云端查询
                        if (isCloudMode) {
                            // In cloud mode a local miss is not reported yet. queryFromCloud
                            // decides the sound and, on a miss, updates emptycode.
                            Toast.makeText(NewCloudQueryActivity.this, "正在查询云端数据...", Toast.LENGTH_SHORT).show();
                            queryFromCloud(s);
                        } else {
                            // Outside cloud mode a miss empties the card, plays the tip sound and
                            // keeps the code in emptycode, so btCreate can open AddMessageActivity
                            // with it.
                            clearUIData();
                            MediaPlayer.create(NewCloudQueryActivity.this, R.raw.tip).start();
                            emptycode = s;
                        }
                    }
                } else if (getPriceSuccess.getCode().equals("404")) {
                    // 本地库没有找到，如果开启了云端模式则去云端查询
                    if (isCloudMode) {
                        // A "404" is handled exactly like a "200" without data.
                        Toast.makeText(NewCloudQueryActivity.this, "正在查询云端数据...", Toast.LENGTH_SHORT).show();
                        queryFromCloud(s);
                    } else {
                        clearUIData();
                        MediaPlayer.create(NewCloudQueryActivity.this, R.raw.tip).start();
                        emptycode = s;
                    }
                }
                // In scan mode 2 the field is cleared after every successful reply, so the next
                // scanned code starts in an empty field.
                if (scantype == 2) {
                    etKey.setText("");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // 查询完成，启用查询按钮
                tvQuery.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                // 专门处理超时错误
                if (response.getException() instanceof SocketTimeoutException) {
                    // The timeout test must stay ahead of the IOException test.
                    // SocketTimeoutException is itself an IOException, so it would otherwise get
                    // the generic connection message.
                    Toast.makeText(NewCloudQueryActivity.this, "请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    MediaPlayer.create(NewCloudQueryActivity.this, R.raw.tip2).start();
                } else if (response.getException() instanceof IOException) {
                    Toast.makeText(NewCloudQueryActivity.this, "无法连接服务器，请检查网络", Toast.LENGTH_SHORT).show();
                    MediaPlayer.create(NewCloudQueryActivity.this, R.raw.tip2).start();
                } else {
                    // Any other failure shows the exception's own message and plays no sound.
                    Toast.makeText(NewCloudQueryActivity.this, "查询失败: " + response.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Applies the saved scan mode. The "scantype" preference is stored as text (default "0") and
     * must parse as an integer, and the value goes both to the scanner and into scantype for
     * getPrice. In mode 2, codes arrive through etKey: the field takes focus, TYPE_NULL marks it
     * as not editable through the soft keyboard, and the editor listener starts a lookup. This
     * runs when the scanner connects and again on each onResume, so scanManager must already be
     * set.
     */
    private void setFocusAndMode() {
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String scantypeValue = sharedPreferences.getString("scantype", "0");
        scantype = Integer.parseInt(scantypeValue);
        scanManager.setScanMode(scantype);

        if (scantype == 2) {
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // The whole field content is taken as the code.
                    String barcode = NewCloudQueryActivity.this.etKey.getText().toString();
                    // IME_NULL is the action id reported for an Enter key press. A non-empty field
                    // is queried, and the event is consumed either way.
                    if (i == EditorInfo.IME_NULL) {

                        if (!StringUtils.isEmpty(barcode)) {
                            getPrice(barcode);

                        }
                        return true;
                    }


                    // Any other editor action clears the field and returns false, so the default
                    // handling still runs.
                    NewCloudQueryActivity.this.etKey.setText("");
                    return false;
                }
            });
        }
    }

    /**
     * Order matters here. initView runs first because every later step uses its views, ip and port
     * are read before initClass builds its URL from them, and initCloutQuery sets isCloudMode
     * before the settings icon is configured from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, com.example.SpeedDialog.R.color.colorPrimary);
        
        initView();

        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3",
                Context.MODE_PRIVATE);
        // Each preference is read once to test it and again to assign it. An empty saved value
        // keeps the current field.
        String Ip = sharedPreferences.getString("Ip", "");
        if (!TextUtils.isEmpty(Ip)) {
            this.ip = sharedPreferences.getString("Ip", "");
        }
        String port = sharedPreferences.getString("port", "");
        if (!TextUtils.isEmpty(port)) {
            this.port = sharedPreferences.getString("port", "");
        }
        // Starts loading categories. The reply arrives later, and until then updateUIWithData
        // finds no category names to show.
        initClass();
        initCloutQuery();

        //注册扫描
        try {
            // The scanner connects asynchronously, and setFocusAndMode runs from onConnected once
            // the scanner can accept the mode.
            scanManager = Scanner.getInstance();
            Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {
                    setFocusAndMode();
                }
            });
            
            // 初始化K60打印工具
            initK60PrintUtil();

            // Before Android P the device id is read at once. From P on it is read only when
            // PermissionChecker.requestReadPhoneState returns true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                deviceId = DeviceIdUtil.getDeviceId(NewCloudQueryActivity.this);
            } else {
                if (PermissionChecker.requestReadPhoneState(NewCloudQueryActivity.this)) {
                    deviceId = DeviceIdUtil.getDeviceId(NewCloudQueryActivity.this);
                }
            }
        } catch (Exception e) {
            // Any exception in the scanner, printer or device-id setup is only logged, so the
            // button listeners below are still attached.
            e.printStackTrace();
        }

        // The cloud endpoint icon is shown and clickable only in cloud mode. Elsewhere it is
        // invisible but keeps its layout space.
        ivSetting.setVisibility(isCloudMode ? View.VISIBLE : View.INVISIBLE);
        ivSetting.setEnabled(isCloudMode);
        ivSetting.setOnClickListener(v -> {
            // The dialog's callback replaces cloudApiUrl for later cloud queries. initCloutQuery
            // read the starting value through CloudEndpointDialog.getCurrentDomain.
            CloudEndpointDialog.show(this, (apiUrl) -> {
                cloudApiUrl = apiUrl;
            });
        });

        // Opens the add screen with emptycode, which is null before any miss, under request 101.
        // onActivityResult queries the returned articuloid when that screen answers with result
        // 101.
        btCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewCloudQueryActivity.this, AddMessageActivity.class);

                intent.putExtra("emptycode", emptycode);

                startActivityForResult(intent, 101);
            }
        });
        // The card opens the edit screen only when a product is shown, handing it over through
        // DataHolder. A result of 100 makes onActivityResult query the product again.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData != null) {
                    DataHolder.set(getData);
                    Intent intent = new Intent(NewCloudQueryActivity.this, EditMessageActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(NewCloudQueryActivity.this, "请先扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });

        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();

        // Prints with the style chosen by printStypeOneIsFirst. With no product (data is null
        // before any hit and after clearUIData) the click does nothing.
        btPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                if (printStypeOneIsFirst == 0) {
                    printOne();
                } else if (printStypeOneIsFirst == 1) {
                    printTwo();
                } else {
                    printThree();
                }
            }
        });

        // Queries the typed text unchanged; getPrice writes it back into the same field.
        tvQuery.setOnClickListener(v -> {
            if(TextUtils.isEmpty(etKey.getText().toString())){
                Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
                return;
            }

            getPrice(etKey.getText().toString());
        });

        // This button also prints, using printStypeTwoIsSecond (default 1, so printTwo) and the
        // same null check as btPrint.
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                if (printStypeTwoIsSecond == 0) {
                    printOne();
                } else if (printStypeTwoIsSecond == 1) {
                    printTwo();
                } else {
                    printThree();
                }

            }


        });
        // Only nettype "0" (the default is "2") posts requests for node status and service state
        // over EventBus. Any other value hides the status icon and the network id. netSwitch is
        // only logged here.
        String netSwitch = sharedPreferences.getString("netSwitch", "0");//私网检查VPN状态
        Log.i(TAG, "netSwitch==" + netSwitch);
        String isLocalSeting = sharedPreferences.getString("nettype", "2");
        if (isLocalSeting.equals("0")) {//私网检查VPN状态
            Log.i(TAG, "私网检查VPN状态netSwitch==" + netSwitch);
            eventBus.post(new NodeStatusRequestEvent());
            eventBus.post(new IsServiceRunningRequestEvent());

        } else {//本地
            Log.i(TAG, "changeNet==本地模式，不显示");
            ivStatus.setVisibility(View.INVISIBLE);
            tvNetid.setVisibility(View.INVISIBLE);
        }

        // getPrice adds this interceptor to each client it builds, so these levels decide what a
        // lookup logs: BODY logs full request and response bodies.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);               //log颜色级别，决定了log在控制台显示的颜色

    }

    /**
     * 初始化K60打印工具
     */
    private void initK60PrintUtil() {
        // 初始化K60打印工具
        new Thread(() -> {
            // Runs on a separate thread. init and the print density of 35 are applied there, and a
            // failure is only logged.
            try {
                K60PrinterUtils.getInstance().init();
                // 设置打印浓度
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, and onResume registers too, so
        // both places check first.
        if (!eventBus.isRegistered(this)) {
            Log.i(TAG, "onStart-注册eventBUs");
            eventBus.register(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only passes the result on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 从云端查询商品数据
     */
    private void queryFromCloud(String articuloId) {

        // Asks the cloud endpoint for a product the local server lacks. A hit opens
        // showAddProductDialog and fills the card from the cloud fields, with defaults for what
        // the cloud does not send. A miss or an error empties the card, plays allnoexist or tip2,
        // and records emptycode. A reply that cannot be read plays dataerror.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cv.setVisibility(View.INVISIBLE);
            }
        });

        // 构建云端查询URL（GET请求）
        String cloudQueryUrl = cloudApiUrl + "/get_remote_articulo_with_precio_coste?id=" + Uri.encode(articuloId);

        // 创建OkHttpClient（设置超时时间）
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        // 创建GET请求
        GetRequest<String> request = OkGo.<String>get(cloudQueryUrl)
                .tag(this)
                .client(client);

        // 执行云端查询请求
        request.execute(new StringCallback() {
            // The id goes Uri.encode'd in the query string of a GET, so "A B&C" is sent as
            // "A%20B%26C". The GET uses 5 second timeouts, shorter than the local lookup's 10, and
            // no logging interceptor.
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Any exception while parsing or mapping drops to the catch below. It plays
                    // dataerror and leaves emptycode unchanged.
                    String responseBody = response.body();
                    // 使用NewCloudProductResponse数据类
                    Gson gson = new Gson();
                    NewCloudProductResponse cloudResponse = gson.fromJson(responseBody, NewCloudProductResponse.class);

                    if (cloudResponse.getSuccess() && cloudResponse.getData() != null) {
                        // 云端找到商品，显示添加商品弹窗
                        showAddProductDialog(cloudResponse.getData());

                        // 将云端数据填充到UI界面上
                        GetPriceSuccess.DataBean dataBean = new GetPriceSuccess.DataBean();
                        // Maps the cloud record onto the local bean, so updateUIWithData and the
                        // print methods can use it like a local hit.
                        NewCloudProductResponse.DataBean cloudProduct = cloudResponse.getData();

                        // 安全设置字段，null时使用空字符串
                        dataBean.setArticuloid(cloudProduct.getArticuloID() != null ? cloudProduct.getArticuloID() : "");
                        dataBean.setCodigobarra(cloudProduct.getCodigoBarra() != null ? cloudProduct.getCodigoBarra() : "");
                        dataBean.setNombrees(cloudProduct.getNombreES() != null ? cloudProduct.getNombreES() : "");
                        dataBean.setNombrecn(cloudProduct.getNombreCN() != null ? cloudProduct.getNombreCN() : "");
                        dataBean.setClaseid(""); // 云端数据暂无类别
                        
                        // 处理价格字段 - 将String转换为Double
                        try {
                            // Cloud prices arrive as text: "3.5" becomes 3.5, while null or text
                            // that is not a number becomes 0.0.
                            dataBean.setPreciocoste(cloudProduct.getPrecioCoste() != null ?
                                Double.parseDouble(cloudProduct.getPrecioCoste()) : 0.0);
                        } catch (Exception e) {
                            dataBean.setPreciocoste(0.0);
                        }
                        
                        try {
                            dataBean.setPreciodetalle(cloudProduct.getPrecioDetalle() != null ?
                                Double.parseDouble(cloudProduct.getPrecioDetalle()) : 0.0);
                        } catch (Exception e) {
                            dataBean.setPreciodetalle(0.0);
                        }
                        
                        dataBean.setPreciomayor(0.0); // 云端数据暂无批发价
                        dataBean.setProveedordd(""); // 云端数据暂无供应商
                        dataBean.setDescuento(0.0); // 云端数据暂无折扣
                        // A zero stock makes the card show "0".
                        dataBean.setStockda(BigDecimal.ZERO); // 云端数据暂无库存，卡片显示0

                        // 设置到全局变量
                        data = dataBean;
                        getData = dataBean;

                        // 更新UI
                        updateUIWithData(dataBean);
                        // Shown explicitly because the card was hidden at the start of this
                        // method.
                        cv.setVisibility(View.VISIBLE);

                        MediaPlayer.create(NewCloudQueryActivity.this, R.raw.exist2).start();
                    } else {
                        // 云端也没找到，显示全部未查到提示音
                        clearUIData();
                        // Neither source has the code, so the card is cleared and the code is kept
                        // for btCreate.
                        MediaPlayer.create(NewCloudQueryActivity.this, R.raw.allnoexist).start();
                        emptycode = articuloId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 解析失败，显示数据错误提示音
                    clearUIData();
                    MediaPlayer.create(NewCloudQueryActivity.this, R.raw.dataerror).start();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // 查询失败，清空界面数据
                clearUIData();

                // 检查是否是404错误
                if (response != null && response.getRawResponse() != null &&
                    response.getRawResponse().message().equals("Not Found")) {
                    // 404错误，显示全部未查到提示音
                    MediaPlayer.create(NewCloudQueryActivity.this, R.raw.allnoexist).start();
                    // A missing product is recognised from the HTTP reason phrase "Not Found". Any
                    // other failure, including a null response, plays tip2 instead. Both branches
                    // keep the code in emptycode.
                    emptycode = articuloId;
                } else {
                    // 其他错误，显示tip2提示音
                    MediaPlayer.create(NewCloudQueryActivity.this, R.raw.tip2).start();
                    emptycode = articuloId;
                }
            }
        });
    }
    
    /**
     * 显示添加商品弹窗
     */
    private void showAddProductDialog(NewCloudProductResponse.DataBean cloudProduct) {
        // 关闭之前的对话框（如果存在）
        if (addProductDialog != null && addProductDialog.isShowing()) {
            // Only one add dialog exists at a time, so a newer cloud hit replaces the older one.
            addProductDialog.dismiss();
        }
        
        // Builds a dialog prefilled from the cloud record. The user confirms the article id,
        // barcode, name and cost, and must enter a sale price; create then hands the edited values
        // to createProduct. The dialog is kept in addProductDialog so getPrice and createProduct
        // can dismiss it.
        addProductDialog = new Dialog(this);
        addProductDialog.setContentView(R.layout.dialog_add_product);
        
        // 设置弹窗大小
        Window window = addProductDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // On a screen 1080 px wide the dialog becomes 864 px wide; the cast drops any
            // fraction.
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8); // 设置宽度为屏幕宽度的80%
            window.setAttributes(layoutParams);
        }
        
        // 初始化弹窗中的控件
        EditText etArticleId = addProductDialog.findViewById(R.id.et_article_id);
        EditText etBarcode = addProductDialog.findViewById(R.id.et_barcode);
        EditText etName = addProductDialog.findViewById(R.id.et_name);
        EditText etCostPrice = addProductDialog.findViewById(R.id.et_cost_price);
        EditText etSalePrice = addProductDialog.findViewById(R.id.et_sale_price);
        Button btnCreate = addProductDialog.findViewById(R.id.btn_create);
        ImageView ivClose = addProductDialog.findViewById(R.id.iv_close);
        
        // 控制进货价布局显示
        LinearLayout jhjContainer = addProductDialog.findViewById(R.id.jhj_container);
        // The cost row here follows SettingsManager.getSwitchJhj(), while the card's cost row
        // follows the "switchJhj" preference read in initView.
        jhjContainer.setVisibility(SettingsManager.getSwitchJhj() ? View.VISIBLE : View.GONE);

        // 设置默认值
        etArticleId.setText(cloudProduct.getArticuloID());
        etBarcode.setText(cloudProduct.getCodigoBarra());
        etName.setText(cloudProduct.getNombreES());

        // 设置成本价并显示为两位小数
        try {
            // A cost of "3.456" shows as "3.46". A null or non-numeric cost throws and the field
            // shows "0.00". DecimalFormat uses the default locale's symbols, so some locales write
            // a comma instead of the point.
            double costPrice = Double.parseDouble(cloudProduct.getPrecioCoste());
            DecimalFormat df = new DecimalFormat("0.00");
            etCostPrice.setText(df.format(costPrice));
        } catch (Exception e) {
            etCostPrice.setText("0.00");
        }

        // The sale price starts empty because the create button requires it.
        etSalePrice.setText(""); // 销售价格置空

        // 设置关闭按钮点击事件
        ivClose.setOnClickListener(v -> {
            if (addProductDialog != null && addProductDialog.isShowing()) {
                addProductDialog.dismiss();
            }
        });
        
        // 禁止点击外部区域关闭对话框
        addProductDialog.setCanceledOnTouchOutside(false);

        // 设置创建按钮点击事件
        btnCreate.setOnClickListener(v -> {
            // 验证输入
            String salePrice = etSalePrice.getText().toString().trim();
            // The sale price must be non-empty and numeric. "5" is sent as "5.00", and "abc" is
            // refused with a message. The cost field is passed on as typed, without this check.
            if (TextUtils.isEmpty(salePrice)) {
                Toast.makeText(this, "请输入销售价", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 验证销售价是否为有效数字，并格式化为两位小数
            try {
                double priceValue = Double.parseDouble(salePrice);
                DecimalFormat df = new DecimalFormat("0.00");
                salePrice = df.format(priceValue);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "销售价必须是数字", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 创建商品
            createProduct(cloudProduct, etArticleId.getText().toString().trim(), 
                         etBarcode.getText().toString().trim(), 
                         etName.getText().toString().trim(),
                         etCostPrice.getText().toString().trim(), 
                         salePrice);
        });
        
        // 显示弹窗
        addProductDialog.show();
    }
    
    

    /**
     * 获取供应商列表
     */
    private void fetchSuppliers() {
        // Loads the supplier list asynchronously. On success it replaces supplierList and
        // preselects the first supplier, showing its Spanish name in the bar; on failure it shows
        // the repository's message. It runs only from initCloutQuery in cloud mode, where
        // tvSupplier has been looked up.
        supplierRepository = new SupplierRepository();
        supplierRepository.getAllSuppliers(new SupplierRepository.SupplierCallback<List<Supplier>>() {
            @Override
            public void onSuccess(ApiResponse<List<Supplier>> growableApiResponse) {
                supplierList = growableApiResponse.getData();
                // 设置默认供应商
                if (supplierList != null && !supplierList.isEmpty()) {
                    selectedSupplier = supplierList.get(0);
                    tvSupplier.setText(selectedSupplier.getNombreES());
                }
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(NewCloudQueryActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 创建商品
     */
    private void createProduct(NewCloudProductResponse.DataBean cloudProduct, String articleId,
                              String barcode, String name, String costPrice, String salePrice) {
        // Both selections are required. initClass and fetchSuppliers pick the first entry by
        // default, so these checks only fail while those lists are empty or failed to load.
        if (selectedCategory == null) {
            Toast.makeText(NewCloudQueryActivity.this, "请先选择类别", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedSupplier == null) {
            Toast.makeText(NewCloudQueryActivity.this, "请先选择供应商", Toast.LENGTH_SHORT).show();
            return;
        }
        // 构建请求数据
        JSONObject jsonObject = new JSONObject();
        try {
            // The posted record combines the edited dialog values with the cloud Chinese name, a
            // wholesale price of 0.0, the selected category id as text, the selected supplier's
            // EmpresaID and an empty observation. Cost and sale prices are sent as the dialog's
            // text.
            jsonObject.put("articuloid", articleId);
            jsonObject.put("codigobarra", barcode);
            jsonObject.put("nombrees", name);
            jsonObject.put("nombrecn", cloudProduct.getNombreCN());
            jsonObject.put("preciocoste", costPrice);
            jsonObject.put("preciodetalle", salePrice);
            jsonObject.put("preciomayor", 0.0);
            // selectedCategory and selectedSupplier are set, checked above. They default to the
            // first entries once initClass and fetchSuppliers have returned, and the user can
            // change them from the category bar.
            jsonObject.put("claseid", String.valueOf(selectedCategory.getClaseID()));
            jsonObject.put("empresaid", selectedSupplier.getEmpresaID());
            jsonObject.put("observacion", "");
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure ends the create after logging, with no message to the user.
            return;
        }
        
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        // Posted to /articulo/add with OkGo's default client, so neither the 10 second timeouts
        // nor the logging interceptor from getPrice apply.
        PostRequest<String> post = OkGo.<String>post("http://" + ip + ":" + port + "/articulo/add")
                .tag(this)
                .upRequestBody(requestBody);
        
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ChangePriceSuccess changePriceSuccess = new Gson().fromJson(response.body(), ChangePriceSuccess.class);
                // Success needs a non-null code equal to "200". Anything else, and any network
                // error, hides the card and keeps the dialog open for another try.
                if (changePriceSuccess.getCode() != null && changePriceSuccess.getCode().equals("200")) {
                    Toast.makeText(NewCloudQueryActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                    // 关闭弹窗并刷新产品信息
                    addProductDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-queries by the article id as sent, which differs from the scanned
                            // code if it was edited in the dialog, so the card shows the stored
                            // product.
                            getPrice(articleId);
                        }
                    });
                } else {
                    Toast.makeText(NewCloudQueryActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(NewCloudQueryActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
     * 清除UI中的商品数据，显示空状态
     */
    private void clearUIData() {
        // Nulling both product fields stops the print buttons and makes the card click ask for a
        // scan. The card's own visibility is left unchanged.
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
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 使用GetPriceSuccess数据更新UI界面
     */
    private void updateUIWithData(GetPriceSuccess.DataBean dataBean) {
        // Fills the card from a local or cloud bean and hides the loading layout. Id, barcode and
        // Spanish name are written only when non-empty, so a blank value keeps the earlier text,
        // while the Chinese name is written every time.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(dataBean.getArticuloid())) {
            tvArticuloid.setText(dataBean.getArticuloid());
        }

        if (!TextUtils.isEmpty(dataBean.getCodigobarra())) {
            tvCodigobarra.setText(dataBean.getCodigobarra());
        }

        if (!TextUtils.isEmpty(dataBean.getNombrees())) {
            tvNombrees.setText(dataBean.getNombrees());
        }
        tvNombrecn.setText(dataBean.getNombrecn());

        if(!TextUtils.isEmpty(dataBean.getClaseid())) {
            // The category id is matched against mCliass, the raw server list from initClass. A
            // match shows its Spanish name, and with no match the row keeps its earlier text. If
            // several entries share an id, the last one wins.
            for (int i = 0; i < mCliass.size(); i++) {
                if (!TextUtils.isEmpty(dataBean.getClaseid())) {
                    if (dataBean.getClaseid().equals(mCliass.get(i).getClaseid())) {
                        tvClaseid.setText(mCliass.get(i).getNombreES());
                    }
                }
            }
        }else{
            tvClaseid.setText("");
        }

        // Concatenation turns the stock into text, so BigDecimal.ZERO from a cloud hit shows "0".
        tvKucun.setText(""+dataBean.getStockda());
        
        // 处理价格字段（Double类型）
        tvPreciocoste.setText(decimalFormat.format(new BigDecimal(String.valueOf(dataBean.getPreciocoste()))));
        // Prices go through String.valueOf before BigDecimal, so 2.5 is formatted from "2.5" as
        // "2.50" rather than from the double's exact binary value.
        tvPreciodetalle.setText(decimalFormat.format(new BigDecimal(String.valueOf(dataBean.getPreciodetalle()))));
        tvPreciomayor.setText(decimalFormat.format(new BigDecimal(String.valueOf(dataBean.getPreciomayor()))));
        
        tvProveedorid.setText(dataBean.getProveedordd());

        // The discount shows as a whole percentage cut toward zero, so 12.7 shows "12% Dto.". A
        // value of 0 or less shows nothing.
        if (dataBean.getDescuento() > 0) {
            int dis = (int) dataBean.getDescuento();
            tvDiscount.setText(dis + "% Dto.");
        } else {
            tvDiscount.setText("");
        }

        loadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * 初始化云端查询功能
     */
    private void initCloutQuery() {
        // cloudApiUrl starts from the saved domain in either mode, and the ivSetting dialog can
        // change it later.
        cloudApiUrl = CloudEndpointDialog.getCurrentDomain(this);
        // 获取传递的isCloudMode参数
        isCloudMode = getIntent().getBooleanExtra("isCloudMode", false);
        
        // Cloud mode needs the category and supplier bar. Its views are looked up only here, the
        // suppliers load, and the two texts open the pickers.
        if (isCloudMode) {
            // 云端模式
            tvTitle.setText("云商品");
            layoutCategory = findViewById(R.id.layout_category);
            tvCategory = findViewById(R.id.tv_category);
            tvSupplier = findViewById(R.id.tv_supplier);
            btnSaveCategory = findViewById(R.id.btn_save_category);
            layoutCategory.setVisibility(View.VISIBLE);
            
            // 获取供应商列表
            fetchSuppliers();
            
            // 设置类别选择监听
            tvCategory.setOnClickListener(v -> showCategoryDialog());

            // 设置供应商选择监听（使用SupplierSelectBottomSheet）
            tvSupplier.setOnClickListener(v -> showSupplierDialog());
            
            // 设置保存按钮监听
            btnSaveCategory.setOnClickListener(v -> {
                // The save button only checks that both selections exist and confirms.
                // createProduct reads the selections directly, so nothing else is stored.
                if (selectedCategory == null) {
                    Toast.makeText(this, "请先选择类别", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedSupplier == null) {
                    Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * 显示类别选择对话框
     */
    private void showCategoryDialog() {
        // Categories come from initClass. Until its reply arrives the list is empty and the picker
        // reports that there is no data.
        if (categoryList == null || categoryList.isEmpty()) {
            Toast.makeText(this, "暂无类别数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // Names are laid out in the same order as categoryList, so the tapped index, which,
        // selects the matching entry.
        String[] categoryNames = new String[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            categoryNames[i] = categoryList.get(i).getNombreES();
        }

        new AlertDialog.Builder(this)
                .setTitle("选择类别")
                .setItems(categoryNames, (dialog, which) -> {
                    selectedCategory = categoryList.get(which);
                    tvCategory.setText(selectedCategory.getNombreES());
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示供应商选择对话框（使用SupplierSelectBottomSheet）
     */
    private void showSupplierDialog() {
        // The sheet lists supplierList, and its callback replaces selectedSupplier and the shown
        // name. A null or empty list shows a message instead.
        if (supplierList == null || supplierList.isEmpty()) {
            Toast.makeText(this, "暂无供应商数据", Toast.LENGTH_SHORT).show();
            return;
        }

        SupplierSelectBottomSheet bottomSheet = new SupplierSelectBottomSheet(
                this,
                supplierList,
                supplier -> {
                    selectedSupplier = supplier;
                    tvSupplier.setText(supplier.getNombreES());
                }
        );
        
        bottomSheet.show();
    }
    
    /**
     * 初始化类别列表
     */
    private void initClass() {
        // Posts with no body to /articulo/getClass on the current ip and port, using OkGo's
        // default client. On a "200" reply with data, the raw list is appended to mCliass and a
        // converted copy replaces categoryList.
        String url = "http://" + ip + ":" + port + "/articulo/getClass";
        OkGo.<String>post(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        GetClassSuccess getClassSuccess = new Gson().fromJson(response.body(), GetClassSuccess.class);
                        if (getClassSuccess.getCode().equals("200") && getClassSuccess.getData() != null) {
                            // addAll appends, so each call adds another copy of the raw list;
                            // onCreate calls this once.
                            mCliass.addAll(getClassSuccess.getData());
                            
                            // 转换为CategoryResponse.DataBean列表，用于保存
                            categoryList.clear();
                            for (GetClassSuccess.DataBean item : getClassSuccess.getData()) {
                                CategoryResponse.DataBean category = new CategoryResponse.DataBean();
                                try {
                                    // Category ids arrive as text: "12" becomes 12, while a
                                    // non-numeric id such as "A1" becomes 0.
                                    category.setClaseID(Integer.parseInt(item.getClaseid()));
                                } catch (NumberFormatException e) {
                                    category.setClaseID(0);
                                }
                                category.setNombreES(item.getNombreES());
                                category.setNombreCN("");
                                categoryList.add(category);
                            }
                            
                            // 设置默认类别
                            if (!categoryList.isEmpty()) {
                                // The first category becomes the default, so createProduct can run
                                // without the user picking one.
                                selectedCategory = categoryList.get(0);
                                // 类别控件仅在云端模式下初始化
                                if (tvCategory != null) {
                                    tvCategory.setText(selectedCategory.getNombreES());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Prints style one, rendered by createBarcode1: a 384×120 CODE_128 barcode of the article id,
     * the Spanish name from the card, and a "PVP:" price line built here.
     */
    private void printOne() {
        PrinterManager manager = K60PrinterUtils.getManager();
        if (!remin) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }

        mode_enlarge = 1;
        align_mode = 0;

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(data.getPreciodetalle()));
        String bigDecimalStr = decimalFormat.format(bigDecimal);

        String detailedPrice;
        // A retail price of 7.5 is formatted as "7.50". With unit "€", the line becomes "PVP: €
        // 7.50" when firstPrintUnit is set and "PVP: 7.50€" otherwise.
        if (firstPrintUnit) {
            detailedPrice = "PVP: " + unit + " " + bigDecimalStr;
        } else {
            detailedPrice = "PVP: " + bigDecimalStr + unit;
        }
        mode_enlarge = 0;

        // The name comes from the card text, not from data, so it is whatever updateUIWithData
        // last wrote. Line breaks are removed so the two-line split counts only visible
        // characters.
        String s = tvNombrees.getText().toString();
        String newS = s;
        if (s.contains("\n")) {
            newS = s.replace("\n", "");
        }
        createBarcode1(data.getArticuloid(), BarcodeFormat.CODE_128, 384, 120, newS, detailedPrice);

    }
    /**
     * 在图片高度不变的情况下 横向拉伸图片
     *
     * @param bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        // Stretches a bitmap to 1.2 times its width at the same height. The matrix moves the
        // centre to the origin, scales x by 1.2 and y by 1, then moves it to the centre of the
        // wider image. A 280×120 barcode becomes 336×120, and the filter flag smooths the
        // stretched bars.
        Matrix matrix = new Matrix();//矩阵
        float sx = (float) (bitmap.getWidth() * 1.2) / bitmap.getWidth();//X轴水平拉伸1.2倍，Y轴不变
        float sy = (float) ((bitmap.getHeight() * 1.0) / bitmap.getHeight());
        float px = -bitmap.getWidth() / 2f;//中心点X轴坐标
        float py = -bitmap.getHeight() / 2f;//中心点Y轴坐标
        matrix.postTranslate(px,py);
        matrix.postScale(sx, sy);
        px = (float) ((bitmap.getWidth() * 1.2) / 2);//图片中心点在拉伸后的位置
        py = bitmap.getHeight() / 2;//Y轴同理
        matrix.postTranslate(px,py);

        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }

    /**
     * Prints style two through createBarcode: a 280×120 barcode of the article id, widened by
     * scaleBitmap, with the arrow, discount and shop details.
     */
    private void printTwo() {
        PrinterManager manager = K60PrinterUtils.getManager();

        String s = tvNombrees.getText().toString();

        if (!remin) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;

        String newS = s;

        if (s.contains("\n")) {
            newS = s.replace("\n", "");
        }


        createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, newS);
        mode_enlarge = 0;

    }

    /**
     * Same as printTwo, except the barcode encodes the product's own barcode when it has one.
     */
    private void printThree() {
        PrinterManager manager = K60PrinterUtils.getManager();

        String s = tvNombrees.getText().toString();

        if (!remin) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;

        String newS = s;
        if (s.contains("\n")) {
            newS = s.replace("\n", "");
        }

        // An empty product barcode falls back to the article id.
        if (TextUtils.isEmpty(data.getCodigobarra())) {
            createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, newS);
        } else {
            createBarcode(data.getCodigobarra(), BarcodeFormat.CODE_128, 280, 120, newS);
        }

        mode_enlarge = 0;

    }

    /**
     * Looks up every card and control view. The cost row's visibility follows the "switchJhj"
     * preference (default false) and is set only here, so a changed setting applies once the
     * activity is recreated.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivSetting = findViewById(R.id.iv_setting);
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
        rg = findViewById(R.id.rg);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);

        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        boolean switchJhj = sharedPreferences.getBoolean("switchJhj", false);

        LinearLayout preciocosteLayout = findViewById(R.id.preciocosteLayout);
        preciocosteLayout.setVisibility(switchJhj ? View.VISIBLE : View.GONE);
    }


    /**
     * Created with the object, so it exists before onCreate sets its levels; getPrice adds it to
     * every client it builds.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGoLog");

    /**
     * Receives ACTION_SCAN_SEND_IMAGE broadcasts and queries their "data" extra as it is when
     * non-empty. It is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(barcodeStr)) {
                getPrice(barcodeStr);
            }
        }
    };


    /**
     * Last code received by either receiver.
     */
    private String barcodeStr;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Raw category list from initClass, used by updateUIWithData to turn a category id into a
     * name.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    /**
     * Receives SCAN_ACTION broadcasts. The "data" extra is trimmed before the empty check, so a
     * code made only of spaces is not queried.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data").trim();
            if (!TextUtils.isEmpty(barcodeStr)) {
                getPrice(barcodeStr);
            }
        }
    };
    /**
     * Shown product read by the print methods; null until a hit and again after clearUIData.
     */
    private GetPriceSuccess.DataBean data;
    /**
     * Same bean as data, handed to EditMessageActivity by the card click.
     */
    private GetPriceSuccess.DataBean getData = null;
    /**
     * Scan mode from setFocusAndMode. Value 2 routes codes through etKey and clears the field
     * after each lookup.
     */
    private int scantype;
    private Scanner scanManager;

    /**
     * 接收到节点网络状态
     *
     * @param nodeStatusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNodeStatus(NodeStatusEvent nodeStatusEvent) {
        // Delivered on the main thread. Online shows the success icon and offline the error icon,
        // and either way the node address is shown in hexadecimal, for example 255 as "ff".
        NodeStatus status = nodeStatusEvent.getStatus();
        nodeStatusEvent.getClientVersion();
        Log.i(TAG, "onNodeStatus==接收事件");

        if (status.isOnline()) {
            Log.i(TAG, "onNodeStatus==接收事件---在线");
            ivStatus.setImageResource(R.drawable.status_success);
            if (tvNetid != null)
                tvNetid.setText(Long.toHexString(status.getAddress()));
        } else {
            Log.i(TAG, "onNodeStatus==接收事件---下线");
            setOfflineState();
            if (tvNetid != null)
                tvNetid.setText(Long.toHexString(status.getAddress()));
        }
    }

    private void setOfflineState() {
        if (ivStatus != null)
            ivStatus.setImageResource(R.drawable.status_error);
    }

    /**
     * The connecting icon is replaced at once by success or error, according to the event, and
     * setNodeIdText then updates the id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkListCheckedChangeEvent(NetworkStatusChangeEvent event) {
        // 根据网络状态更新状态图标
        ivStatus.setImageResource(R.drawable.status_conneting);
        if (event.isStatus()) {
            Log.i(TAG, "在线状态，在线");
            ivStatus.setImageResource(R.drawable.status_success);
        } else {
            Log.i(TAG, "在线状态，不在线");
            ivStatus.setImageResource(R.drawable.status_error);

        }
        setNodeIdText();
    }

    private void setNodeIdText() {
        // forCurrentThread gives a query bound to the calling thread, here the main thread, where
        // EventBus delivers the status event. The first stored node's id is shown when any exist.
        List<AppNode> appNodeList = ((ZerotierFixApplication) getApplication()).getDaoSession().getAppNodeDao().queryBuilder()
                .build()
                .forCurrentThread()
                .list();
        if (!(appNodeList.isEmpty())) {
            tvNetid.setText(appNodeList.get(0).getNodeIdStr());
        }
    }

    /**
     * Renders and prints a style-two label. The code is cleaned of line breaks, encoded as a w×h
     * barcode and widened by scaleBitmap, and the arrow follows the checked radio button. A
     * positive discount prints the reduced price large, the percentage on the shop line and the
     * retail price struck through. Otherwise the retail price prints under "PVP Iva Inc" with the
     * shop name if set. The name is split into two 26-character lines, and the filled layout is
     * rendered to a bitmap and printed.
     */
    public void createBarcode(String code, BarcodeFormat format, Integer w, Integer h, String s) {
        String inputValue = code;
        // Both kinds of line break are removed and the result trimmed, so "1234\r\n" encodes as
        // "1234".
        if (inputValue.contains("\n") || inputValue.contains("\r")) {
            //发现扫描枪发出一下换行命令
            inputValue = inputValue.replace("\n", "").trim();
            inputValue = inputValue.replace("\r", "").trim();
        }
        try {
            // The String constructor with the "utf-8" charset name is what declares
            // UnsupportedEncodingException, which the catch at the end covers; when it is thrown,
            // nothing prints.
            Bitmap b = BitmapUtils.encode2dAsBitmap(new String(inputValue.getBytes(), "utf-8"),
                    format, w,
                    h);
            MyLinearLayoutTwoLineStyleTwo myLinearLayoutTwoLineStyleTwo = new MyLinearLayoutTwoLineStyleTwo(this);
            Bitmap bitmap1 = scaleBitmap(b);
            if (rb1.isChecked()) {
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.VISIBLE);
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setImageResource(R.drawable.arro_up);
            }
            if (rb2.isChecked()) {
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.VISIBLE);
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setImageResource(R.drawable.arro_down);
            }
            if (rb3.isChecked()) {
                myLinearLayoutTwoLineStyleTwo.getIvArrow().setVisibility(View.GONE);

            }
            myLinearLayoutTwoLineStyleTwo.getImageView().setImageBitmap(bitmap1);

            myLinearLayoutTwoLineStyleTwo.getTvCode().setText(inputValue);


            // Only a positive discount uses the discounted layout; 0 or a negative value prints
            // the plain price.
            if (data.getDescuento() > 0.0) {

                DecimalFormat decimalFormat = new DecimalFormat("0.00");


                //BigDecimal是一种能接受String的数据类型
                BigDecimal hundred = new BigDecimal("100");
                // new BigDecimal(double) takes the exact binary value, so a fractional discount
                // carries a long expansion; the rounding below absorbs it.
                BigDecimal discount = new BigDecimal(data.getDescuento());


                BigDecimal remainingPercent = hundred.subtract(discount);

                BigDecimal retail = new BigDecimal("" + data.getPreciodetalle());
                BigDecimal product = retail.multiply(remainingPercent);
                // Dividing a finite decimal by 100 ends in a finite decimal, so divide without a
                // scale cannot throw. For a retail price of 10.0 and a discount of 25, 10.0 × 75 =
                // 750.0 and the quotient is 7.5.
                BigDecimal discounted = product.divide(hundred);


                // The discounted price is rounded half-up to two places and kept as text with both
                // decimals. For example, 7.50 prints as "7.50" and 8.00 prints as "8.00".
                String discountPrice = discounted.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();

                // These size rules apply only while an arrow is chosen. Up to 4 characters prints
                // at 58sp, 5 at 50sp and more at 45sp, and the two larger cases also give the
                // arrow a 10dp top margin. For example, "7.50" gets 58sp and "12.50" gets 50sp.
                if (rb1.isChecked()) {
                    if (String.valueOf(discountPrice).length() <= 4) {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                    } else if (String.valueOf(discountPrice).length() > 4 && String.valueOf(discountPrice).length() <= 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                    } else if (String.valueOf(discountPrice).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                    }

                }
                if (rb2.isChecked()) {
                    if (String.valueOf(discountPrice).length() <= 4) {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                    } else if (String.valueOf(discountPrice).length() > 4 && String.valueOf(discountPrice).length() <= 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                    } else if (String.valueOf(discountPrice).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                    }
                }

                // With the unit first, the size is worked out again from the full text, overriding
                // the size set just above; in the comma case this happens only when an arrow is
                // chosen. For example, "€ 7.50" has 6 characters and prints at 45sp.
                if (firstPrintUnit) {
                    String detailPrice = unit + " " + discountPrice;
                    if (switchPoint) {
                        // With switchPoint, every '.' in the text becomes ','. For example, "€
                        // 7.50" becomes "€ 7,50".
                        String dPrice = detailPrice.replace(".", ",");
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(dPrice);
                        if (rb1.isChecked()) {
                            if (String.valueOf(dPrice).length() <= 4) {
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                            } else if (String.valueOf(dPrice).length() > 4 && String.valueOf(dPrice).length() <= 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams layoutParams = new
                                        LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(layoutParams);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                            } else if (String.valueOf(dPrice).length() > 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams layoutParams = new
                                        LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(layoutParams);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                            }
                        }
                        if (rb2.isChecked()) {
                            if (String.valueOf(dPrice).length() <= 4) {
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                            } else if (String.valueOf(dPrice).length() > 4 && String.valueOf(dPrice).length() <= 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams layoutParams = new
                                        LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(layoutParams);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                            } else if (String.valueOf(dPrice).length() > 5) {
                                ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                                LinearLayout.LayoutParams layoutParams = new
                                        LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                                layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                                ivArrow.setLayoutParams(layoutParams);
                                myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                            }
                        }
                    } else {
                        // Without the comma switch this sizing runs whichever arrow option is
                        // checked.
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(detailPrice);
                        if (String.valueOf(detailPrice).length() <= 4) {
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                        } else if (String.valueOf(detailPrice).length() > 4 && String.valueOf(detailPrice).length() <= 5) {
                            ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                            LinearLayout.LayoutParams layoutParams = new
                                    LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                            layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                            ivArrow.setLayoutParams(layoutParams);
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                        } else if (String.valueOf(detailPrice).length() > 5) {
                            ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                            LinearLayout.LayoutParams layoutParams = new
                                    LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                            layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                            ivArrow.setLayoutParams(layoutParams);
                            myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                        }

                    }
                } else {
                    // With the unit last the text is not measured again, so the size from the bare
                    // number stays.
                    String detailPrice = discountPrice + unit;
                    if (switchPoint) {
                        String dPrice = detailPrice.replace(".", ",");
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(dPrice);
                    } else {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(detailPrice);
                    }
                }
                // On discounted labels the shop line carries the discount. The percent is cut
                // toward zero, so 33.3 prints as "33% Dto.".
                int percent = (int) data.getDescuento();
                myLinearLayoutTwoLineStyleTwo.getTvShopName().setText(percent + "% Dto.");
                myLinearLayoutTwoLineStyleTwo.getTvShopName().setVisibility(View.VISIBLE);
                // setFlags replaces the paint's whole flag set with strike-through alone.
                myLinearLayoutTwoLineStyleTwo.getTvOld().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                String detailedPrice = decimalFormat.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));
                // The old price is the retail price with two decimals and the unit appended, with
                // no comma switch: 10.0 with "€" prints "10.00€".
                myLinearLayoutTwoLineStyleTwo.getTvOld().setText(detailedPrice + unit);
            } else {
                // Undiscounted labels use 13sp for the "PVP Iva Inc" line and for the shop name.
                myLinearLayoutTwoLineStyleTwo.getTvOld().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                if (!TextUtils.isEmpty(shopName)) {
                    myLinearLayoutTwoLineStyleTwo.getTvShopName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    myLinearLayoutTwoLineStyleTwo.getTvShopName().setText(shopName);
                    myLinearLayoutTwoLineStyleTwo.getTvShopName().setVisibility(View.VISIBLE);

                } else {
                    myLinearLayoutTwoLineStyleTwo.getTvShopName().setVisibility(View.GONE);
                }
                myLinearLayoutTwoLineStyleTwo.getTvOld().setText("PVP Iva Inc");
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Sizing here follows the same arrow-gated rules, measured on the bare two-decimal
                // retail price.
                String s1 = decimalFormat.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));
                if (rb1.isChecked()) {
                    if (String.valueOf(s1).length() <= 4) {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                    } else if (String.valueOf(s1).length() > 4 && String.valueOf(s1).length() <= 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                    } else if (String.valueOf(s1).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                    }

                }
                if (rb2.isChecked()) {
                    if (String.valueOf(s1).length() <= 4) {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58f);
                    } else if (String.valueOf(s1).length() > 4 && String.valueOf(s1).length() <= 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                    } else if (String.valueOf(s1).length() > 5) {
                        ImageView ivArrow = myLinearLayoutTwoLineStyleTwo.getIvArrow();
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(ivArrow.getLayoutParams());
                        layoutParams.setMargins(0, dp2px(this, 10), 0, 0);
                        ivArrow.setLayoutParams(layoutParams);
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                    }
                }

                // Unit position and comma switch work as in the discount branch, but the size is
                // not measured again.
                if (firstPrintUnit) {
                    String detailPrice = unit + " " + s1;

                    if (switchPoint) {
                        String s2 = detailPrice.replace(".", ",");
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(s2);
                    } else {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(detailPrice);
                    }
                } else {

                    String detailPrice = s1 + unit;
                    if (switchPoint) {
                        String s3 = detailPrice.replace(".", ",");
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(s3);
                    } else {
                        myLinearLayoutTwoLineStyleTwo.getTvPrice().setText(detailPrice);
                    }

                }

            }

            // Names shorter than 26 characters fill the first line and the second line gets blank
            // spaces. Longer names put characters 0 to 25 on the first line and 26 to 51 on the
            // second, so a 60-character name loses its last 8.
            int length = s.length();
            if (length >= 26) {

                myLinearLayoutTwoLineStyleTwo.getTvName().setText(s.substring(0, 26));
                if (length >= 52) {
                    myLinearLayoutTwoLineStyleTwo.getTvName1().setText(s.substring(26, 52));
                } else {
                    myLinearLayoutTwoLineStyleTwo.getTvName1().setText(s.substring(26, s.length()));
                }
            } else {
                myLinearLayoutTwoLineStyleTwo.getTvName().setText(s);
                myLinearLayoutTwoLineStyleTwo.getTvName1().setText("             ");
            }
            // The filled layout is drawn into a bitmap and sent to the K60 manager with
            // PrintBitmapScale.
            Bitmap bitmap = BitmapUtils.loadBitmapFromView(myLinearLayoutTwoLineStyleTwo);
            PrinterManager manager = K60PrinterUtils.getManager();
            manager.PrintBitmapScale(bitmap);
            if (!remin) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n");
            }


        } catch (UnsupportedEncodingException e) {
        }


    }

    /**
     * Renders and prints a style-one label. The barcode is used at its encoded size without
     * widening, the prepared price text gets the comma switch, and the name is split into two
     * 26-character lines as in createBarcode.
     */
    public void createBarcode1(String code, BarcodeFormat format, Integer w, Integer h, String s, String detailedPrice) {
        String inputValue = code;

        if (inputValue.contains("\n") || inputValue.contains("\r")) {
            //发现扫描枪发出一下换行命令
            inputValue = inputValue.replace("\n", "").trim();
            inputValue = inputValue.replace("\r", "").trim();

        }

        try {
            Bitmap b = BitmapUtils.encode2dAsBitmap(new String(inputValue.getBytes(), "utf-8"),
                    format, w,
                    h);

            MyLinearLayoutTwoLIneStyleOne myLinearLayoutTwoLIneStyleOne = new MyLinearLayoutTwoLIneStyleOne(this);

            myLinearLayoutTwoLIneStyleOne.getImageView().setImageBitmap(b);
            // With switchPoint, "PVP: 12.90€" prints as "PVP: 12,90€".
            if (switchPoint) {
                String s1 = detailedPrice.replace(".", ",");
                myLinearLayoutTwoLIneStyleOne.getTvPrice().setText(s1);
            } else {
                myLinearLayoutTwoLIneStyleOne.getTvPrice().setText(detailedPrice);
            }

            int length = s.length();
            if (length >= 26) {

                myLinearLayoutTwoLIneStyleOne.getTvName().setText(s.substring(0, 26));
                if (length >= 52) {
                    myLinearLayoutTwoLIneStyleOne.getTvName1().setText(s.substring(26, 52));
                } else {
                    myLinearLayoutTwoLIneStyleOne.getTvName1().setText(s.substring(26, s.length()));
                }
            } else {
                myLinearLayoutTwoLIneStyleOne.getTvName().setText(s);
                myLinearLayoutTwoLIneStyleOne.getTvName1().setText("             ");
            }


            // The code text under the barcode is the cleaned value, without line breaks.
            myLinearLayoutTwoLIneStyleOne.getTvCode().setText(inputValue);

            Bitmap bitmap = BitmapUtils.loadBitmapFromView(myLinearLayoutTwoLIneStyleOne);

            PrinterManager manager = K60PrinterUtils.getManager();


            // Alignment is set before the bitmap is sent, so the label prints centred.
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);

            manager.PrintBitmapScale(bitmap);
            if (!remin) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n");
            }

        } catch (UnsupportedEncodingException e) {
        }

    }

    /**
     * Starts the PrinterUtils printer and asks PrinterManager for its version; any failure is only
     * logged.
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
        // Here data is the returned Intent, which shadows the product field of the same name. Each
        // screen must answer with a result code equal to its request code (100 for edit, 101 for
        // add). The returned articuloid is then queried again, so the card shows the stored
        // values.
        if (requestCode == 100 && resultCode == 100) {
            String articuloid = data.getStringExtra("articuloid");
            getPrice(articuloid);
        }

        if (requestCode == 101 && resultCode == 101) {
            String articuloid = data.getStringExtra("articuloid");
            getPrice(articuloid);
        }

    }

    private int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. 10dp at density 2.75 is 27.5 and
        // becomes 28; at density 1.33 it is 13.3 and becomes 13.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Action matched by mbitmapReceiver's filter in onResume.
     */
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    /**
     * Action matched by mScanReceiver's filter in onResume.
     */
    private static final String SCAN_ACTION = "com.scanner.result";

    @Override
    protected void onResume() {
        // Each resume reloads what other screens may have changed: the receivers and bus
        // subscription that onPause removes, the server address, the print options and the scan
        // mode.
        super.onResume();

        //动态接受扫描广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);

        // From Android 13 a receiver flag is required, so RECEIVER_NOT_EXPORTED is passed; older
        // versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, filter);
        }

        //注册广播接收器接收扫描图片数据
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ACTION_SCAN_SEND_IMAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, filter1);
        }


        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        // Print options are read here, not in onCreate, so each print uses the latest values.
        // remin defaults to true, firstPrintUnit to true and switchPoint to false.
        remin = sharedPreferences.getBoolean("remin", true);
        String Ip = sharedPreferences.getString("Ip", "");
        if (!TextUtils.isEmpty(Ip)) {
            this.ip = sharedPreferences.getString("Ip", "");
        }
        String port = sharedPreferences.getString("port", "");
        if (!TextUtils.isEmpty(port)) {
            this.port = sharedPreferences.getString("port", "");
        }
        unit = sharedPreferences.getString("unit", "");
        if(!TextUtils.isEmpty(sharedPreferences.getString("shopName", ""))){
            shopName = sharedPreferences.getString("shopName", "");
        }
        firstPrintUnit = sharedPreferences.getBoolean("firstPrintUnit", true);

        switchPoint = sharedPreferences.getBoolean("switchPoint", false);

        printStypeOneIsFirst = sharedPreferences.getInt("printStypeOneIsFirst", 0);
        printStypeTwoIsSecond = sharedPreferences.getInt("printStypeTwoIsSecond", 1);

        // Reapplies the scan mode, which relies on the scanner instance set in onCreate.
        setFocusAndMode();
        if (!eventBus.isRegistered(this)) {
            Log.i(TAG, "onResume-注册eventBUs");
            eventBus.register(this);
        }
        String netSwitch = sharedPreferences.getString("netSwitch", "0");//私网检查VPN状态
        Log.i(TAG, "返回-netSwitch==" + netSwitch);
        String isLocalSeting = sharedPreferences.getString("nettype", "2");
        // In nettype "0", the icon first reflects the saved netSwitch ("0" shows error, anything
        // else success), and the saved "Clientid" is shown as the network id until onNodeStatus
        // replaces them.
        if (isLocalSeting.equals("0")) {//私网检查VPN状态
            Log.i(TAG, "返回-私网检查VPN状态netSwitch==" + netSwitch);
            eventBus.post(new NodeStatusRequestEvent());
            eventBus.post(new IsServiceRunningRequestEvent());
            if (netSwitch.equals("0")) {
                ivStatus.setImageResource(R.drawable.status_error);
            } else {
                ivStatus.setImageResource(R.drawable.status_success);
            }
            String Clientid = sharedPreferences.getString("Clientid", "");
            tvNetid.setText(Clientid);
        } else {//本地
            Log.i(TAG, "返回-changeNet==本地模式，不显示");
            ivStatus.setVisibility(View.INVISIBLE);
            tvNetid.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
        // Unregisters both receivers added in onResume, so each registration is paired with one
        // removal.
        unregisterReceiver(mScanReceiver);
        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }

        // The bus is unregistered here and checked again in onStop, so whichever runs first
        // unregisters and the other skips.
        if (eventBus.isRegistered(this)) {
            Log.i(TAG, "onPause-取消注册eventBUs");
            eventBus.unregister(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) {
            Log.i(TAG, "onStop-取消注册eventBUs");
            eventBus.unregister(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the K60 printer that initK60PrintUtil set up; a failure is only logged.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
