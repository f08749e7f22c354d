/*
 * Looks up an article on a server by id or barcode and shows its retail price, a quantity-pricing
 * switch, five quantity tiers with prices, and a sixth price in an editable form. After checking
 * that quantities ascend and prices descend, it posts the edited values back. Host, port, currency
 * unit, scan mode and decimal-comma choice come from the "savedata-b3" preferences, which onResume
 * re-reads every time the screen returns. A lookup can start from the query button, from the Enter
 * action in scan mode 2, or from onActivityResult. Each lookup stores the article in data, and
 * Save and the label printers read it from there. The label methods draw a barcode and text into a
 * layout, render it to a bitmap, and send it to the K60 printer manager; the two print buttons
 * only show a toast.
 */
package com.galnotra.changepriceandprint3.purchase.quantitypricing.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleNew;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLineStyleTwo;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.purchase.quantitypricing.data.GetPriceByQtySuccess;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form views, server address and label settings are all held in fields. The lookup callback writes
 * data and loadedArticle, and the Save handler and label builders read them later, so every path
 * works on the most recent successful lookup.
 */
public class PriceByQtyActivity extends SimpleHwScanActivity {

    private EditText etKey;
    private TextView tvQuery;
    private TextView tvKucun;
    private TextView tvDiscount;
    private ImageView iv_bar;
    private CardView cv;
    private Switch tv_usarPrecioPorCantidad;
    private EditText tv_precioDetalle;
    private TextView tv_nombrees;
    private TextView tv_bm;
    private EditText tv_cantidad1;
    private EditText tv_precio1;
    private EditText tv_cantidad2;
    private EditText tv_precio2;
    private EditText tv_cantidad3;
    private EditText tv_precio3;
    private EditText tv_cantidad4;
    private EditText tv_precio4;
    private EditText tv_cantidad5;
    private EditText tv_precio5;
    private EditText tv_precio6;
    private RadioGroup rg;
    private String deviceId;
    /**
     * Default host used for both endpoints. onResume replaces it with the saved "Ip" preference
     * whenever that value is non-empty.
     */
    private String ip = "203.0.113.1";
    /**
     * Default port. onResume replaces it with the saved "port" preference when that value is
     * non-empty.
     */
    private String port = "8069";
    /**
     * Most recent article returned with code "200". It is null before the first lookup and again
     * after clearData; the Save button returns early while it is null.
     */
    private GetPriceByQtySuccess.DataBean data;
    private String barcodeStr;
    private BarcodeFormat barcodeFormat;
    private int align_mode = 0;
    private boolean bold = false;
    /**
     * Mirrors the switch for savePriceByQtyTag. It is sent as -1 when checked and 0 otherwise, the
     * same coding getPrice reads from usarprecioporcantidad.
     */
    private boolean switchVal = false;
    private int mode_enlarge = 0;
    private String shopName;
    private boolean firstPrintUnit;
    /**
     * When true, the label builders replace every '.' in the price text with ','. For example,
     * "1P:   € 2.50" prints as "1P:   € 2,50".
     */
    private boolean switchPoint;
    /**
     * Code of the last lookup that found nothing, written by clearData.
     */
    private String emptycode;
    private Button btPrint;
    private Button btPrint2;
    private Button btSave;
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    private static final String SCAN_ACTION = "com.scanner.result";

    /**
     * Set to the printer library's CODE128 value in onCreate, matching the zxing format kept in
     * barcodeFormat.
     */
    private int mBarcode1DType;

