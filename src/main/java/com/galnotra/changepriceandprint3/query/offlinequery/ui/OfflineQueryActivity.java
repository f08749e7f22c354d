/*
 * Looks up a product in the local offline database by id or barcode, shows its fields, and prints
 * a barcode label for it on the K60 printer. A code arrives from one of two scanner broadcasts,
 * from the edit field in keyboard scan mode, or from the query button. queryDataByScanCode asks
 * ArticuloViewModel, converts the Articulo into a GetPriceSuccess.DataBean, keeps it in data and
 * getData and fills the text views; a miss or an error clears both and plays a tone. The print
 * methods combine data, the on-screen name, the arrow radio buttons and the preferences loaded in
 * onResume into a label view, render it to a bitmap and send it to the printer. onResume registers
 * both receivers and onPause unregisters them, and category names come once from the configured
 * server over HTTP.
 */
package com.galnotra.changepriceandprint3.query.offlinequery.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.price.priceprint.ui.EditMessageActivity;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleOne;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLineStyleTwo;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.galnotra.module_offline_pos.data.callback.DataCallback;
import com.galnotra.module_offline_pos.data.model.Articulo;
import com.galnotra.module_offline_pos.ui.viewmodel.ArticuloViewModel;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one looked-up product at a time: each successful lookup replaces data and getData and
 * refills the views, and each miss or error clears them.
 */
public class OfflineQueryActivity extends SimpleHwScanActivity {
    public static final String TAG = "OfflineQueryActivity";
    /**
     * Opened on "savedata-b3" in onCreate. It holds the switchJhj, autoPrint, arrowState and
     * scantype settings this screen reads, and onDestroy writes arrowState and autoPrint back to
     * it.
     */
    public SharedPreferences sp;
    /**
     * Scanner singleton fetched in onCreate; setFocusAndMode sets its scan mode.
     */
    private Scanner scanManager;
    private ImageView ivBack;
    private ImageView ivClearLocalDatabase; // 清空本地数据库按钮
    private ImageView ivAutoPrint; // 自动打印开关图标
    private LinearLayout autoPrintContainer; // 自动打印容器
    private ImageView ivStatus;
    private TextView tvNetid;
    private EditText etKey;
    private TextView tvQuery;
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
    private RadioGroup rg;
    /**
     * The three arrow choices for labels built by createBarcode: rb1 shows an up arrow, rb2 a down
     * arrow, rb3 no arrow.
     */
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;

    /**
     * Chooses what the print button prints: 0 gives printOne, 1 gives printTwo, and any other
     * value gives printThree. It is loaded in onResume with default 0, and the same number also
     * chooses the label for auto-print after a lookup.
     */
    private int printStypeOneIsFirst;
    /**
     * Same mapping for the second button, btClear, loaded in onResume with default 1. So by
     * default the first button prints the plain price label and the second the discount-aware one.
     */
    private int printStypeTwoIsSecond;

    private int mBarcode1DType;

    // 正在使用的（页面显示）
    private GetPriceSuccess.DataBean data;
    /**
     * Read from "remin" in onResume, default true. When true, each print method closes the
     * printer's black search and ends the label with four line feeds. When false, it opens black
     * search, sends a newline first and ends with PrintBlackSearch.
     */
    private boolean remin;
    /**
     * Holds the input of the most recent lookup that found nothing or failed; a successful lookup
     * does not reset it.
     */
    private String emptycode;

    private String deviceId;
    /**
     * Default server address and port, each replaced in onCreate and onResume by the "Ip" and
     * "port" preferences when those are non-empty. initClass builds its URL from the values as
     * they stand in onCreate.
     */
    private String ip = "203.0.113.1";
    private String port = "8069";
    //条码扫描开始
    private static final String SCAN_ACTION = "com.scanner.result";

    //调用打印
    private int align_mode = 0;
    private boolean bold = false;
    private int mode_enlarge = 0;

    //条码格式
    private BarcodeFormat barcodeFormat;
    /**
     * Last code taken from either broadcast receiver; each broadcast overwrites it.
     */
    private String barcodeStr;
    private String barContent = "12345678";


    /**
     * Scan mode parsed from the "scantype" preference, which is stored as a string; 2 is keyboard
     * mode. Integer.parseInt throws on a non-numeric stored value.
     */
    private int scantype;
    /**
     * Receives the scanner result broadcast while the activity is resumed. The "data" extra is
     * trimmed, and a null or blank result is ignored, so only a non-empty code starts a lookup.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("data");
            // Trimming drops surrounding whitespace, such as a trailing newline, before the code
            // reaches the database query.
            barcodeStr = result == null ? null : result.trim();
            if (!TextUtils.isEmpty(barcodeStr)) {
                queryDataByScanCode(barcodeStr);
            }
        }
    };

    /**
     * Only an initial value: onResume replaces it with the "unit" preference before the user can
     * print, and that preference defaults to the empty string.
     */
    private String unit = "€";
    /**
     * Set in onResume only when the "shopName" preference is non-empty, so a cleared preference
     * keeps the earlier name until the activity is recreated. Labels without discount show it.
     */
    private String shopName;
    /**
     * When true, the currency unit precedes the price with a space ("€ 12.50"); when false, it
     * follows with none ("12.50€"). Defaults to true in onResume.
     */
    private boolean firstPrintUnit;
    /**
     * When true, every '.' in the assembled price text becomes ',' before it goes on the label;
     * for example "12.50€" prints as "12,50€".
     */
    private boolean switchPoint;
    
    // 自动打印变量
    private boolean autoPrint = false;

    /**
     * Holds the same bean as data after a successful lookup and is nulled along with it. The card
     * click reads this field, while the print paths read data.
     */
    private GetPriceSuccess.DataBean getData = null;

