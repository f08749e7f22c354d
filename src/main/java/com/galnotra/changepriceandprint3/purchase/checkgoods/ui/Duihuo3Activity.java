/*
 * Shows one goods-check order's lines, lets the user filter, print and change the order's status
 * on a server, and takes barcodes either typed into etKey or broadcast by a hardware scanner.
 * onCreate reads the order from the Intent extras and builds the views. It then connects the
 * scanner and starts the printer. getData sends an HTTP GET built from the spinner position, the
 * order code and an optional article ID, and fills the list from the Gson-parsed reply. The print
 * button writes the lines held in printData to the receipt printer. qsh and yjjd are each behind a
 * password dialog that closes on its own, and each issues its own GET; yjjd's button is only
 * enabled after a successful qsh call. onResume registers the scan receivers and reloads server
 * settings from the savedata-b3 preferences, and onPause unregisters them.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.example.SpeedDialog.dialog.SpeedDialog;
import com.example.SpeedDialog.listener.OnInputDialogButtonClickListener;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuo21Success;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuo3Success;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class Duihuo3Activity extends SimpleHwScanActivity {

    /**
     * Counts seconds for the password dialogs' auto-close timers; both dialog buttons reset and
     * share this one counter.
     */
    private int time;
    private Button bt_qsh;
    private Button bt_yjjd;
    public static final String TAG = "DuihuoActivity";

    /**
     * True from the moment a password dialog is shown until a correct password is entered or the
     * timer dismisses it; the timer only dismisses while this is true.
     */
    private boolean isShow;
    private SpeedDialog inputDialog;

    private ListView listDd;
    Duihuo3Adapter dataAdapter;
    private ImageButton ibPrint;
    private Spinner spZt;

    private String deviceId;
    private boolean remin;

    private EditText etKey;
    private ImageButton tvQuery;
    private TextView tv_orderno;
    private String shopName;
    private TextView tv_title;
    private String _orderBloqueado;
    private TextView tv_zt;
    private TextView tv_zj;
    private String _code;
    private String _NombreES;
    private String _Total;
    /**
     * Starts at 1 to match the spinner's default selection, so the first query uses the
     * Bloqueado=-1 filter.
     */
    private int ztPosition = 1;

    /**
     * Defaults used only until the "Ip" and "port" preferences hold non-empty values, which
     * onCreate and onResume copy in.
     */
    private String ip = "203.0.113.1";
    private String port = "8069";


    /**
     * Parsed from the "scantype" preference; value 2 makes etKey keep focus, drop the soft
     * keyboard input type and be cleared after each server reply.
     */
    private int scantype; //扫描方式
    /*** 扫一扫共用 */
    private BarcodeFormat barcodeFormat;
    private int mBarcode1DType;
    private String barContent = "12345678";
    private String barcodeStr;
    /**
     * Receives SCAN_ACTION broadcasts while resumed; the "data" extra must be present because it
     * is trimmed at once, and a non-empty code starts a query for that article.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data").trim();
            Log.i("查看信息1==", barcodeStr);
            if (!TextUtils.isEmpty(barcodeStr)) {
                getData(barcodeStr);
            }
        }
    };

    private String unit = "€";


    /**
     * Only stores and logs the "data" extra of ACTION_SCAN_SEND_IMAGE broadcasts; it starts no
     * query.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data");
            Log.i("查看信息2==", barcodeStr);

            TextUtils.isEmpty(barcodeStr);
        }
    };

    private static final String SCAN_ACTION = "com.scanner.result";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    /**
     * enable
     */
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    /**
     * data, listedLines and printData point at the same server list after a filtered load;
     * listedLines backs list clicks and printData backs printing.
     */
    private List<GetDuihuo3Success.DataBean> data;
    private List<GetDuihuo3Success.DataBean> listedLines = null;
    private List<GetDuihuo3Success.DataBean> printData = null;
    /**
     * Spinner labels: position 0 is "all" and position 1 is "difference", which is selected by
     * default.
     */
    String[] items = new String[]{"全部", "差数"};

    /**
     * Shows the loading dialog, puts the code into etKey and queries dy_dz_order_info; the reply
     * replaces the list only when its code is "200", otherwise the current list stays as it was.
     */
    private void getData(String code) {
        LoadingUtils.showLoading(Duihuo3Activity.this, "加载中...", false);
        etKey.setText(code);
        Log.i("查询对货单差数信息列表code==", code);

        StringBuffer sb = new StringBuffer();
        // Position 1 sends Bloqueado=-1 and every other position sends Bloqueado=1; the order code
        // is always added.
        if (ztPosition == 1) {
            sb.append("?Bloqueado=-1");
        } else {
            sb.append("?Bloqueado=1");
        }

        sb.append("&code=" + _code);

        // An empty code leaves out the ArticuloID parameter, so the whole order is requested, as
        // with the initial load.
        if (!StringUtils.isEmpty(code)) {
            sb.append("&ArticuloID=" + code);
        }
        GetRequest<String> request = OkGo.get("http://" + ip + ":" + port + "/Scem/dy_dz_order_info" + sb.toString());
        request.tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                //请求成功返回
                try {
                    GetDuihuo3Success getDuihuo3Success = gson.fromJson(response.body(), GetDuihuo3Success.class);
                    // A null code in the parsed reply or a body that is not valid JSON throws
                    // here; the exception is caught and only logged, and the UI stays unchanged.
                    if (getDuihuo3Success.getCode().equals("200")) {
                        if (getDuihuo3Success.getData() == null) {

                            //数据为空

                            etKey.setText(code);
                            // A "200" reply with no data clears all three lists and the adapter,
                            // so printing does nothing until the next non-empty load.
                            data = null;
                            listedLines = data;
                            printData = listedLines;
                            listDd.setAdapter(null);
                        } else {
                            data = getDuihuo3Success.getData();
                            listedLines = data;
                            // printData only follows loads made with position 1, so switching to
                            // "all" keeps printing the last difference list that was loaded.
                            if (ztPosition == 1) {
                                printData = listedLines;
                            }
                            //请求成功刷新ui

                            dataAdapter = new Duihuo3Adapter(Duihuo3Activity.this, data);
                            listDd.setAdapter(dataAdapter);
                        }
                        LoadingUtils.dismissLoading();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In scan mode 2 the field is emptied after every reply, whatever the code was, so
                // the next scan starts with an empty field.
                if (scantype == 2) {
                    etKey.setText("");
                }
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                try {
                    // An HTTP 500 plays tip3 and any other error code plays tip2; if reading the
                    // status throws, the catch also plays tip2.
                    if (response.getRawResponse().code() == 500) {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip3);
                        mPlayer.start();

                    } else {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                        mPlayer.start();
                    }
                } catch (Exception e) {
                    MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                    mPlayer.start();
                }
                LoadingUtils.dismissLoading();


            }
        });
    }

    /**
     * Sends Bloqueado=0 with the order code to dy_dz_order_status; a "200" reply enables the yjjd
     * button, which initView always disables at start.
     */
    private void qsh() {
        LoadingUtils.showLoading(Duihuo3Activity.this, "加载中...", false);
        StringBuffer sb = new StringBuffer();
        sb.append("?Bloqueado=0");
        sb.append("&code=" + _code);
        GetRequest<String> request = OkGo.get("http://" + ip + ":" + port + "/Scem/dy_dz_order_status" + sb.toString());
        request.tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                //请求成功返回
                try {
                    GetDuihuo21Success getDuihuo21Success = gson.fromJson(response.body(), GetDuihuo21Success.class);
                    // A code other than "200" gives no toast at all; only a parse or null-code
                    // exception shows the failure toast.
                    if (getDuihuo21Success.getCode().equals("200")) {
                        //请求成功刷新ui
                        bt_yjjd.setEnabled(true);
                        LoadingUtils.dismissLoading();
                        Toast.makeText(Duihuo3Activity.this, "审核成功", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(Duihuo3Activity.this, "审核失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                if (scantype == 2) {
                    etKey.setText("");
                }
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    if (response.getRawResponse().code() == 500) {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip3);
                        mPlayer.start();

                    } else {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                        mPlayer.start();
                    }
                } catch (Exception e) {
                    MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                    mPlayer.start();
                }
                LoadingUtils.dismissLoading();
                Toast.makeText(Duihuo3Activity.this, "审核失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Sends the order code to dy_dz_order_jiaodui; like qsh, it toasts success only on a "200"
     * reply and failure on an exception or HTTP error.
     */
    private void yjjd() {
        LoadingUtils.showLoading(Duihuo3Activity.this, "加载中...", false);
        StringBuffer sb = new StringBuffer();
        sb.append("?code=" + _code);
        GetRequest<String> request = OkGo.get("http://" + ip + ":" + port + "/Scem/dy_dz_order_jiaodui" + sb.toString());
        request.tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                //请求成功返回
                try {
                    GetDuihuo21Success getDuihuo21Success = gson.fromJson(response.body(), GetDuihuo21Success.class);
                    if (getDuihuo21Success.getCode().equals("200")) {
                        //请求成功刷新ui
                        bt_yjjd.setEnabled(true);
                        LoadingUtils.dismissLoading();
                        Toast.makeText(Duihuo3Activity.this, "校对成功", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(Duihuo3Activity.this, "校对失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                if (scantype == 2) {
                    etKey.setText("");
                }
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    if (response.getRawResponse().code() == 500) {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip3);
                        mPlayer.start();

                    } else {
                        MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                        mPlayer.start();
                    }
                } catch (Exception e) {
                    MediaPlayer mPlayer = MediaPlayer.create(Duihuo3Activity.this, R.raw.tip2);
                    mPlayer.start();
                }
                LoadingUtils.dismissLoading();
                Toast.makeText(Duihuo3Activity.this, "校对失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /*** 完成波 */
    private Scanner scanManager;

    /**
     * 扫描枪 方式 与 焦点
     */
    private void setFocusAndMode() {
        // Reads the scan mode from the same preferences file the activity uses for its server
        // settings; the stored value must be an integer string or parseInt throws. It runs from
        // the scanner's connect callback and on every resume, so scanManager must already be set
        // by onCreate.
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String sscantype = sharedPreferences.getString("scantype", "0");
        scantype = Integer.parseInt(sscantype);
        scanManager.setScanMode(scantype);
        if (scantype == 2) {
            //广播需要焦点
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            // TYPE_NULL keeps the field focused for scanner input without treating it as normal
            // editable text.
            etKey.setInputType(InputType.TYPE_NULL);
            //绑定监听
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String code = etKey.getText().toString();
                    // Action ID IME_ACTION_UNSPECIFIED is consumed and returns true without
                    // querying; any other editor action empties the field and lets the default
                    // handling run.
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        Log.i("查看信息3==", code);

                        StringUtils.isEmpty(code);
                        return true;
                    } else {
                        etKey.setText("");
                    }

                    return false;
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuo3);
        // Server address and port are read here, before any request, because initView's spinner
        // selection and the final getData call both build URLs from them.
        SharedPreferences sp = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        remin = sp.getBoolean("remin", true);
        if (!TextUtils.isEmpty(sp.getString("Ip", ""))) {
            ip = sp.getString("Ip", "");
        }

        if (!TextUtils.isEmpty(sp.getString("port", ""))) {
            port = sp.getString("port", "");
        }
        // The code, NombreES and Total extras are kept in fields because the print header and
        // Duihuo2Activity reuse them.
        _code = getIntent().getStringExtra("code");
        String title = "订单号:" + getIntent().getStringExtra("code");
        _NombreES = getIntent().getStringExtra("NombreES");
        String _title = getIntent().getStringExtra("NombreES");
        _Total = getIntent().getStringExtra("Total");
        String _zj = "总价:" + getIntent().getStringExtra("Total");
        _orderBloqueado = getIntent().getStringExtra("orderBloqueado");
        // orderBloqueado must be present, or equals throws; "1" shows the reviewed label and any
        // other value shows the not-reviewed label.
        String _zt = getIntent().getStringExtra("orderBloqueado").equals("1") ? "已审" : "未审";

        // Runs after _orderBloqueado is set because initView uses it to choose the button states.
        initView();
        tv_title.setText(_title);
        tv_orderno.setText(title);
        tv_zj.setText(_zj);
        tv_zt.setText(_zt);
        /*** 完成波 */
        try {
            scanManager = Scanner.getInstance();
            // Scan mode and focus are applied once the scanner connects. Any exception from
            // connecting, printer setup or device ID lookup is only logged, so the activity still
            // opens.
            scanManager.connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {
                    setFocusAndMode();

                }
            });
            initK60PrintUtil();
            //获取 设备唯一标识
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                deviceId = DeviceIdUtil.getDeviceId(this);
            } else {
                if (PermissionChecker.requestReadPhoneState(this)) {
                    deviceId = DeviceIdUtil.getDeviceId(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();

        tvQuery.setOnClickListener(view -> {
            getData(etKey.getText().toString());
        });

        //打印
        ibPrint.setOnClickListener(view -> {
            PrinterManager printerManager = K60PrinterUtils.getManager();
            // Prints nothing when printData is null. The header prints the title lines and the
            // supplier name, then today's date in the yyyy/MM/dd pattern and the order code, with
            // double height where set.
            if (printData != null) {

                printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.HEIGHT_DOUBLE);
                printerManager.PrintChars("供应商进货单据-缺货单\n");
                printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.NORMAL);
                printerManager.PrintChars("Faltantes De Al.Proveedor\n");

                printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.HEIGHT_DOUBLE);
                printerManager.PrintChars("Proveedor:" + _NombreES + "\n");

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
                LocalDateTime currentTime = LocalDateTime.now();
                String time = currentTime.format(formatter);
                printerManager.PrintChars("Fecha:" + time + "\n");
                printerManager.PrintChars("NO.:" + _code + "\n");

                printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.NORMAL);
                printerManager.PrintChars("产品     单据     对货     差数 \n");
                for (GetDuihuo3Success.DataBean line : printData) {
                    // Names longer than 30 characters are cut to their first 30, so a 45-character
                    // name prints only characters 0 to 29.
                    if (line.getNombreES().length() > 30) {
                        printerManager.PrintChars(line.getNombreES().substring(0, 30) + "\n");
                    } else {
                        printerManager.PrintChars(line.getNombreES() + "\n");
                    }

                    printerManager.PrintChars(line.getArticuloID() + "\n");

                    BigDecimal comentario;
                    // Comentario holds the counted quantity as text: null or empty counts as zero,
                    // and any other value must be numeric text for the BigDecimal constructor.
                    if (line.getComentario() == null || line.getComentario().equals("")) {
                        comentario = new BigDecimal(0.00);
                    } else {
                        comentario = new BigDecimal(line.getComentario());
                    }
                    // Each line prints the document quantity, the counted quantity and counted
                    // minus document; for example, Cantidad 10 with Comentario "7.5" prints 10,
                    // 7.50 and -2.50.
                    printerManager.PrintChars("         " + formatDecimal(line.getCantidad()) + "    " + formatDecimal(comentario) + "    " + formatDecimal(comentario.subtract(line.getCantidad())) + "\n");
                }

                printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.HEIGHT_DOUBLE);
                // The footer gives the line count, a signature label and four blank lines to feed
                // the paper.
                printerManager.PrintChars("Linea:" + printData.size() + "\n");
                printerManager.PrintChars("FIRMA OPERADOR\n");
                printerManager.PrintLines(4);

            }
        });

        bt_qsh.setOnClickListener(view -> {
            // Counts to 15 with one tick per second, then dismisses the dialog if it is still
            // open, so an unanswered password prompt closes after about 15 seconds.
            time = 0;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (time < 15) {
                        time++;
                        new Handler().postDelayed(this, 1000);
                    } else {

                        if (inputDialog == null || !isShow) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time = 0;
                                isShow = false;
                                inputDialog.dismiss();
                            }
                        });
                    }
                }
            });
            // Opens a new input dialog each time; only a value equal to the fixed code in the
            // check clears isShow and calls qsh, and anything else shows a toast and leaves the
            // dialog open.
            inputDialog = new SpeedDialog(Duihuo3Activity.this, 2);
            isShow = true;
            inputDialog.setTitle("输入密码")
                    .setSureText("确定")
                    .setInputDialogSureClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, String value) {
                            if (!TextUtils.isEmpty(value) && value.equals("1688")) {
                                isShow = false;
                                time = 0;
                                qsh();
                            } else {
                                Toast.makeText(Duihuo3Activity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        });
        //bt_yjjd
        bt_yjjd.setOnClickListener(view -> {
            // Same 15-second auto-close as the qsh button, sharing time, isShow and inputDialog,
            // so opening one dialog restarts the counter of the other.
            time = 0;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (time < 15) {
                        time++;
                        new Handler().postDelayed(this, 1000);
                    } else {

                        if (inputDialog == null || !isShow) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time = 0;
                                isShow = false;
                                inputDialog.dismiss();
                            }
                        });
                    }
                }
            });
            // A correct password calls yjjd; the check and toast match the qsh dialog.
            inputDialog = new SpeedDialog(Duihuo3Activity.this, 2);
            isShow = true;
            inputDialog.setTitle("输入密码")
                    .setSureText("确定")
                    .setInputDialogSureClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, String value) {
                            if (!TextUtils.isEmpty(value) && value.equals("1688")) {
                                isShow = false;
                                time = 0;
                                yjjd();
                            } else {
                                Toast.makeText(Duihuo3Activity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        });

        sp.getBoolean("switchJhj", false);

        // Loads the order with whatever etKey holds; when it is empty, no ArticuloID filter is
        // sent.
        getData(etKey.getText().toString());

    }

    /**
     * Printer setup runs on a background thread so onCreate is not blocked; it sets print
     * concentration 35 after init, and failures are only logged.
     */
    private void initK60PrintUtil() {
        new Thread(() -> {
            try {
                K60PrinterUtils.getInstance().init();
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Whole numbers print with no decimals and others with two decimals rounded half-up. For
     * example, 1.00 strips to 1 and prints "1", 100 strips to 1E+2 (scale -2) and prints "100",
     * and 2.345 keeps scale 3 and prints "2.35". intValue means whole values beyond int range
     * would wrap.
     */
    private String formatDecimal(BigDecimal data) {
        // 去除尾部多余的0（比如1.00会变成1）
        BigDecimal strippedData = data.stripTrailingZeros();

        // 检查处理后的数值是否为整数（scale()<=0）
        if (strippedData.scale() <= 0) {
            // 转为int类型返回
            return String.valueOf(strippedData.intValue());
        } else {
            // 非整数保留2位小数（四舍五入）
            BigDecimal rounded = data.setScale(2, RoundingMode.HALF_UP);
            // toPlainString()避免科学计数法
            return rounded.toPlainString();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Initializes the PrinterUtils library and asks the manager for its version; exceptions are
     * only logged.
     */
    void initP() {
        // 初始化打印机库
        try {
            PrinterUtils.getInstance().init();
            PrinterManager printerManager = PrinterManager.getInstance();
            String version = printerManager.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*** 设备自带条码扫描成功，执行此方法*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //自带扫码
        if (requestCode == 100 && resultCode == 100) {
            String articuloID = data.getStringExtra("articuloid");
        }
        //自带扫码
        if (requestCode == 101 && resultCode == 101) {
            String articuloID = data.getStringExtra("articuloid");

        }


    }

    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel; for example,
     * 10 dp at density 2.0 gives 10 × 2.0 + 0.5 = 20.5, which becomes 20.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();


        /*** 完成波注册扫码ACTION*/
        final IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        // From Android 13 on, a receive flag must be passed; RECEIVER_EXPORTED lets broadcasts
        // from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, filter);
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_SCAN_SEND_IMAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, iFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, iFilter);
        }
        // Preferences are read again on every resume, so settings changed elsewhere apply to the
        // next request without restarting the activity.
        SharedPreferences sp = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        remin = sp.getBoolean("remin", true);
        if (!TextUtils.isEmpty(sp.getString("Ip", ""))) {
            ip = sp.getString("Ip", "");
        }

        if (!TextUtils.isEmpty(sp.getString("port", ""))) {
            port = sp.getString("port", "");
        }

        // Unlike ip and port, unit is overwritten even when the stored value is empty, which
        // replaces the euro default with "".
        unit = sp.getString("unit", "");
        if (!TextUtils.isEmpty(sp.getString("shopName", ""))) {
            shopName = sp.getString("shopName", "");
        }

        // Applies the scan mode again in case the preference changed while the activity was
        // paused.
        setFocusAndMode();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");

        // Matches the two registrations in onResume; unregistering a receiver that is not
        // registered would throw.
        unregisterReceiver(mScanReceiver);
        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds the views and sets the starting button states. It then wires the filter spinner and
     * the list clicks, which both rely on fields set by onCreate beforehand.
     */
    private void initView() {
        etKey = findViewById(R.id.et_key);
        tvQuery = findViewById(R.id.ib_query);
        ibPrint = findViewById(R.id.ib_print);
        tv_title = findViewById(R.id.tv_title);
        tv_orderno = findViewById(R.id.tv_orderno);
        tv_zt = findViewById(R.id.tv_zt);
        tv_zj = findViewById(R.id.tv_zj);
        spZt = findViewById(R.id.sp_zt);
        listDd = findViewById(R.id.list_dd);
        bt_qsh = findViewById(R.id.bt_qsh);
        bt_yjjd = findViewById(R.id.bt_yjjd);


        // A reviewed order ("1") disables both actions; otherwise only qsh is enabled, and yjjd
        // waits for a successful qsh reply.
        if (_orderBloqueado.equals("1")) {
            bt_qsh.setEnabled(false);
            bt_yjjd.setEnabled(false);
        } else {
            bt_qsh.setEnabled(true);
            bt_yjjd.setEnabled(false);
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(Duihuo3Activity.this,
                        android.R.layout.simple_spinner_item,
                        items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 把适配器设置给spinner下拉列表
        spZt.setAdapter(adapter);
        // Choosing a filter stores the position and runs the query through the query button's
        // click handler, so the list reloads with the new Bloqueado value.
        spZt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ztPosition = position;
                tvQuery.callOnClick();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selects the "difference" entry, which fires the listener above and keeps ztPosition at
        // 1.
        spZt.setSelection(1);

        listDd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listedLines holds the same list the adapter shows, so the clicked position maps
                // straight to its DataBean; the article ID and its document number go to
                // Duihuo2Activity along with this order's name, total and status.
                GetDuihuo3Success.DataBean selectedData = listedLines.get(position);
                Intent duihuo2Intent = new Intent(Duihuo3Activity.this, Duihuo2Activity.class);
                duihuo2Intent.putExtra("etKey", String.valueOf(selectedData.getArticuloID()));
                duihuo2Intent.putExtra("code", String.valueOf(selectedData.getDocumentoNo()));
                duihuo2Intent.putExtra("NombreES", _NombreES);
                duihuo2Intent.putExtra("Total", _Total);
                duihuo2Intent.putExtra("orderBloqueado", _orderBloqueado);
                startActivity(duihuo2Intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the printer set up in initK60PrintUtil; failures are only logged.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