    /**
     * Posts {"articuloid": id} as JSON to the lookup endpoint and fills the form from the reply.
     * The id is first echoed into etKey, so the field shows what was searched whichever path
     * started the lookup. The request is tagged with this activity, which lets OkGo cancel it by
     * that tag.
     */
    private void getPrice(String articuloid) {
        etKey.setText(articuloid);
        JSONObject json = new JSONObject();
        try {
            json.put("articuloid", articuloid);
        } catch (JSONException e) {
            // With a constant key and a string value, put does not fail in practice. The wrapping
            // only turns the checked JSONException into an unchecked one.
            throw new RuntimeException(e);
        }
        // The charset in the media type tells OkHttp to encode the JSON text as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The URL is rebuilt from ip and port on every call, so host or port changes picked up in
        // onResume apply to the next request.
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getByArticuloIDOrCodigoBarra")
                // 请求的 tag, 主要用于取消对应的请求
                .tag(this)
                .upRequestBody(body)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetPriceByQtySuccess success = gson.fromJson(response.body(), GetPriceByQtySuccess.class);
                        // There are three outcomes. Code "200" with data fills the form. Code
                        // "200" without data clears the form and plays the tip sound without a
                        // toast. Any other code clears the form, plays the sound and shows a
                        // toast.
                        if (success.getCode().equals("200")) {
                            if (success.getData() != null) {
                                data = success.getData();
                                // loadedArticle is assigned together with data, and clearData
                                // nulls both, so the two stay in step.
                                loadedArticle = data;

                                // A decimal point in any locale: checkDataReady and the server read it.
                                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));// 精确到两位小数
                                // Quantities are rounded to whole numbers with half-even rounding.
                                // For example, 12.6 shows as "13", 12.5 shows as "12", and 0.4
                                // gives "0", which the tier code below turns into an empty field.
                                DecimalFormat df1 = new DecimalFormat("0");// 取整

                                if (!TextUtils.isEmpty(String.valueOf(data.getUsarprecioporcantidad()))) {
                                    // -1 means checked; any other value unchecked. Checking fires
                                    // the switch listener, which copies the current
                                    // tv_precioDetalle text into tv_precio1. The tier-1 assignment
                                    // further down then overwrites that copy, so the form ends up
                                    // showing the server's precio1.
                                    if (data.getUsarprecioporcantidad() == -1) {
                                        tv_usarPrecioPorCantidad.setChecked(true);
                                    } else {
                                        tv_usarPrecioPorCantidad.setChecked(false);
                                    }
                                }
                                if (!TextUtils.isEmpty(data.getNombrees())) {
                                    tv_nombrees.setText(data.getNombrees());
                                } else {
                                    tv_nombrees.setText("");
                                }
                                if (!TextUtils.isEmpty(data.getArticuloid())) {
                                    tv_bm.setText(String.valueOf(data.getArticuloid()));
                                } else {
                                    tv_bm.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPreciodetalle()))) {
                                    // Retail prices use two decimals with half-even rounding. For
                                    // example, 2.5 shows as "2.50" and 3.456 as "3.46".
                                    tv_precioDetalle.setText(String.valueOf(df.format(data.getPreciodetalle())));
                                } else {
                                    tv_precioDetalle.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getCantidad1()))) {
                                    // A quantity that rounds to zero leaves the field empty.
                                    // savePriceByQtyTag sends an empty field back as "0", so an
                                    // unused tier stays empty after a save and reload.
                                    if (Integer.parseInt(df1.format(data.getCantidad1())) == 0) {
                                        tv_cantidad1.setText("");
                                    } else {
                                        tv_cantidad1.setText(df1.format(data.getCantidad1()));
                                    }
                                } else {
                                    tv_cantidad1.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio1()))) {
                                    // compareTo ignores scale, so 0, 0.0 and 0.00 all count as
                                    // zero and leave the price field empty; saving sends that
                                    // empty field back as "0".
                                    if (data.getPrecio1().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio1.setText("");
                                    } else {
                                        tv_precio1.setText(String.valueOf(df.format(data.getPrecio1())));
                                    }
                                } else {
                                    tv_precio1.setText("");
                                }
                                // Tiers 2 to 5 follow the same rules as tier 1: a rounded quantity
                                // of zero or a zero price shows as an empty field.
                                if (!TextUtils.isEmpty(String.valueOf(data.getCantidad2()))) {
                                    if (Integer.parseInt(df1.format(data.getCantidad2())) == 0) {
                                        tv_cantidad2.setText("");
                                    } else {
                                        tv_cantidad2.setText(df1.format(data.getCantidad2()));
                                    }
                                } else {
                                    tv_cantidad2.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio2()))) {
                                    if (data.getPrecio2().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio2.setText("");
                                    } else {
                                        tv_precio2.setText(String.valueOf(df.format(data.getPrecio2())));
                                    }
                                } else {
                                    tv_precio2.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getCantidad3()))) {
                                    if (Integer.parseInt(df1.format(data.getCantidad3())) == 0) {
                                        tv_cantidad3.setText("");
                                    } else {
                                        tv_cantidad3.setText(df1.format(data.getCantidad3()));
                                    }
                                } else {
                                    tv_cantidad3.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio3()))) {
                                    if (data.getPrecio3().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio3.setText("");
                                    } else {
                                        tv_precio3.setText(String.valueOf(df.format(data.getPrecio3())));
                                    }
                                } else {
                                    tv_precio3.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getCantidad4()))) {
                                    if (Integer.parseInt(df1.format(data.getCantidad4())) == 0) {
                                        tv_cantidad4.setText("");
                                    } else {
                                        tv_cantidad4.setText(df1.format(data.getCantidad4()));
                                    }
                                } else {
                                    tv_cantidad4.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio4()))) {
                                    if (data.getPrecio4().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio4.setText("");
                                    } else {
                                        tv_precio4.setText(String.valueOf(df.format(data.getPrecio4())));
                                    }
                                } else {
                                    tv_precio4.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getCantidad5()))) {
                                    if (Integer.parseInt(df1.format(data.getCantidad5())) == 0) {
                                        tv_cantidad5.setText("");
                                    } else {
                                        tv_cantidad5.setText(df1.format(data.getCantidad5()));
                                    }
                                } else {
                                    tv_cantidad5.setText("");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio5()))) {
                                    if (data.getPrecio5().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio5.setText("");
                                    } else {
                                        tv_precio5.setText(String.valueOf(df.format(data.getPrecio5())));
                                    }
                                } else {
                                    tv_precio5.setText("");
                                }
                                // precio6 has no matching quantity field. It follows only the
                                // price rule, so zero shows as empty.
                                if (!TextUtils.isEmpty(String.valueOf(data.getPrecio6()))) {
                                    if (data.getPrecio6().compareTo(new BigDecimal(0.00)) == 0) {
                                        tv_precio6.setText("");
                                    } else {
                                        tv_precio6.setText(String.valueOf(df.format(data.getPrecio6())));
                                    }
                                } else {
                                    tv_precio6.setText("");
                                }
                            } else {
                                // Code "200" without data is handled like a failed lookup. The
                                // searched code stays in etKey while every other field is reset.
                                clearData(articuloid);
                                MediaPlayer.create(PriceByQtyActivity.this, R.raw.tip).start();
                            }
                        } else {
                            clearData(articuloid);
                            MediaPlayer.create(PriceByQtyActivity.this, R.raw.tip).start();
                            // The toast says the entered number is incomplete, so it matched no
                            // article or several.
                            Toast.makeText(PriceByQtyActivity.this, "输入的编号不正确，请确定完整性(造成了查询不到或者查询到多个商品)", Toast.LENGTH_SHORT).show();

                        }
                        // In scan mode 2 etKey is emptied after every handled response, found or
                        // not, so the next scan starts in an empty field. This runs after
                        // getPrice's own echo of the id and after clearData's.
                        if (scantype == 2) {
                            etKey.setText("");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        MediaPlayer.create(PriceByQtyActivity.this, R.raw.tip2).start();
                    }
                });
    }

    /**
     * Called from onResume on every return. scantype is stored as a string and defaults to "0",
     * and Integer.parseInt throws on a non-numeric value. Mode 2 focuses etKey and sets
     * InputType.TYPE_NULL, which keeps the soft keyboard closed, so text arrives only from key
     * events such as a scanner's.
     */
    private void setFocusAndMode() {
        SharedPreferences loginShared = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        scantype = Integer.parseInt(loginShared.getString("scantype", "0"));
        if (scantype == 2) {
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String strContent = etKey.getText().toString();
                    // IME_NULL is the action id reported when the Enter key is pressed, which ends
                    // a scanned code. An empty field is ignored but the event is still consumed.
                    // Any other action empties the field and returns false, so default handling
                    // continues.
                    if (actionId == EditorInfo.IME_NULL) {
                        if (!StringUtils.isEmpty(strContent)) {
                            getPrice(strContent);
                        }
                        return true; // 消费该事件
                    } else {
                        etKey.setText("");
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Order matters here: setContentView must come before initView because findViewById needs the
     * layout, and initView must come before the listeners because they use the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricebyqty);
        initView();

        // deviceId is read only when requestReadPhoneState returns true on API 28 and above;
        // otherwise it stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //请求权限
            if (PermissionChecker.requestReadPhoneState(PriceByQtyActivity.this)) {
                //已经拥有此权限
                deviceId = DeviceIdUtil.getDeviceId(PriceByQtyActivity.this);
            }
        } else {
            deviceId = DeviceIdUtil.getDeviceId(PriceByQtyActivity.this);
        }
        // Symbology used when encoding the article id into the label barcode in
        // printPriceByQtyTag.
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();


        // Both print buttons only show the "this device does not support printing" toast and send
        // nothing to the printer.
        btPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PriceByQtyActivity.this, "本设备不支持打印!", Toast.LENGTH_SHORT).show();
            }
        });
        btPrint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PriceByQtyActivity.this, "本设备不支持打印!", Toast.LENGTH_SHORT).show();
            }
        });
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 先判断数据是否为空，再进行继续操作
                if (data == null) {
                    return;
                }
                // A failed check shows its own toast and returns false, so no request is sent.
                if (checkDataReady()) {
                    savePriceByQtyTag();
                }
            }
        });
        // Manual lookup with whatever text is in etKey. getPrice then writes that same text back
        // into the field.
        tvQuery.setOnClickListener((v) -> {
            if (TextUtils.isEmpty(etKey.getText().toString())) {
                Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
            }
            getPrice(etKey.getText().toString());
        });
        initClass();
    }

    /**
     * Printer setup runs on a new thread so the UI thread does not block. Any exception is only
     * printed, which leaves K60PrinterUtils in whatever state its init reached.
     */
    private void initK60PrintUtil() {
        new Thread(() -> {
            try {
                K60PrinterUtils.getInstance().init();
                // 打印字体浓度
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Printer teardown comes after super.onDestroy, and its exceptions are only printed, so a
     * printer failure cannot stop the activity from being destroyed.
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
     * With remin false, black-mark search is switched on and a line fed before the label, and
     * createBarcode2 ends with a black-mark search. With remin true, the head backs off 50 dots,
     * black-mark search is switched off, and blank lines are fed after the label.
     */
    private void printPriceByQtyTag(boolean remin) {

        PrinterManager manager = K60PrinterUtils.getManager();

        if (remin == false) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.PrintBackDot(50);
            manager.closeBlackSearch();
        }


        mode_enlarge = 1;
        align_mode = 0;

        DecimalFormat df = new DecimalFormat("0.00");// 精确到两位小数

        // Builds the single-unit line from the retail price. With unit "€" and retail "2.5", it
        // reads "1P:   € 2.50". An empty retail field makes new BigDecimal throw
        // NumberFormatException.
        String tvPrice1Str = "1P:   " + unit + " " + df.format(new BigDecimal(String.valueOf(tv_precioDetalle.getText())));

        String tvQuantity = tv_cantidad1.getText().toString();

        // Combines the tier-1 quantity with price 2. For example, quantity "6" and price "2.2"
        // give "6M:   € 2.20". An empty price 2 throws NumberFormatException.
        String tvPrice2Str = tvQuantity + "M:   " + unit + " " + df.format(new BigDecimal(String.valueOf(tv_precio2.getText())));

        mode_enlarge = 0;
        String articuloid_str = String.valueOf(data.getArticuloid());
        // 条形码打印逻辑
        if (articuloid_str.contains("\n")) {
            articuloid_str = articuloid_str.replace("\n", "");
        }
        // The code is drawn 384 wide by 120 high. createBarcode2 also strips line breaks from the
        // contents it encodes and prints the name on a single line.
        createBarcode2(data.getArticuloid(),
                barcodeFormat, 384, 120,
                articuloid_str, tvPrice1Str, tvPrice2Str, tv_nombrees.getText().toString());
    }

    /**
     * Posts every form value as a string to the update endpoint, with empty fields sent as "0".
     * The switch is the exception and goes as the integer -1 or 0. A reply with code "200" shows a
     * toast; other codes get no message, and this callback does not override onError.
     */
    private void savePriceByQtyTag() {
        JSONObject json = new JSONObject();
        try {
            // The article id is the loaded one, not etKey's text, which scan mode 2 empties and
            // the user may change without a new lookup.
            json.put("articuloid", data.getArticuloid());
            // The retail price is sent exactly as typed, because checkDataReady compares only the
            // tier fields.
            json.put("preciodetalle", tv_precioDetalle.getText().toString());
            json.put("usarprecioporcantidad", switchVal==true?-1:0);
            // StringUtils.isEmpty is true only for null or zero length, so a field holding spaces
            // is sent as typed rather than as "0".
            if (StringUtils.isEmpty(tv_cantidad1.getText())) {
                json.put("cantidad1", String.valueOf(0));
            } else {
                json.put("cantidad1", tv_cantidad1.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio1.getText())) {
                // String.valueOf(new BigDecimal(0.0)) yields "0", so empty prices go out in the
                // same form as empty quantities.
                json.put("precio1", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio1", tv_precio1.getText().toString());
            }
            if (StringUtils.isEmpty(tv_cantidad2.getText())) {
                json.put("cantidad2", String.valueOf(0));
            } else {
                json.put("cantidad2", tv_cantidad2.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio2.getText())) {
                json.put("precio2", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio2", tv_precio2.getText().toString());
            }
            if (StringUtils.isEmpty(tv_cantidad3.getText())) {
                json.put("cantidad3", String.valueOf(0));
            } else {
                json.put("cantidad3", tv_cantidad3.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio3.getText())) {
                json.put("precio3", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio3", tv_precio3.getText().toString());
            }
            if (StringUtils.isEmpty(tv_cantidad4.getText())) {
                json.put("cantidad4", String.valueOf(0));
            } else {
                json.put("cantidad4", tv_cantidad4.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio4.getText())) {
                json.put("precio4", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio4", tv_precio4.getText().toString());
            }
            if (StringUtils.isEmpty(tv_cantidad5.getText())) {
                json.put("cantidad5", String.valueOf(0));
            } else {
                json.put("cantidad5", tv_cantidad5.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio5.getText())) {
                json.put("precio5", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio5", tv_precio5.getText().toString());
            }
            if (StringUtils.isEmpty(tv_precio6.getText())) {
                json.put("precio6", String.valueOf(new BigDecimal(0.0)));
            } else {
                json.put("precio6", tv_precio6.getText().toString());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/updateByArticuloIDOrCodigoBarra")
                // 请求的 tag, 主要用于取消对应的请求
                .tag(this)
                .upRequestBody(body)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetPriceByQtySuccess success = gson.fromJson(response.body(), GetPriceByQtySuccess.class);
                        // Only code "200" gives feedback. The form keeps its edited values
                        // whatever the reply.
                        if (success.getCode().equals("200")) {
                            Toast.makeText(PriceByQtyActivity.this, "更新最新定量信息成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private void printOne() {
        PrinterManager manager = K60PrinterUtils.getManager();
        if (remin == false) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }

        mode_enlarge = 1;
        align_mode = 0;

        mode_enlarge = 0;
    }

    /**
     * widthScale is (width * 1.2) / width, which is 1.2 for any positive width, while the height
     * is unchanged. Bitmap.createBitmap sizes its result from the transformed bounds, so a 384×120
     * input becomes about 461×120, and the translations do not change that size. Passing true
     * filters the stretched pixels.
     */
    public static Bitmap scaleBitmap(Bitmap origin) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float widthScale = (float) (width * 1.2) / width;
        float heightScale = 1;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-width / 2F, -height / 2F);//将图片的中心移到坐标原点
        matrix.postScale(widthScale, heightScale); //图片放大
        //图片中心移动到指定点
        matrix.postTranslate((float) (width * 1.2 / 2), height / 2);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    private void printTwo() {
        PrinterManager manager = K60PrinterUtils.getManager();
        if (remin == false) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }

        align_mode = 0;
        mode_enlarge = 0;
    }

    private void printThree() {
        PrinterManager manager = K60PrinterUtils.getManager();
        if (remin == false) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }
        align_mode = 0;
        mode_enlarge = 0;
    }

    /**
     * Strips line breaks from the code, encodes it, stretches it with scaleBitmap, and places it
     * above the code text and a two-line name. The layout is then rendered to a bitmap and
     * printed. The final feed depends on remin: black-mark search when false, four blank lines
     * when true.
     */
    public void createBarcode(String contents, BarcodeFormat barcodeFormat, Integer width, Integer height, String tvName) {

        if (contents.contains("\n") || contents.contains("\r")) {
            contents = contents.replace("\n", "").trim();
            contents = contents.replace("\r", "").trim();
        }

        Bitmap ivQRCode = null;
        try {
            // Android's default charset is UTF-8, so this byte round trip returns the same text.
            // It declares UnsupportedEncodingException, which is the only exception the catch
            // below handles.
            ivQRCode = BitmapUtils.encode2dAsBitmap(new String(contents.getBytes(), "utf-8"), barcodeFormat, width, height);

            MyLinearLayoutTwoLineStyleTwo layout = new MyLinearLayoutTwoLineStyleTwo(this);
            Bitmap newBM = scaleBitmap(ivQRCode);
            layout.getImageView().setImageBitmap(newBM);
            layout.getTvCode().setText(contents);

            // 商品名按每行26个字符分成两行
            if (tvName.length() >= 26) {
                layout.getTvName().setText(tvName.substring(0, 26));
                if (tvName.length() >= 52) {
                    layout.getTvName1().setText(tvName.substring(26, 52));
                } else {
                    layout.getTvName1().setText(tvName.substring(26, tvName.length()));
                }
            } else {
                layout.getTvName().setText(tvName);
                // Names shorter than 26 characters fill the second line with spaces rather than an
                // empty string, so that text view is never empty.
                layout.getTvName1().setText("             ");
            }

            Bitmap bitmap = BitmapUtils.loadBitmapFromView(layout);
            PrinterManager manager = K60PrinterUtils.getManager();
            manager.PrintBitmapScale(bitmap);
            if (remin == false) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n");
            }
        } catch (
                UnsupportedEncodingException e) {
        }
    }

    /**
     * Unlike createBarcode, this prints the name on one line, prints two price lines, centres the
     * label, and feeds five blank lines instead of four when remin is true. The barcode is not
     * stretched.
     */
    public void createBarcode2(String contents, BarcodeFormat barcodeFormat, Integer width, Integer height, String barcodeCode, String tvPrice1Str, String tvPrice2Str, String tvName) {

        if (contents.contains("\n") || contents.contains("\r")) {
            contents = contents.replace("\n", "").trim();
            contents = contents.replace("\r", "").trim();
        }

        Bitmap ivQRCode = null;
        try {
            ivQRCode = BitmapUtils.encode2dAsBitmap(new String(contents.getBytes(), "utf-8"), barcodeFormat, width, height);

            MyLinearLayoutTwoLIneStyleNew layout = new MyLinearLayoutTwoLIneStyleNew(this);
            layout.getImageView().setImageBitmap(ivQRCode);

            // Only the price lines get the decimal comma; the code text under the barcode keeps
            // its characters.
            if (switchPoint == true) {
                layout.getTvPrice().setText(tvPrice1Str.replace(".", ","));
                layout.getTvPrice2().setText(tvPrice2Str.replace(".", ","));
            } else {
                layout.getTvPrice().setText(tvPrice1Str);
                layout.getTvPrice2().setText(tvPrice2Str);
            }
            layout.getTvName().setText(tvName);
            layout.getTvCode().setText(contents);

            Bitmap bitmap = BitmapUtils.loadBitmapFromView(layout);
            PrinterManager manager = K60PrinterUtils.getManager();
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            manager.PrintBitmapScale(bitmap);
            if (remin == false) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n\n");
            }
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-price label using the same layout class as createBarcode2. It keeps
     * createBarcode's 26-character name split, centres the bitmap, and feeds four blank lines when
     * remin is true.
     */
    public void createBarcode1(String contents, BarcodeFormat barcodeFormat, Integer width, Integer height, String tvName, String price) {

        if (contents.contains("\n") || contents.contains("\r")) {
            contents = contents.replace("\n", "").trim();
            contents = contents.replace("\r", "").trim();
        }

        Bitmap ivQRCode = null;
        try {
            ivQRCode = BitmapUtils.encode2dAsBitmap(new String(contents.getBytes(), "utf-8"), barcodeFormat, width, height);

            MyLinearLayoutTwoLIneStyleNew layout = new MyLinearLayoutTwoLIneStyleNew(this);
            layout.getImageView().setImageBitmap(ivQRCode);

            if (switchPoint == true) {
                layout.getTvPrice().setText(price.replace(".", ","));
            } else {
                layout.getTvPrice().setText(price);
            }

            if (tvName.length() >= 26) {
                layout.getTvName().setText(tvName.substring(0, 26));
                if (tvName.length() >= 52) {
                    layout.getTvName1().setText(tvName.substring(26, 52));
                } else {
                    layout.getTvName1().setText(tvName.substring(26, tvName.length()));
                }
            } else {
                layout.getTvName().setText(tvName);
                layout.getTvName1().setText("             ");
            }


            layout.getTvCode().setText(contents);

            Bitmap bitmap = BitmapUtils.loadBitmapFromView(layout);
            PrinterManager manager = K60PrinterUtils.getManager();
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            manager.PrintBitmapScale(bitmap);
            if (remin == false) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n");
            }
        } catch (
                UnsupportedEncodingException e) {
        }
    }

    void initP() {
        PrinterUtils.getInstance().init();
        String version = PrinterManager.getInstance().getVersion();
    }

    /**
     * Inside this method, data is the returned Intent, which shadows the article field of the same
     * name. A lookup starts only when the request and result codes are both 100 or both 101, and
     * the id is taken from the "articuloid" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 100) {
            getPrice(data.getStringExtra("articuloid"));
        }

        if (requestCode == 101 && resultCode == 101) {
            getPrice(data.getStringExtra("articuloid"));
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Preferences are re-read on every resume, so changes made in another screen apply on return.
     * ip, port and shopName keep their values when the saved string is empty, but unit is always
     * overwritten and becomes "" when nothing is saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences loginShared = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        if (!TextUtils.isEmpty(loginShared.getString("Ip", ""))) {
            ip = loginShared.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(loginShared.getString("port", ""))) {
            port = loginShared.getString("port", "");
        }
        unit = loginShared.getString("unit", "");
        if (!TextUtils.isEmpty(loginShared.getString("shopName", ""))) {
            shopName = loginShared.getString("shopName", "");
        }
        firstPrintUnit = loginShared.getBoolean("firstPrintUnit",true);
        switchPoint = loginShared.getBoolean("switchPoint",false);
        // Runs after the preferences are read, and re-reads scantype itself.
        setFocusAndMode();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
    }

    /**
     * Binds every view field. It must run after setContentView and before any listener or lookup
     * touches these fields.
     */
    private void initView() {
        etKey = findViewById(R.id.et_key);
        tvQuery = findViewById(R.id.tv_query);
        btPrint = findViewById(R.id.bt_print);
        btPrint2 = findViewById(R.id.bt_print2);
        btSave = findViewById(R.id.bt_save);


        cv = findViewById(R.id.cv);
        tv_usarPrecioPorCantidad = findViewById(R.id.tv_usarPrecioPorCantidad);
        tv_usarPrecioPorCantidad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires on the programmatic setChecked calls in getPrice and
                // clearData, but only when the state actually changes. Checking copies the current
                // retail text into tv_precio1; unchecking leaves tv_precio1 unchanged.
                if (isChecked) {
                    switchVal = true;
                    // 单价：显示的是第一个数量的价格
                    tv_precio1.setText(tv_precioDetalle.getText());
                } else {
                    switchVal = false;
                }
            }
        });
        iv_bar = findViewById(R.id.iv_bar);
        tv_precioDetalle = findViewById(R.id.tv_precioDetalle);
        tv_nombrees = findViewById(R.id.tv_nombrees);
        tv_bm = findViewById(R.id.tv_bm);
        tv_cantidad1 = findViewById(R.id.tv_cantidad1);
        tv_precio1 = findViewById(R.id.tv_precio1);
        tv_cantidad2 = findViewById(R.id.tv_cantidad2);
        tv_precio2 = findViewById(R.id.tv_precio2);
        tv_cantidad3 = findViewById(R.id.tv_cantidad3);
        tv_precio3 = findViewById(R.id.tv_precio3);
        tv_cantidad4 = findViewById(R.id.tv_cantidad4);
        tv_precio4 = findViewById(R.id.tv_precio4);
        tv_cantidad5 = findViewById(R.id.tv_cantidad5);
        tv_precio5 = findViewById(R.id.tv_precio5);
        tv_precio6 = findViewById(R.id.tv_precio6);
        rg = findViewById(R.id.rg);
    }


    /**
     * Returns true only when the filled quantities never decrease and the filled prices never
     * increase along their chains. Equal neighbours pass, because only > 0 or < 0 fails. Each
     * chain stops at its first empty field: quantities 5, 10, 8 fail at the third, but 5, empty, 3
     * pass. On failure it shows one toast naming the field.
     */
    private boolean checkDataReady() {
        BigDecimal quantity1;
        if (StringUtils.isEmpty(tv_cantidad1.getText())) {
            // An empty tier-1 quantity counts as 0, so any filled quantity 2 passes the first
            // comparison.
            quantity1 = new BigDecimal(0);
        } else {
            quantity1 = new BigDecimal(String.valueOf(tv_cantidad1.getText()));
        }
        // 数量必须逐级递增，后面的数量为空时不再检查
        if (!StringUtils.isEmpty(tv_cantidad2.getText())) {
            BigDecimal quantity2 = new BigDecimal(String.valueOf(tv_cantidad2.getText()));
            if (quantity1.compareTo(quantity2) > 0) {
                Toast.makeText(this, "数量2必须大于1", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!StringUtils.isEmpty(tv_cantidad3.getText())) {
                BigDecimal quantity3 = new BigDecimal(String.valueOf(tv_cantidad3.getText()));
                if (quantity2.compareTo(quantity3) > 0) {
                    Toast.makeText(this, "数量3必须大于数量2", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!StringUtils.isEmpty(tv_cantidad4.getText())) {
                    BigDecimal quantity4 = new BigDecimal(String.valueOf(tv_cantidad4.getText()));
                    if (quantity3.compareTo(quantity4) > 0) {
                        Toast.makeText(this, "数量4必须大于数量3", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (!StringUtils.isEmpty(tv_cantidad5.getText())) {
                        BigDecimal quantity5 = new BigDecimal(String.valueOf(tv_cantidad5.getText()));
                        if (quantity4.compareTo(quantity5) > 0) {
                            Toast.makeText(this, "数量5必须大于数量4", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        }

        // 价格必须逐级递减，后面的价格为空时不再检查
        try {
            BigDecimal price1;
            if (tv_precio1.getText().toString().equals("")) {
                // An empty price 1 counts as 0, so any positive price 2 then fails with the "price
                // 2 must be below the original price" toast.
                price1 = new BigDecimal(0);
            } else {
                price1 = new BigDecimal(String.valueOf(tv_precio1.getText()));
            }
            if (!StringUtils.isEmpty(tv_precio2.getText())) {
                BigDecimal price2 = new BigDecimal(String.valueOf(tv_precio2.getText()));
                // Worked case: prices 3.00, 2.50 and 2.80 pass the first comparison but fail here
                // at price 3, because 2.50 compared with 2.80 is negative.
                if (price1.compareTo(price2) < 0) {
                    Toast.makeText(this, "价格2必须小于原价", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!StringUtils.isEmpty(tv_precio3.getText())) {
                    BigDecimal price3 = new BigDecimal(String.valueOf(tv_precio3.getText()));
                    if (price2.compareTo(price3) < 0) {
                        Toast.makeText(this, "价格3必须小于价格2", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (!StringUtils.isEmpty(tv_precio4.getText())) {
                        BigDecimal price4 = new BigDecimal(String.valueOf(tv_precio4.getText()));
                        if (price3.compareTo(price4) < 0) {
                            Toast.makeText(this, "价格4必须小于价格3", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        if (!StringUtils.isEmpty(tv_precio5.getText())) {
                            BigDecimal price5 = new BigDecimal(String.valueOf(tv_precio5.getText()));
                            if (price4.compareTo(price5) < 0) {
                                Toast.makeText(this, "价格5必须小于价格4", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            if (!StringUtils.isEmpty(tv_precio6.getText())) {
                                BigDecimal price6 = new BigDecimal(String.valueOf(tv_precio6.getText()));
                                if (price5.compareTo(price6) < 0) {
                                    Toast.makeText(this, "价格6必须小于价格5", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Text that new BigDecimal cannot parse, such as "2,50" or ".", ends up here. The
            // toast says quantity and price may not be empty, and the check returns false.
            Toast.makeText(this, "数量和价格不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Resets the form after a failed lookup and keeps the searched code in etKey. data and loadedArticle
     * become null, which makes Save return early.
     */
    private void clearData(String articuloid) {
        emptycode = articuloid;
        etKey.setText(emptycode);
        data = null;
        loadedArticle = null;
        // Fires the switch listener only if the switch was checked, and that sets switchVal back
        // to false.
        tv_usarPrecioPorCantidad.setChecked(false);
        tv_precioDetalle.setText("");
        tv_nombrees.setText("");
        tv_bm.setText("");
        tv_cantidad1.setText("");
        tv_precio1.setText("");
        tv_cantidad2.setText("");
        tv_precio2.setText("");
        tv_cantidad3.setText("");
        tv_precio3.setText("");
        tv_cantidad4.setText("");
        tv_precio4.setText("");
        tv_cantidad5.setText("");
        tv_precio5.setText("");
    }

    /**
     * Kept in step with data: assigned in getPrice's success path and nulled in clearData.
     */
    private GetPriceByQtySuccess.DataBean loadedArticle = null;
    private int classPosition = -1;
    /**
     * Currency prefix for the label price lines. onResume overwrites it with the saved "unit"
     * value, or with an empty string when none is saved.
     */
    private String unit = "€";

    //*****************扫描头*******************
    private Scanner scanManager;
    private String barContent = "12345678";
    /**
     * Chooses the paper handling for every print method. false uses black-mark search before and
     * after each label; true turns the search off and feeds blank lines instead.
     */
    private boolean remin;
    /**
     * Loaded in setFocusAndMode from the stored string. Value 2 enables Enter-driven scanning into
     * etKey and empties that field after each lookup response.
     */
    private int scantype;//扫码方式

    private void initClass() {
    }


}