    /**
     * Categories from initClass, appended on each successful response and searched linearly by
     * claseid in updateUIWithData. It stays empty until the request answers, and stays empty if it
     * fails.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();

    /**
     * Applies the preference scan mode to the scanner and, for keyboard mode, wires the edit
     * field. It runs when the scanner connects and on every onResume, so a mode changed in
     * settings takes effect when the user returns here.
     */
    private void setFocusAndMode() {
        //当前扫描模式
        scantype = Integer.parseInt(sp.getString("scantype", "0"));
        scanManager.setScanMode(scantype);
        switch (scantype) {
            case 2: {
                //键盘模式
                etKey.requestFocus();
                etKey.setFocusableInTouchMode(true);
                // TYPE_NULL keeps the field from offering text editing to the soft keyboard, while
                // key events still reach it and fill its text.
                etKey.setInputType(InputType.TYPE_NULL);
                // Setting a listener replaces the one from an earlier resume, so repeated calls do
                // not stack lookups.
                etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String key = etKey.getText().toString();
                        switch (actionId) {
                            // IME_NULL is the action id reported for the Enter key. The field's
                            // current text is looked up and the event is consumed; an empty field
                            // is consumed without a lookup.
                            case EditorInfo.IME_NULL:
                                if(!StringUtils.isEmpty(key)) {
                                    queryDataByScanCode(key);
                                }
                                return true;
                            default:
                                // Any other editor action empties the field and returns false, so
                                // default handling still runs.
                                etKey.setText("");
                                break;
                        }
                        return false;
                    }
                });

                break;
            }
            // Modes 0, 1 and any other value need nothing beyond the setScanMode call above.
            case 1:
            case 0:
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_query);
        sp = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        StatusBarUtils.setStatusBarColor(this, com.example.SpeedDialog.R.color.colorPrimary);
        // initView reads sp, so sp has to be opened on the line before it.
        initView();
        
        // 初始化ArticuloViewModel
        articuloViewModel = new ViewModelProvider(this).get(ArticuloViewModel.class);
        
        // 检查数据库中的商品数量
        articuloViewModel.getArticuloCount(new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // Only a warning: with zero rows every lookup will miss, but the screen still
                // opens and works.
                if (count <= 0) {
                    ToastUtils.showToast("数据库中没有商品数据，请先同步数据");
                    Log.w(TAG, "数据库中没有商品数据，请先同步数据");
                } else {
                    Log.d(TAG, "数据库中共有 " + count + " 条商品数据");
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "获取商品数量失败: " + error);
            }
        });


        // Reads the server address again before initClass, which builds its URL from ip and port
        // straight away; empty preferences keep the defaults.
        SharedPreferences ipport = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(ipport.getString("Ip", ""))) {
            ip = ipport.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(ipport.getString("port", ""))) {
            port = ipport.getString("port", "");
        }
        //初始化分类
        initClass();

        // Scanner and printer setup share this try. An exception is only printed, and the click
        // listeners below are still installed.
        try {
            //初始化扫描
            scanManager = Scanner.getInstance();
            // The scan mode is first applied from this connection callback; onResume applies it
            // again on every return.
            Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {
                    setFocusAndMode();
                }
            });

            //初始化打印模块
            initK60PrintUtil();
            // Below Android 9 the device id is read directly. From 9 on, it is read only when
            // requestReadPhoneState returns true.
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
        // The card opens EditMessageActivity with request code 100; the bean travels through
        // DataHolder, not the intent.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a looked-up product only a toast appears.
                if (getData != null) {
                    DataHolder.set(getData);
                    Intent intent = new Intent(OfflineQueryActivity.this, EditMessageActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(OfflineQueryActivity.this, "请先扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //条码格式
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();//条码类型
        //打印标签
        btPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs a product, because every label reads its prices and ids from
                // data.
                if (data == null) {
                    return;
                }
                // With the default 0, printOne prints the label; a stored 2 or -1 would select
                // printThree.
                if (printStypeOneIsFirst == 0) {
                    printOne();
                } else if (printStypeOneIsFirst == 1) {
                    printTwo();
                } else {
                    printThree();
                }
            }
        });
        // An empty field shows a toast here; queryDataByScanCode then shows its own message and
        // returns without querying.
        tvQuery.setOnClickListener(v -> {
            if (TextUtils.isEmpty(etKey.getText().toString())) {
                Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
            }
            queryDataByScanCode(etKey.getText().toString());
        });

        // This second button prints as well, choosing its label by printStypeTwoIsSecond instead
        // of printStypeOneIsFirst.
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

        // 返回按钮点击事件
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 清空本地数据库按钮点击事件
        ivClearLocalDatabase.setOnClickListener(new View.OnClickListener() {
            // A confirm dialog guards the delete; the cancel button passes a null listener, which
            // only dismisses the dialog.
            @Override
            public void onClick(View v) {
                // 显示确认对话框
                new AlertDialog.Builder(OfflineQueryActivity.this)
                        .setTitle("确认删除")
                        .setMessage("确定要删除所有商品数据吗？此操作无法恢复！")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 清空本地数据库
                                articuloViewModel.clearLocalArticulos(new DataCallback<Integer>() {
                                    // Only the local table is emptied. The product already shown,
                                    // data and getData stay as they are, so that product can still
                                    // be printed.
                                    @Override
                                    public void onSuccess(Integer rowsAffected) {
                                        // 使用ToastUtils.showToast显示通知
                                        ToastUtils.showToast("所有本地商品已删除");
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // 使用ToastUtils.showToast显示通知
                                        ToastUtils.showToast("本地商品删除失败");
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        
        // 自动打印开关点击事件
        autoPrintContainer.setOnClickListener(new View.OnClickListener() {
            // The flag is flipped in memory only. onDestroy saves it, and initView restores it
            // with its tint on the next creation.
            @Override
            public void onClick(View v) {
                // 切换自动打印状态
                if (autoPrint) {
                    autoPrint = false;
                    // 关闭状态，显示白色
                    ivAutoPrint.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                    Toast.makeText(OfflineQueryActivity.this, "关闭自动打印", Toast.LENGTH_SHORT).show();
                } else {
                    autoPrint = true;
                    // 开启状态，显示绿色
                    ivAutoPrint.setImageTintList(ColorStateList.valueOf(Color.GREEN));
                    Toast.makeText(OfflineQueryActivity.this, "开启自动打印", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * init() runs on a background thread, and printConcentration follows it there, once the
     * printer is initialised.
     */
    private void initK60PrintUtil() {
        new Thread(() -> {
            try {
                K60PrinterUtils.getInstance().init();
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                // A failed init is only printed; the print methods still call getManager later.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Only forwards to the framework; the device id is not read after the user answers the
     * permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 添加ArticuloViewModel
    private ArticuloViewModel articuloViewModel;
    
    // 根据扫描码查询数据，只从本地数据库查询
    private void queryDataByScanCode(String barcode) {
        // 检查输入是否为空
        if (TextUtils.isEmpty(barcode)) {
            // Covers both null and "" input, as from an empty edit field: no query runs and no
            // sound plays.
            ToastUtils.showToast("请输入有效的商品ID或条码");
            return;
        }

        // 记录输入值，便于调试
        Log.d(TAG, "开始查询商品，输入值: " + barcode);

        // 使用异步回调方式获取数据
        articuloViewModel.loadArticuloByIdOrBarcode(barcode, new com.galnotra.module_offline_pos.data.callback.DataCallback<Articulo>() {
            // The ViewModel decides between id and barcode matching. A null result means no row
            // matched, and the screen then treats it like an error.
            @Override
            public void onSuccess(Articulo articulo) {
                if (articulo != null) {
                    // 成功获取到数据
                    Log.d(TAG, "查询成功，商品ID: " + articulo.ArticuloID + ", 条码: " + articulo.CodigoBarra);

                    // 转换为打印所需的数据格式
                    data = convertArticuloToDataBean(articulo);
                    // From here on, data and getData refer to the same object.
                    getData = data;

                    // 更新UI显示数据
                    updateUIWithData(data);
                    
                    // 检查是否需要自动打印
                    if (autoPrint) {
                        // 执行打印
                        if (data == null) {
                            return;
                        }
                        // Auto-print uses the first button's style number, so it prints exactly
                        // what the print button would.
                        if (printStypeOneIsFirst == 0) {
                            printOne();
                        } else if (printStypeOneIsFirst == 1) {
                            printTwo();
                        } else {
                            printThree();
                        }
                    }
                } else {
                    // 未找到数据
                    Log.w(TAG, "未找到匹配的商品，输入值: " + barcode);
                    // A miss empties the fields first, so the print buttons and the card do
                    // nothing until the next hit.
                    clearUIData();
                    ToastUtils.showToast("未找到匹配的商品: " + barcode);
                    MediaPlayer mMediaPlayer = MediaPlayer.create(OfflineQueryActivity.this, R.raw.tip);
                    mMediaPlayer.start();
                    // Remembers the code that found nothing.
                    emptycode = barcode;
                }
            }

            @Override
            public void onError(String error) {
                // 查询出错
                Log.e(TAG, "查询商品时出错: " + error);
                ToastUtils.showToast("查询失败: " + error);
                // An error leaves the screen as a miss does: empty fields, no printable product,
                // and the tip sound.
                clearUIData();
                MediaPlayer mMediaPlayer = MediaPlayer.create(OfflineQueryActivity.this, R.raw.tip);
                mMediaPlayer.start();
                emptycode = barcode;
            }
        });
    }

    // 清空UI上的数据
    private void clearUIData() {
        // Clearing data and getData is what makes both print buttons and the card click return
        // early.
        data = null;
        getData = null;
        // Blanking here is what makes the id and barcode views empty after a miss, since
        // updateUIWithData keeps their old text when a new value is empty.
        tvArticuloid.setText("");
        tvCodigobarra.setText("");
        tvNombrees.setText("");
        tvNombrecn.setText("");
        // Also needed for the category, which updateUIWithData leaves unchanged when no category
        // matches.
        tvClaseid.setText("");
        tvPreciocoste.setText("");
        tvPreciodetalle.setText("");
        tvPreciomayor.setText("");
        tvProveedorid.setText("");
        tvDiscount.setText("");
        tvKucun.setText("");
    }

    // 使用获取到的数据更新UI
    private void updateUIWithData(GetPriceSuccess.DataBean data) {
        // Fills the text views from the bean. The id and barcode keep their previous text when the
        // new value is empty; an empty Spanish name clears the name, which the labels print.
        // DecimalFormat follows the device locale, so the decimal separator can be a comma. For
        // example, 12.5 shows as 12.50 or as 12,50.
        DecimalFormat df = new DecimalFormat("0.00");

        // 更新基本信息
        if (!TextUtils.isEmpty(data.getArticuloid())) {
            tvArticuloid.setText(data.getArticuloid());
        }

        if (!TextUtils.isEmpty(data.getCodigobarra())) {
            tvCodigobarra.setText(data.getCodigobarra());
        }

        if (!TextUtils.isEmpty(data.getNombrees())) {
            tvNombrees.setText(data.getNombrees());
        } else {
            tvNombrees.setText("");
        }

        // nombrecn is set unconditionally; TextView shows a null text as empty.
        tvNombrecn.setText(data.getNombrecn());

        // 处理分类信息
        if (!TextUtils.isEmpty(data.getClaseid())) {
            // Linear search over mCliass: with several entries for one id the last one wins. With
            // no match, or before initClass has answered, the view keeps its earlier text.
            for (int i = 0; i < mCliass.size(); i++) {
                if (!TextUtils.isEmpty(data.getClaseid()) && data.getClaseid().equals(mCliass.get(i).getClaseid())) {
                    tvClaseid.setText(mCliass.get(i).getNombreES());
                }
            }
        } else {
            tvClaseid.setText("");
        }

        // 更新库存
        tvKucun.setText(data.getStockda().stripTrailingZeros().toPlainString());

        // 更新各种价格
        tvPreciocoste.setText(df.format(new BigDecimal(String.valueOf(data.getPreciocoste()))));
        // Each price goes through String.valueOf, so BigDecimal starts from the double's shortest
        // decimal text; for example, 12.5 becomes "12.5" and then "0.00" pads it to 12.50.
        tvPreciodetalle.setText(df.format(new BigDecimal(String.valueOf(data.getPreciodetalle()))));
        tvPreciomayor.setText(df.format(new BigDecimal(String.valueOf(data.getPreciomayor()))));

        // 更新供应商信息
        tvProveedorid.setText(data.getProveedordd());

        // 更新折扣信息
        if (data.getDescuento() > 0) {
            // The cast drops the fraction, so 12.7 shows as "12% Dto."; a discount above 0 but
            // below 1 shows "0% Dto.".
            int zk = (int) data.getDescuento();
            tvDiscount.setText(zk + "% Dto.");
        } else {
            tvDiscount.setText("");
        }
    }

    //加载商品分类
    private void initClass() {
        // Posts to the configured server's /articulo/getClass once per onCreate. On a response
        // with code "200" the list is appended to mCliass. A failed request is not retried, and a
        // product already shown is not relabelled when the answer arrives.
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetClassSuccess success = gson.fromJson(response.body(), GetClassSuccess.class);
                if (success.getCode().equals("200")) {
                    mCliass.addAll(success.getData());

                }

            }
        });
    }

    /**
     * Prints the label without discount handling. It shows the on-screen name, the retail price
     * with "PVP: " and the unit, and a CODE 128 barcode of the product id at width 384 and height
     * 120, all through createBarcode1.
     */
    private void printOne() {
        PrinterManager Printer = K60PrinterUtils.getManager();
        // Sets the printer's feed mode before any content. Black search is opened and a newline
        // sent when remin is false; black search is closed when remin is true.
        if (!remin) {
            Printer.OpenBlackSearch();
            Printer.PrintChars("\n");
        } else {
            Printer.closeBlackSearch();
        }

        // The name comes from the text view, so it is whatever updateUIWithData last showed.
        String Name = tvNombrees.getText().toString();
        mode_enlarge = 1;
        align_mode = 0;
        String price = "";
        DecimalFormat df = new DecimalFormat("0.00");
        // With preciodetalle 12.5, df gives "12.50" ("12,50" under a comma locale). With
        // firstPrintUnit and unit "€", the line becomes "PVP: € 12.50".
        price = df.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));
        String priceAll = "";
        if (firstPrintUnit) {
            priceAll = "PVP: " + unit + " " + price;
        } else {
            priceAll = "PVP: " + price + unit;
        }
        mode_enlarge = 0;
        String bitmapName = "";
        // Newlines are removed, so createBarcode1 splits the name into label lines by length
        // alone.
        if (Name.contains("\n")) {
            bitmapName = Name.replace("\n", "");
        } else {
            bitmapName = Name;
        }
        createBarcode1(data.getArticuloid(), BarcodeFormat.CODE_128, 384, 120, bitmapName, priceAll);

    }

    /**
     * 拉伸宽度
     *
     * @param bitmap 需要处理的图片
     * @return 处理完成的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        // 拉伸矩阵
        Matrix matrix = new Matrix();
        // 计算缩放比
        float xMultiple = (float) (bitmap.getWidth() * 1.2) / bitmap.getWidth();
        // 等同于 Height的倍数
        float yMultiple = (float) bitmap.getHeight() / bitmap.getHeight();
        // The two translations move the centre to the origin and back. The output size follows
        // from the 1.2 horizontal factor and the unchanged height; for example, a 280 by 120
        // bitmap becomes 336 by 120.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(xMultiple, yMultiple); //对图片进行拉伸
        matrix.postTranslate((float) (bitmap.getWidth() * 1.2 / 2), bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Prints the createBarcode layout for the product id, with a barcode requested at 280 by 120
     * that createBarcode then stretches wider.
     */
    private void printTwo() {
        PrinterManager Printer = K60PrinterUtils.getManager();
        //原名称
        String Name = tvNombrees.getText().toString();
        if (!remin) {
            Printer.OpenBlackSearch();
            Printer.PrintChars("\n");
        } else {
            Printer.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        String bitmapName = "";
        if (Name.contains("\n")) {
            bitmapName = Name.replace("\n", "");
        } else {
            bitmapName = Name;
        }
        createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, bitmapName);
        mode_enlarge = 0;
    }

    /**
     * Works like printTwo, but encodes the barcode field when it is non-empty and falls back to
     * the product id otherwise.
     */
    private void printThree() {
        PrinterManager Printer = K60PrinterUtils.getManager();
        //原名称
        String Name = tvNombrees.getText().toString();
        if (!remin) {
            Printer.OpenBlackSearch();
            Printer.PrintChars("\n");
        } else {
            Printer.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        String bitmapName = "";
        if (Name.contains("\n")) {
            bitmapName = Name.replace("\n", "");
        } else {
            bitmapName = Name;
        }
        // A null or "" barcode field means the product id is encoded instead.
        if(TextUtils.isEmpty(data.getCodigobarra())){
            createBarcode(data.getArticuloid(), BarcodeFormat.CODE_128, 280, 120, bitmapName);
        }else{
            createBarcode(data.getCodigobarra(), BarcodeFormat.CODE_128, 280, 120, bitmapName);
        }

        mode_enlarge = 0;
    }


    /**
     * 打印带价格的条码标签
     *
     * @param content 条码内容
     */
    public void createBarcode(String content, final BarcodeFormat format, final Integer width, final Integer height, String name) {
        //去掉换行符
        if (content.contains("\n") || content.contains("\r")) {
            // Both kinds of line break are removed and the ends trimmed, so a code ending in
            // "\r\n" encodes only its visible characters. Trimming happens only when a break was
            // present.
            content = content.replace("\n", "").trim();
            content = content.replace("\r", "").trim();
        }
        try {
            //1.转化为bitmap
            Bitmap codeBitmap = BitmapUtils.encode2dAsBitmap(new String(content.getBytes(), "utf-8"), format, width, height);
            MyLinearLayoutTwoLineStyleTwo viewCode = new MyLinearLayoutTwoLineStyleTwo(OfflineQueryActivity.this);
            //将图片拉宽
            codeBitmap = scaleBitmap(codeBitmap);
            // The checked radio button picks the arrow. Most of the font sizing below runs only
            // for rb1 or rb2.
            if (rb1.isChecked()) {
                viewCode.getIvArrow().setVisibility(View.VISIBLE);
                viewCode.getIvArrow().setImageResource(R.drawable.arro_up);
            }
            if (rb2.isChecked()) {
                viewCode.getIvArrow().setVisibility(View.VISIBLE);
                viewCode.getIvArrow().setImageResource(R.drawable.arro_down);
            }
            if (rb3.isChecked()) {
                viewCode.getIvArrow().setVisibility(View.GONE);
            }
            viewCode.getImageView().setImageBitmap(codeBitmap);
            viewCode.getTvCode().setText(content);

            // A positive discount makes the sale price the large figure, puts "N% Dto." in the
            // shop-name slot and strikes through the old price. Otherwise the retail price is the
            // large figure, with "PVP Iva Inc" and the shop name.
            if (data.getDescuento() > 0) {
                //进行金额运算
                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal a = new BigDecimal("100");
                BigDecimal b = new BigDecimal(data.getDescuento());
                BigDecimal fenzi = a.subtract(b);
                BigDecimal d = new BigDecimal("" + data.getPreciodetalle()).multiply(fenzi);
                // Sale price = retail × (100 − discount) / 100, rounded half up to cents. Example:
                // 12.5 with 20 gives 12.5 × 80 = 1000.0; divided by 100 that is 10.0, and setScale
                // makes it 10.00. Dividing by 100 always terminates, so this exact divide cannot
                // throw.
                BigDecimal newPrice = d.divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);
                // Kept as text with its two decimals: 10.00 stays "10.00" (length 5), and that
                // string is what the length checks and the label use.
                String price = newPrice.toPlainString();
                // Size steps by text length: up to 4 characters get 58sp, exactly 5 get 50sp, and
                // more than 5 get 45sp. The two smaller sizes also give the arrow a 10dp top
                // margin. "10.00" has length 5 and gets 50sp.
                if (rb1.isChecked()) {
                    if (String.valueOf(price).length() <= 4) {
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                    } else if (String.valueOf(price).length() > 4 && String.valueOf(price).length() <= 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    } else if (String.valueOf(price).length() > 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                    }
                }
                // Same steps for the down arrow; with rb3 checked both blocks are skipped.
                if (rb2.isChecked()) {
                    if (String.valueOf(price).length() <= 4) {
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                    } else if (String.valueOf(price).length() > 4 && String.valueOf(price).length() <= 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    } else if (String.valueOf(price).length() > 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                    }
                }
                // With the unit first, the length includes the unit and a space. For example, "€
                // 10.00" is 7 characters, so it gets 45sp.
                if (firstPrintUnit) {
                    String priceAll = unit + " " + price;
                    // Swapping '.' for ',' keeps the length, so the resize below picks the same
                    // step the unswapped text would.
                    if (switchPoint) {
                        priceAll = priceAll.replace(".", ",");
                        viewCode.getTvPrice().setText(priceAll);
                        if (rb1.isChecked()) {
                            if (priceAll.length() <= 4) {
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                            } else if (priceAll.length() > 4 && priceAll.length() <= 5) {
                                LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                                lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                                viewCode.getIvArrow().setLayoutParams(lastParams);
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                            } else if (priceAll.length() > 5) {
                                LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                                lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                                viewCode.getIvArrow().setLayoutParams(lastParams);
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                            }
                        }
                        if (rb2.isChecked()) {
                            if (priceAll.length() <= 4) {
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                            } else if (priceAll.length() > 4 && priceAll.length() <= 5) {
                                LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                                lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                                viewCode.getIvArrow().setLayoutParams(lastParams);
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                            } else if (priceAll.length() > 5) {
                                LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                                lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                                viewCode.getIvArrow().setLayoutParams(lastParams);
                                viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                            }
                        }
                    } else {
                        // Without the comma swap, the length-based size is applied whatever arrow
                        // is chosen, rb3 included.
                        viewCode.getTvPrice().setText(priceAll);
                        if (priceAll.length() <= 4) {
                            viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                        } else if (priceAll.length() > 4 && priceAll.length() <= 5) {
                            LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                            lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                            viewCode.getIvArrow().setLayoutParams(lastParams);
                            viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                        } else if (priceAll.length() > 5) {
                            LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                            lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                            viewCode.getIvArrow().setLayoutParams(lastParams);
                            viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                        }
                    }
                } else {
                    // With the unit after the price, no second resize happens: the size chosen
                    // from the bare price stands. For example, "10.00€" keeps the 50sp chosen for
                    // "10.00".
                    String priceAll = price + unit;
                    if (switchPoint) {
                        priceAll = priceAll.replace(".", ",");
                        viewCode.getTvPrice().setText(priceAll);
                    } else {
                        viewCode.getTvPrice().setText(priceAll);
                    }
                }
                // The cast truncates the fraction as on screen, so 15.9 prints "15% Dto.".
                int zk = (int) data.getDescuento();
                viewCode.getTvShopName().setText(zk + "% Dto.");
                viewCode.getTvShopName().setVisibility(View.VISIBLE);
                //原价加删除线
                viewCode.getTvOld().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // The struck-through old price uses the locale-dependent df, with the unit always
                // after it and no comma swap; for example "12.50€".
                String oldPrice = df.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));

                viewCode.getTvOld().setText(oldPrice + unit);
            } else {
                //原价
                viewCode.getTvOld().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // The shop name appears only on labels without discount, at 13sp; an unset name
                // hides the view.
                if (!TextUtils.isEmpty(shopName)) {
                    viewCode.getTvShopName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    viewCode.getTvShopName().setText(shopName);
                    viewCode.getTvShopName().setVisibility(View.VISIBLE);
                } else {
                    viewCode.getTvShopName().setVisibility(View.GONE);
                }
                viewCode.getTvOld().setText("PVP Iva Inc");
                DecimalFormat df = new DecimalFormat("0.00");
                // This price comes from DecimalFormat, so under a comma locale it already contains
                // ',' and switchPoint then finds no '.' to replace.
                String price = df.format(new BigDecimal(String.valueOf(data.getPreciodetalle())));
                if (rb1.isChecked()) {
                    if (price.length() <= 4) {
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                    } else if (price.length() > 4 && price.length() <= 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    } else if (price.length() > 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                    }
                }
                if (rb2.isChecked()) {
                    if (price.length() <= 4) {
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                    } else if (price.length() > 4 && price.length() <= 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(OfflineQueryActivity.this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    } else if (price.length() > 5) {
                        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(viewCode.getIvArrow().getLayoutParams());
                        lastParams.setMargins(0, dp2px(this, 10), 0, 0);
                        viewCode.getIvArrow().setLayoutParams(lastParams);
                        viewCode.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                    }
                }
                if (firstPrintUnit) {
                    String priceAll = unit + " " + price;
                    if (switchPoint) {
                        priceAll = priceAll.replace(".", ",");
                        viewCode.getTvPrice().setText(priceAll);
                    } else {
                        viewCode.getTvPrice().setText(priceAll);
                    }
                } else {
                    String priceAll = price + unit;
                    if (switchPoint) {
                        priceAll = priceAll.replace(".", ",");
                        viewCode.getTvPrice().setText(priceAll);
                    } else {
                        viewCode.getTvPrice().setText(priceAll);
                    }
                }
            }
            // Splits the name over two lines of at most 26 characters each and drops anything past
            // 52. A 30-character name gives 26 and 4; a name of exactly 26 leaves the second line
            // empty.
            if (name.length() >= 26) {
                viewCode.getTvName().setText(name.substring(0, 26));
                if (name.length() >= 52) {
                    viewCode.getTvName1().setText(name.substring(26, 52));
                } else {
                    viewCode.getTvName1().setText(name.substring(26, name.length()));
                }
            } else {
                viewCode.getTvName().setText(name);
                // A short name gets a run of spaces on the second line rather than an empty
                // string.
                viewCode.getTvName1().setText("             ");
            }

            // The whole label, barcode included, goes to the printer as one image.
            Bitmap composeBitmap = BitmapUtils.loadBitmapFromView(viewCode);
            PrinterManager Printer = K60PrinterUtils.getManager();
            // Both branches print the same way; remin changes only what follows the image.
            if (!remin) {
                Printer.PrintBitmapScale(composeBitmap);
            } else {
                Printer.PrintBitmapScale(composeBitmap);
            }
            // Ends the label: PrintBlackSearch when black search is on, four line feeds otherwise.
            if (!remin) {
                Printer.PrintBlackSearch();
            } else {
                Printer.PrintChars("\n\n\n\n");
            }

        } catch (UnsupportedEncodingException e) {

        }
    }


    //不带折扣的打印
    public void createBarcode1(String content, final BarcodeFormat format, final Integer width, final Integer height, String name, String price) {
        //去掉换行符
        if (content.contains("\n") || content.contains("\r")) {
            content = content.replace("\n", "").trim();
            content = content.replace("\r", "").trim();
        }
        try {
            //1.转化为bitmap
            Bitmap codeBitmap = BitmapUtils.encode2dAsBitmap(new String(content.getBytes(), "utf-8"), format, width, height);
            MyLinearLayoutTwoLIneStyleOne viewCode = new MyLinearLayoutTwoLIneStyleOne(OfflineQueryActivity.this);
            viewCode.getImageView().setImageBitmap(codeBitmap);
            // price already carries "PVP: " and the unit, so the swap turns "PVP: € 12.50" into
            // "PVP: € 12,50".
            if (switchPoint) {
                price = price.replace(".", ",");
                viewCode.getTvPrice().setText(price);
            } else {
                viewCode.getTvPrice().setText(price);
            }
            // Same 26 and 52 character split as in createBarcode.
            if (name.length() >= 26) {
                viewCode.getTvName().setText(name.substring(0, 26));
                if (name.length() >= 52) {
                    viewCode.getTvName1().setText(name.substring(26, 52));
                } else {
                    viewCode.getTvName1().setText(name.substring(26, name.length()));
                }
            } else {
                viewCode.getTvName().setText(name);
                viewCode.getTvName1().setText("             ");
            }
            viewCode.getTvCode().setText(content);

            Bitmap composeBitmap = BitmapUtils.loadBitmapFromView(viewCode);
            PrinterManager Printer = K60PrinterUtils.getManager();

            // Centring is set only on this path; createBarcode leaves the printer's alignment as
            // it was.
            Printer.PrintSetLayout(Printer_Params.ALIGN.CENTER);

            Printer.PrintBitmapScale(composeBitmap);

            // Same ending rule as createBarcode: black search when remin is false, four line feeds
            // otherwise.
            if (!remin) {
                Printer.PrintBlackSearch();
            } else {
                Printer.PrintChars("\n\n\n\n");
            }

        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Initialises the PrinterUtils helper and asks PrinterManager for its version; any exception
     * is only printed.
     */
    void initP() {
        try {
            PrinterUtils.getInstance().init();
            PrinterManager printerManager = PrinterManager.getInstance();
            printerManager.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels with rounding. At density 2.0, 10dp gives (int)(20 + 0.5) = 20; at
     * 1.33, 10dp gives (int)(13.3 + 0.5) = 13.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Re-reads the settings each time the screen returns, so changes made elsewhere apply to the
     * next lookup and print.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(SCAN_ACTION);
        // From Android 13 the registration call takes an export flag, and both receivers are
        // registered as not exported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, scanFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, scanFilter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCAN_SEND_IMAGE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, filter);
        }
        // pre and ipport open the same "savedata-b3" file as sp.
        SharedPreferences pre = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        remin = pre.getBoolean("remin", true);
        SharedPreferences ipport = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(ipport.getString("Ip", ""))) {
            ip = ipport.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(ipport.getString("port", ""))) {
            port = ipport.getString("port", "");
        }
        // An unset "unit" puts no currency sign on labels.
        unit = pre.getString("unit", "");

        if (!TextUtils.isEmpty(pre.getString("shopName", ""))) {
            shopName = pre.getString("shopName", "");
        }
        firstPrintUnit = pre.getBoolean("firstPrintUnit", true);
        switchPoint = pre.getBoolean("switchPoint", false);

        printStypeOneIsFirst = pre.getInt("printStypeOneIsFirst", 0);
        printStypeTwoIsSecond = pre.getInt("printStypeTwoIsSecond", 1);
        // Re-applies the scan mode, as the stored scantype may have changed while the screen was
        // away.
        setFocusAndMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");

        // Both receivers are registered in onResume and removed here, so they only run while the
        // activity is in the foreground. The calls must stay paired, because unregistering a
        // receiver that is not registered throws.
        unregisterReceiver(mScanReceiver);
        if (mbitmapReceiver != null) {

            unregisterReceiver(mbitmapReceiver);
        }
    }

    /**
     * Binds the views and restores saved UI state from sp: the cost-price row's visibility from
     * "switchJhj", the auto-print flag and its tint from "autoPrint", and the arrow choice from
     * "arrowState".
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivClearLocalDatabase = findViewById(R.id.iv_clear_local_database);
        ivStatus = findViewById(R.id.iv_status);
        tvNetid = findViewById(R.id.tv_netid);
        etKey = findViewById(R.id.et_key);
        tvQuery = findViewById(R.id.tv_query);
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
        rg = findViewById(R.id.rg);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        ivAutoPrint = findViewById(R.id.iv_auto_print);
        autoPrintContainer = findViewById(R.id.auto_print_container);
        LinearLayout preciocosteLayout = findViewById(R.id.preciocosteLayout);
        preciocosteLayout.setVisibility(sp.getBoolean("switchJhj", false) ? View.VISIBLE : View.GONE);
        
        // 根据保存的自动打印状态设置图标颜色
        autoPrint = sp.getBoolean("autoPrint", false);
        if (autoPrint) {
            ivAutoPrint.setImageTintList(ColorStateList.valueOf(Color.GREEN));
        } else {
            ivAutoPrint.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
        
        // 1 checks the up arrow, 2 the down arrow and 3 no arrow. Any other stored value leaves no
        // button checked, so createBarcode neither shows nor hides the arrow and skips the size
        // steps tied to rb1 and rb2.
        int arrowState = sp.getInt("arrowState", 1);
        if (arrowState == 1) {
            rb1.setChecked(true);
        } else if (arrowState == 2) {
            rb2.setChecked(true);
        } else if (arrowState == 3) {
            rb3.setChecked(true);
        }

    }

    /**
     * Releases the K60 printer, then saves the arrow choice and the auto-print flag. Saving still
     * runs when the release throws, because that exception is caught.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no button checked, the default 1 is saved, so the next start checks the up arrow.
        int arrowState = 1;
        if (rb1.isChecked()) {
            arrowState = 1;
        } else if (rb2.isChecked()) {
            arrowState = 2;
        } else if (rb3.isChecked()) {
            arrowState = 3;
        }
        // Two separate edits, each written asynchronously by apply.
        sp.edit().putInt("arrowState", arrowState).apply();
        sp.edit().putBoolean("autoPrint", autoPrint).apply();
    }

    // 将Articulo转换为GetPriceSuccess.DataBean
    private GetPriceSuccess.DataBean convertArticuloToDataBean(Articulo articulo) {
        // Returns null only for null input; every other row yields a bean.
        if (articulo == null) {
            return null;
        }

        GetPriceSuccess.DataBean dataBean = new GetPriceSuccess.DataBean();

        // 基本信息
        dataBean.setArticuloid(articulo.getArticuloID());
        // Id and names are read through getters; the barcode and category are copied straight from
        // the fields.
        dataBean.setCodigobarra(articulo.CodigoBarra);
        dataBean.setNombrees(articulo.getNombreES());
        dataBean.setNombrecn(articulo.getNombreCN());
        dataBean.setClaseid(articulo.ClaseID);

        // 价格信息
        try {
            // Each price is parsed only when present, so a missing one keeps the bean's default. A
            // NumberFormatException at any parse skips every later line in this try, stock
            // included, and is only logged.
            if (articulo.PrecioDetalle != null && !articulo.PrecioDetalle.isEmpty()) {
                dataBean.setPreciodetalle(Double.parseDouble(articulo.getPrecioDetalle()));
            }

            if (articulo.PrecioCoste != null && !articulo.PrecioCoste.isEmpty()) {
                dataBean.setPreciocoste(Double.parseDouble(articulo.PrecioCoste));
            }

            if (articulo.PrecioMayor != null && !articulo.PrecioMayor.isEmpty()) {
                dataBean.setPreciomayor(Double.parseDouble(articulo.PrecioMayor));
            }

            if (articulo.Descuento != null && !articulo.Descuento.isEmpty()) {
                dataBean.setDescuento(Double.parseDouble(articulo.getDescuento()));
            }

            // 其他价格字段
            if (articulo.PrecioDomicilio != null && !articulo.PrecioDomicilio.isEmpty()) {
                dataBean.setPreciodomicilio(Double.parseDouble(articulo.PrecioDomicilio));
            }

            if (articulo.PrecioSocio != null && !articulo.PrecioSocio.isEmpty()) {
                dataBean.setPreciosocio(Double.parseDouble(articulo.PrecioSocio));
            }

            if (articulo.PrecioFactura != null && !articulo.PrecioFactura.isEmpty()) {
                dataBean.setPreciofactura(Double.parseDouble(articulo.PrecioFactura));
            }

            if (articulo.PrecioInternet != null && !articulo.PrecioInternet.isEmpty()) {
                dataBean.setPreciointernet(Double.parseDouble(articulo.PrecioInternet));
            }

            if (articulo.PrecioAmigo != null && !articulo.PrecioAmigo.isEmpty()) {
                dataBean.setPrecioamigo(Double.parseDouble(articulo.PrecioAmigo));
            }

            if (articulo.PrecioEspecial != null && !articulo.PrecioEspecial.isEmpty()) {
                dataBean.setPrecioespecial(Double.parseDouble(articulo.PrecioEspecial));
            }

            if (articulo.PrecioOferta != null && !articulo.PrecioOferta.isEmpty()) {
                dataBean.setPreciooferta(Double.parseDouble(articulo.PrecioOferta));
            }

            // 库存
            if (articulo.MaxiStock != null && !articulo.MaxiStock.isEmpty()) {
                // Stock is kept as a BigDecimal built from the text, or "0" when absent, so
                // updateUIWithData can drop trailing zeros; for example, "5.000" shows as "5".
                dataBean.setStockda(new BigDecimal(articulo.MaxiStock));
            } else {
                dataBean.setStockda(new BigDecimal("0"));
            }
        } catch (NumberFormatException e) {
            // 处理转换异常
            Log.e(TAG, "Error converting price values: " + e.getMessage());
        }

        // 供应商信息
        if (articulo.EmpresaID != null) {
            // The company id fills both the supplier and company fields; the screen shows it as
            // the supplier.
            dataBean.setProveedordd(articulo.EmpresaID);
            dataBean.setEmpresaid(articulo.EmpresaID);
        }

        // 其他信息
        dataBean.setDescripcion(articulo.Descripcion);
        // Description and remark are copied as they are, null included.
        dataBean.setObservacion(articulo.Observacion);

        // 单位信息
        if (articulo.UnidadNombre != null) {
            dataBean.setUnidadnombre(articulo.UnidadNombre);
        }

        // 发票比例
        if (articulo.FacturaPorcentaje != null) {
            // An unparsable percentage becomes 100.0; a null one leaves the bean's default.
            try {
                dataBean.setFacturaporcentaje(Double.parseDouble(articulo.FacturaPorcentaje));
            } catch (NumberFormatException e) {
                dataBean.setFacturaporcentaje(100.0);
            }
        }

        // 是否打折
        if (articulo.Oferta != null) {
            // An unparsable flag becomes 0; a null flag leaves the default. Privado and Bloqueado
            // below follow the same rule.
            try {
                dataBean.setOferta(Integer.parseInt(articulo.Oferta));
            } catch (NumberFormatException e) {
                dataBean.setOferta(0);
            }
        }

        // 是否私有
        if (articulo.Privado != null) {
            try {
                dataBean.setPrivado(Integer.parseInt(articulo.Privado));
            } catch (NumberFormatException e) {
                dataBean.setPrivado(0);
            }
        }

        // 是否锁定
        if (articulo.Bloqueado != null) {
            try {
                dataBean.setBloqueado(Integer.parseInt(articulo.Bloqueado));
            } catch (NumberFormatException e) {
                dataBean.setBloqueado(0);
            }
        }

        // The bean is returned even when the price block stopped early.
        return dataBean;
    }


    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    /**
     * onResume registers mbitmapReceiver for this action.
     */
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";

    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    //图片数组
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";

    /**
     * Works like mScanReceiver, but listens for ACTION_SCAN_SEND_IMAGE and does not trim, so
     * whitespace around "data" is passed on to the query.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(barcodeStr)) {
                queryDataByScanCode(barcodeStr);
            }
        }
    };
}
