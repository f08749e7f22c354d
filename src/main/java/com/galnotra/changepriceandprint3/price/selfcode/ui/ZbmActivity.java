/*
 * Drives a product entry screen against an HTTP backend whose host and port come from shared
 * preferences. A query by article code fills the form from the server, a generate button asks the
 * server for a fresh code, and a save button posts the form as JSON to create the article. Two
 * spinners for class and supplier are filled asynchronously from their own endpoints, and the
 * indices they report are kept in fields that the save handler later uses to pick IDs from the
 * loaded lists. Preferences are read again on every resume. Label helpers draw a barcode and text
 * into a view bitmap and send it to the K60 printer manager, while the print buttons on this
 * screen only show a toast.
 */
package com.galnotra.changepriceandprint3.price.selfcode.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetSupplierSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.price.selfcode.data.GetZbmSuccess;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleNew;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request callbacks run on the UI thread through OkGo's StringCallback and write their results
 * straight back into the views and the list and position fields declared below.
 */
public class ZbmActivity extends SimpleHwScanActivity {
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";

    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";


    private TextView tvQuery;

    private static final String SCAN_ACTION = "com.scanner.result";
    private Scanner scanManager;

    /**
     * Scan mode loaded by setFocusAndMode; value 2 makes getPrice clear the key field after each
     * successful response.
     */
    private int scantype;
    /**
     * Default host and port used to build every backend URL until onCreate or onResume finds
     * non-empty "Ip" and "port" preferences, which then replace them.
     */
    private String ip = "203.0.113.1";
    private String port = "8069";

    private int mBarcode1DType;
    private BarcodeFormat barcodeFormat;
    private String barcodeStr;


    private TextView tvArticuloid;
    private TextView tvNombrees;
    private TextView tvPreciocoste;
    private LinearLayout tvPreciocoste_l;
    private TextView tvPreciodetalle;
    private Button btPrint;
    private Button btPrint2;
    private Button btSave;
    private Button btGenCode;
    /**
     * Last article returned by the scan endpoint; null after clearData or after a lookup that
     * returns no data, and read by printPriceByQtyTag for the barcode content.
     */
    private GetPriceSuccess.DataBean data;
    private EditText etKey;
    private ImageView ivSetting;
    private Spinner tvClaseid;
    private Spinner tvProveedorid;
    private TextView tv_claseid;
    private String barContent = "12345678";
    /**
     * Index into mCliass of the selected class; stays -1 until the class spinner reports a
     * selection, and the save handler indexes the list with it directly.
     */
    private int classPosition = -1;
    /**
     * Index into mlist of the chosen supplier; set from the saved supplier ID when the list loads,
     * or to 0 when nothing matches and the list is non-empty.
     */
    private int proveedoridPosition = -1;
    private EditText etKucun;
    private String deviceId;
    /**
     * Currency text placed next to printed prices; onCreate overwrites it from the "unit"
     * preference, whose default is an empty string.
     */
    private String unit = "€";
    /**
     * firstPrintUnit puts the unit before the amount in printed price lines; switchPoint replaces
     * dots with commas on labels; switchJhj decides whether the cost price row is shown.
     */
    private boolean firstPrintUnit;
    private boolean switchPoint;
    private boolean switchJhj;


    /**
     * Layout flags set while composing labels; remin picks between black-mark search (false) and
     * plain line feeds (true) in every print routine.
     */
    private int align_mode = 0;
    private boolean bold = false;
    private boolean switchVal = false;
    private boolean remin;
    private int mode_enlarge = 0;
    /**
     * Loaded class and supplier lists; the spinner positions index into these, and each successful
     * load appends to them rather than replacing them.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    private List<GetSupplierSuccess.DataBean> mlist = new ArrayList<>();
    /**
     * Mirror of data, kept in step by getPrice on both the found and the not-found path.
     */
    private GetPriceSuccess.DataBean getData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbm);
        // Preferences are read before the views are set up, so the cost row visibility and label
        // formatting use saved settings; an empty Ip or port leaves the default in place.
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String Ip = sharedPreferences.getString("Ip", "");
        if (!TextUtils.isEmpty(Ip)) {
            ip = sharedPreferences.getString("Ip", "");
        }
        String Port = sharedPreferences.getString("port", "");
        if (!TextUtils.isEmpty(Port)) {
            port = sharedPreferences.getString("port", "");
        }

        unit = sharedPreferences.getString("unit", "");
        firstPrintUnit = sharedPreferences.getBoolean("firstPrintUnit", true);
        switchPoint = sharedPreferences.getBoolean("switchPoint", false);
        switchJhj = sharedPreferences.getBoolean("switchJhj", false);

        initView();
        // An exception from the device ID lookup or from starting the printer thread is only
        // logged; the screen still opens, with deviceId left null in that case.
        try {
            initK60PrintUtil();
            // Below Android 9 the ID is read directly; from Android 9 on it is read only when the
            // phone-state permission check returns true, otherwise deviceId stays null.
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


        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ZbmActivity.this, SettingZbmActivity.class);
                startActivity(intent);
            }
        });
        // CODE 128 is used both for the ZXing barcode bitmap and for the printer's own barcode
        // type value.
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();

        //单个标签打印
        btPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both print buttons only report that printing is unsupported on this device;
                // neither calls the label routines further down.
                Toast.makeText(ZbmActivity.this, "本设备不支持打印!", Toast.LENGTH_SHORT).show();
            }
        });
        btPrint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ZbmActivity.this, "本设备不支持打印!", Toast.LENGTH_SHORT).show();
            }
        });

        // The two list requests run concurrently and finish in any order; each spinner stays empty
        // until its own response arrives.
        initClass();
        initSupplier();

        //查询
        tvQuery.setOnClickListener(view -> {
            // An empty key is rejected with a toast before any request is sent.
            if (TextUtils.isEmpty(etKey.getText().toString())) {
                Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
                return;
            }
            getPrice(etKey.getText().toString());
        });


        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkData only confirms that code, name, cost and retail price are non-empty;
                // the stock field and spinner positions are sent as they stand.
                boolean checkData = checkData();
                if (checkData) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("articuloid", tvArticuloid.getText().toString());
                        jsonObject.put("nombrees", tvNombrees.getText().toString());
                        jsonObject.put("preciocoste", tvPreciocoste.getText().toString());
                        jsonObject.put("preciodetalle", tvPreciodetalle.getText().toString());
                        // Class and supplier IDs are taken from the loaded lists at the positions
                        // the spinners last reported, so both lists must already be loaded.
                        jsonObject.put("claseid", mCliass.get(classPosition).getClaseid());
                        String empresaID = mlist.get(proveedoridPosition).getEmpresaID();
                        SharedPreferences prefs = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
                        // The chosen supplier is stored as "proveedorID" with a synchronous
                        // commit, so the next supplier load preselects it.
                        prefs.edit().putString("proveedorID", empresaID).commit();
                        jsonObject.put("empresaID", mlist.get(proveedoridPosition).getEmpresaID());
                        jsonObject.put("observacion", "");
                        jsonObject.put("stockda", etKucun.getText().toString());
                    } catch (JSONException e) {
                        // A JSONException from put is rethrown unchecked, which ends the click
                        // handler without sending anything.
                        throw new RuntimeException(e);
                    }
                    //json转换
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                    OkGo.<String>post("http://" + ip + ":" + port + "/articulo/add").tag(this)
                            .upRequestBody(body).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Gson gson = new Gson();
                                    ChangePriceSuccess changePriceSuccess = gson.fromJson(response.body(), ChangePriceSuccess.class);

                                    // Only code "200" gives feedback; any other code or a network
                                    // error leaves the screen unchanged and silent.
                                    if (changePriceSuccess.getCode().equals("200")) {
                                        Toast.makeText(ZbmActivity.this, "添加成功", Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                }
                            });
                } else {
                    Toast.makeText(ZbmActivity.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Generating a code clears the rest of the form before the request goes out.
        btGenCode.setOnClickListener(v -> getZbm());


        // Cost row visibility follows switchJhj at creation; onResume refreshes the flag but does
        // not touch this view.
        if (!sharedPreferences.getBoolean("switchJhj", false)) {
            tvPreciocoste_l.setVisibility(View.GONE);
        } else {
            tvPreciocoste_l.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Initialises the K60 printer on a background thread so the UI thread is not blocked, then
     * sets print density to 35; any exception on that thread is only logged.
     */
    private void initK60PrintUtil() {
        new Thread(() -> {
            try {
                K60PrinterUtils.getInstance().init();
                //设置打印浓度
                K60PrinterUtils.getManager().printConcentration(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    ;

    /**
     * Releases the printer set up in initK60PrintUtil after the base class teardown; an exception
     * here is logged so destruction still completes.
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
     * Builds one label from the form: chooses black-mark or continuous mode, formats the retail
     * price to two decimals, builds the price line and hands code, name and price line to
     * createBarcode1.
     */
    private void printOne() {
        PrinterManager manager = K60PrinterUtils.getManager();
        // With remin false the printer searches for the black mark between labels and first feeds
        // one line; with true it prints continuously.
        if (!remin) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.closeBlackSearch();
        }
        mode_enlarge = 1;
        align_mode = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        //保留2位小数
        String price = tvPreciodetalle.getText().toString();
        // The price text must parse as a decimal; an empty or non-numeric field makes BigDecimal
        // throw NumberFormatException. For example "3.5" formats as "3.50".
        BigDecimal bprice = new BigDecimal(String.valueOf(price));
        String xjia = df.format(bprice);
        String priceLine;
        // With unit "€" and price 3.50, firstPrintUnit gives "PVP: € 3.50"; otherwise the result
        // is "PVP: 3.50€" with no space.
        if (firstPrintUnit) {
            priceLine = "PVP: " + unit + " " + xjia;
        } else {
            priceLine = "PVP: " + xjia + unit;
        }
        mode_enlarge = 0;
        String name = tvNombrees.getText().toString();

        // Line breaks are removed so the name can be cut into the label's two fixed-width name
        // lines.
        if (name.contains("\n")) {
            name = name.replace("\n", "");
        }

        createBarcode1(tvArticuloid.getText().toString(), BarcodeFormat.CODE_128, 384, 120, name, priceLine);
    }


    /**
     * Asks for a copy count, then posts the current article code as one label record repeated that
     * many times to an external print service addressed by the printAddress, printStyle and
     * printAddressName preferences.
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印数量信息");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("1");

        builder.setView(input);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field makes parseInt throw; zero or a negative count skips the loop and
                // sends an empty data array.
                int num = Integer.parseInt(input.getText().toString());
                SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);

                String printAddress = sharedPreferences.getString("printAddress", "");

                String printStyle = sharedPreferences.getString("printStyle", "");

                String printAddressName = sharedPreferences.getString("printAddressName", "");

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                JSONObject jo3 = new JSONObject();
                try {
                    // Every text slot, both notes and the barcode carry the same article code.
                    jo3.put("TEXT1", tvArticuloid.getText().toString());
                    jo3.put("TEXT2", tvArticuloid.getText().toString());
                    jo3.put("BARCODE", tvArticuloid.getText().toString());
                    jo3.put("NOTE1", tvArticuloid.getText().toString());
                    jo3.put("NOTE2", tvArticuloid.getText().toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // The same JSONObject is added num times and serialised once per entry, so num 3
                // sends three identical records.
                for (int i = 0; i < num; i++) {
                    jsonArray.put(jo3);
                }
                try {
                    jsonObject.put("data", jsonArray);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The URL has the form printAddress/PrintBarCode2/printStyle/printAddressName;
                // nothing is prepended, so printAddress must already include scheme and host.
                String _printUrl = printAddress + "/PrintBarCode2/" + printStyle + "/" + printAddressName;
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                // A successful reply is ignored; an error shows a long toast that includes the URL
                // used.
                OkGo.<String>post(_printUrl).tag(this).upRequestBody(body).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(ZbmActivity.this, "打印服务出现问题请检查:" + _printUrl, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Fetches suppliers, appends them to mlist, fills the supplier spinner with each entry's
     * getNombreES text and preselects the supplier last saved by the save button.
     */
    private void initSupplier() {


        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/proveedor").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetSupplierSuccess getSupplierSuccess = gson.fromJson(response.body(), GetSupplierSuccess.class);

                if (getSupplierSuccess.getCode().equals("200")) {

                    List<GetSupplierSuccess.DataBean> data = getSupplierSuccess.getData();
                    // The loop walks mlist but reads labels from data, so the two line up index
                    // for index only when mlist was empty before this load.
                    mlist.addAll(data);
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);

                        String proveedorID = sharedPreferences.getString("proveedorID", "");
                        // When the saved ID matches several entries the last match wins; no match
                        // leaves the position unchanged.
                        if (!TextUtils.isEmpty(proveedorID)) {
                            String proveedorID1 = sharedPreferences.getString("proveedorID", "");
                            if (proveedorID1.equals(mlist.get(i).getEmpresaID())) {
                                proveedoridPosition = i;
                            }
                        }

                        strings.add(data.get(i).getNombreES());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ZbmActivity.this, android.R.layout.simple_spinner_item, strings);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tvProveedorid.setAdapter(arrayAdapter);
                    // The drop-down opens 80 pixels below the spinner's top edge.
                    tvProveedorid.setDropDownVerticalOffset(80);
                    tvProveedorid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            proveedoridPosition = i;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // For a non-empty list the spinner is set to the matched position, or to 0
                    // when none matched; the item listener then records the selection.
                    if (strings.size() > 0) {
                        if (proveedoridPosition >= 0) {
                            tvProveedorid.setSelection(proveedoridPosition);
                        } else {
                            proveedoridPosition = 0;
                            tvProveedorid.setSelection(proveedoridPosition);
                        }

                    }
                }
            }
        });
    }


    /**
     * Loads classes into mCliass and the class spinner and selects the first entry; classPosition
     * is updated only through the spinner listener.
     */
    private void initClass() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetClassSuccess getClassSuccess = gson.fromJson(response.body(), GetClassSuccess.class);

                if (getClassSuccess.getCode().equals("200")) {
                    List<GetClassSuccess.DataBean> data = getClassSuccess.getData();
                    mCliass.addAll(data);
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < mCliass.size(); i++) {
                        strings.add(mCliass.get(i).getNombreES());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ZbmActivity.this, android.R.layout.simple_spinner_item, strings);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tvClaseid.setAdapter(arrayAdapter);
                    tvClaseid.setDropDownVerticalOffset(80);
                    tvClaseid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            classPosition = i;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    if (strings.size() >= 0) {
                        tvClaseid.setSelection(0);
                    }
                }

            }
        });
    }

    /**
     * Prints a label for the last queried article; it requires data to be non-null, so only a
     * getPrice call that found the article makes it usable.
     */
    private void printPriceByQtyTag(boolean remin) {
        PrinterManager manager = K60PrinterUtils.getManager();
        if (!remin) {
            manager.OpenBlackSearch();
            manager.PrintChars("\n");
        } else {
            manager.PrintBackDot(50);
            manager.closeBlackSearch();
        }

        mode_enlarge = 1;
        align_mode = 0;
        // With unit "€" and price "2.5" the finished line reads "1P:   € 2.50", three spaces after
        // the colon.
        String priceLine = "1P: " + "  " + unit + " ";
        DecimalFormat df = new DecimalFormat("0.00");
        //保留2位小数

        CharSequence price = tvPreciodetalle.getText();
        BigDecimal bprice = new BigDecimal(String.valueOf(price));
        String xjia = df.format(bprice);
        priceLine = priceLine + xjia;


        mode_enlarge = 0;
        String articuloid = String.valueOf(data.getArticuloid());
        if (articuloid.contains("\n")) {
            articuloid = articuloid.replace("\n", "");
        }

        createBarcode2(data.getArticuloid(), BarcodeFormat.CODE_128, 384, 120, articuloid, priceLine, tvNombrees.getText().toString());
    }


    /**
     * Renders content as a barcode into the two-line label view, fills the name and code text,
     * turns the view into a bitmap and prints it centred and scaled to the printer width.
     */
    public void createBarcode2(String content, BarcodeFormat barcodeFormat, Integer width, Integer height, String articuloid, String xjia, String nombrees) {

        // Newlines and carriage returns are removed and the rest trimmed so they do not enter the
        // barcode data; "123\r\n" becomes "123".
        if (content.contains("\n") || content.contains("\r")) {
            content = content.replace("\n", "").trim();
            content = content.replace("\r", "").trim();
        }

        try {
            // The bytes come from the platform default charset and are decoded as UTF-8, which
            // gives back the same text on Android, where the default is UTF-8.
            Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(content.getBytes(), "utf-8"), barcodeFormat, width, height);
            MyLinearLayoutTwoLIneStyleNew viewByStyle = new MyLinearLayoutTwoLIneStyleNew(this);
            viewByStyle.getImageView().setImageBitmap(bitmap);

            viewByStyle.getTvName().setText(nombrees);
            viewByStyle.getTvCode().setText(content);

            Bitmap bitmapline = BitmapUtils.loadBitmapFromView(viewByStyle);
            PrinterManager manager = K60PrinterUtils.getManager();
            //居中
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            // 按比例缩放后进行打印
            manager.PrintBitmapScale(bitmapline);
            // Black-mark mode advances to the next mark after the image; continuous mode feeds
            // five blank lines instead.
            if (!remin) {
                manager.PrintBlackSearch();
            } else {
                manager.PrintChars("\n\n\n\n\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same rendering path as createBarcode2, but it also draws the price line and splits the name
     * over two text lines.
     */
    public void createBarcode1(String content, BarcodeFormat barcodeFormat, Integer width, Integer height, String name, String xjia) {
        if (content.contains("\n") || content.contains("\r")) {
            content = content.replace("\n", "").trim();
            content = content.replace("\r", "").trim();
        }
        try {
            Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(content.getBytes(), "utf-8"), barcodeFormat, width, height);
            MyLinearLayoutTwoLIneStyleNew viewByStyle = new MyLinearLayoutTwoLIneStyleNew(this);
            viewByStyle.getImageView().setImageBitmap(bitmap);
            // With switchPoint, "PVP: € 3.50" prints as "PVP: € 3,50"; every dot in the line is
            // replaced.
            if (switchPoint) {
                viewByStyle.getTvPrice().setText(xjia.replace(".", ","));
            } else {
                viewByStyle.getTvPrice().setText(xjia);
            }


            // The name is cut into 26-character pieces over two lines and anything past 52
            // characters is dropped; a 30-character name gives 26 characters then 4.
            if (name.length() >= 26) {

                viewByStyle.getTvName().setText(name.substring(0, 26));
                if (name.length() >= 52) {
                    viewByStyle.getTvName1().setText(name.substring(26, 52));
                } else {
                    viewByStyle.getTvName1().setText(name.substring(26, name.length()));

                }

            } else {
                viewByStyle.getTvName().setText(name);

            }
            viewByStyle.getTvCode().setText(content);


            Bitmap bitmapline = BitmapUtils.loadBitmapFromView(viewByStyle);
            PrinterManager manager = K60PrinterUtils.getManager();
            //居中
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            // 按比例缩放后进行打印
            manager.PrintBitmapScale(bitmapline);
            if (!remin) {
                manager.PrintBlackSearch();
            } else {
                // Continuous mode here feeds four blank lines after the image, one fewer than
                // createBarcode2.
                manager.PrintChars("\n\n\n\n");
            }
        } catch (UnsupportedEncodingException e) {

        }

    }


    /**
     * Initialises the general printer helper, then asks the printer manager singleton for its
     * version.
     */
    void initP() {
        PrinterUtils.getInstance().init();
        PrinterManager.getInstance().getVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When either request code matches, data must be non-null because getStringExtra is called
        // on it.
        if (requestCode == 100 && resultCode == 100) {
            String articuloid = data.getStringExtra("articuloid");
        }
        if (requestCode == 101 && resultCode == 101) {
            String articuloid = data.getStringExtra("articuloid");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the same preference values as onCreate so settings changed on another screen apply
        // to later requests and labels; the spinners are not reloaded.
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String Ip = sharedPreferences.getString("Ip", "");
        if (!TextUtils.isEmpty(Ip)) {
            ip = sharedPreferences.getString("Ip", "");
        }
        String Port = sharedPreferences.getString("port", "");
        if (!TextUtils.isEmpty(Port)) {
            port = sharedPreferences.getString("port", "");
        }

        unit = sharedPreferences.getString("unit", "");
        firstPrintUnit = sharedPreferences.getBoolean("firstPrintUnit", true);
        switchPoint = sharedPreferences.getBoolean("switchPoint", false);
        switchJhj = sharedPreferences.getBoolean("switchJhj", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
    }

    /**
     * Must run before any listener is attached in onCreate, since every view field is null until
     * it does.
     */
    private void initView() {
        etKey = (EditText) findViewById(R.id.et_key);
        tvQuery = (TextView) findViewById(R.id.tv_query);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        tvArticuloid = (TextView) findViewById(R.id.tv_articuloid);
        tvNombrees = (TextView) findViewById(R.id.tv_nombrees);
        tvPreciocoste = (TextView) findViewById(R.id.tv_preciocoste);
        tvPreciocoste_l = (LinearLayout) findViewById(R.id.tv_preciocoste_l);
        tvPreciodetalle = (TextView) findViewById(R.id.tv_preciodetalle);
        btPrint = (Button) findViewById(R.id.bt_tagprint);
        btPrint2 = (Button) findViewById(R.id.bt_batchprint);
        btSave = (Button) findViewById(R.id.bt_create);
        btGenCode = (Button) findViewById(R.id.btn_genCode);
        tvClaseid = (Spinner) findViewById(R.id.tv_claseid);
        tvProveedorid = (Spinner) findViewById(R.id.tv_proveedorid);
        etKucun = (EditText) findViewById(R.id.et_kucun);
    }


    /**
     * Clears the form, then asks the server for a new code built from the codePrefix and
     * codeLength preferences (defaults "TEST" and 13); only the code field is filled from the
     * reply.
     */
    private void getZbm() {
        clearData();
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        try {
            String codePrefix = sharedPreferences.getString("codePrefix", "TEST");
            jsonObject.put("codePrefix", codePrefix);
            String codeLength = sharedPreferences.getString("codeLength", "13");
            // codeLength is stored as a string; a non-numeric value throws NumberFormatException,
            // which the JSONException catch does not handle.
            int length = Integer.parseInt(codeLength);
            jsonObject.put("codeLength", length);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        //json转换
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/zbm").tag(this)
                .upRequestBody(body).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetZbmSuccess getZbmSuccess = gson.fromJson(response.body(), GetZbmSuccess.class);
                        if (getZbmSuccess.getCode().equals("200")) {
                            if (!TextUtils.isEmpty(String.valueOf(getZbmSuccess.getData()))) {
                                tvArticuloid.setText(getZbmSuccess.getData());
                            }
                        } else {
                            // Any code other than "200" shows a failure toast; network errors
                            // reach the default error callback and show nothing.
                            Toast.makeText(ZbmActivity.this, "自动生成编码失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Drops the current article and resets name and retail price to empty and cost and stock to
     * "0"; the code field is left for getZbm to overwrite.
     */
    private void clearData() {
        data = null;
        tvNombrees.setText("");
        tvPreciocoste.setText("0");
        tvPreciodetalle.setText("");
        etKucun.setText("0");
    }

    private boolean checkData() {
        // Fields are checked in the order code, name, cost, retail, returning false at the first
        // empty one; StringUtils.isEmpty treats only null or zero length as empty, so whitespace
        // passes.
        boolean isEmpty = StringUtils.isEmpty(tvArticuloid.getText());
        if (isEmpty) {
            return false;
        }
        isEmpty = StringUtils.isEmpty(tvNombrees.getText());
        if (isEmpty) {
            return false;
        }
        isEmpty = StringUtils.isEmpty(tvPreciocoste.getText());
        if (isEmpty) {
            return false;
        }
        isEmpty = StringUtils.isEmpty(tvPreciodetalle.getText());
        if (isEmpty) {
            return false;
        }
        return true;
    }

    /**
     * Looks up an article by code and fills the form; a "200" reply with data formats both prices
     * to two decimals, while a "200" reply without data clears the form and plays a tip sound.
     */
    private void getPrice(String key) {
        // The key is written back into the search field so a code passed in from elsewhere is
        // visible there.
        etKey.setText(key);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("articuloid", key);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        //json转换
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/scan").tag(this)
                .upRequestBody(body).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetPriceSuccess getPriceSuccess = gson.fromJson(response.body(), GetPriceSuccess.class);
                        if (getPriceSuccess.getCode().equals("200")) {
                            if (getPriceSuccess.getData() != null) {
                                data = getPriceSuccess.getData();
                                getData = data;
                                DecimalFormat df = new DecimalFormat("0.00");
                                //保留2位小数
                                if (!TextUtils.isEmpty(data.getArticuloid())) {
                                    tvArticuloid.setText(data.getArticuloid());
                                } else {
                                    tvArticuloid.setText("");
                                }

                                if (!TextUtils.isEmpty(data.getNombrees())) {
                                    tvNombrees.setText(data.getNombrees());
                                } else {
                                    tvNombrees.setText("");
                                }

                                // Stock is shown as the text of the returned number, for example 5
                                // becomes "5".
                                etKucun.setText(data.getStockda() + "");


                                double preciocoste = data.getPreciocoste();
                                // Going through String.valueOf and BigDecimal formats the decimal
                                // text of the double; DecimalFormat rounds half-even, so 1.005
                                // shows "1.00" and 1.015 shows "1.02".
                                BigDecimal b = new BigDecimal(String.valueOf(preciocoste));
                                //保留2位小数
                                String cprice = df.format(b);
                                tvPreciocoste.setText(cprice);

                                double preciodetalle = data.getPreciodetalle();

                                String qPreciodetalle = df.format(new BigDecimal(String.valueOf(preciodetalle)));
                                tvPreciodetalle.setText(qPreciodetalle);

                            } else {
                                etKey.setText(key);
                                data = null;
                                getData = data;
                                tvArticuloid.setText("");
                                tvNombrees.setText("");
                                tvPreciocoste.setText("0");
                                tvPreciodetalle.setText("");
                                etKucun.setText("0");
                                MediaPlayer mp = MediaPlayer.create(ZbmActivity.this, R.raw.tip);
                                // The player releases itself once the sound finishes.
                                mp.setOnCompletionListener(MediaPlayer::release);
                                mp.start();

                            }
                        }
                        // In scan mode 2 the search field is emptied after every successful
                        // response, whether or not an article was found, ready for the next code.
                        if (scantype == 2) {
                            etKey.setText("");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP errors play a different tip sound than the not-found
                        // case.
                        MediaPlayer mp = MediaPlayer.create(ZbmActivity.this, R.raw.tip2);
                        mp.start();
                    }
                });
    }

    /**
     * Reads the ro.serialno system property by reflection on the hidden SystemProperties class;
     * any failure is logged and null is returned.
     */
    private String getDeviceSerial() {
        String serial = null;
        try {
            final Class<?> cls = Class.forName("android.os.SystemProperties");
            serial = (String) cls.getMethod("get", String.class).invoke(cls, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Returns the ANDROID_ID value from secure settings for the given context.
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the "scantype" preference (default "0") and passes it to scanManager; a non-numeric
     * stored value makes parseInt throw.
     */
    private void setFocusAndMode() {
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String savescantype = sharedPreferences.getString("scantype", "0");
        scantype = Integer.parseInt(savescantype);
        scanManager.setScanMode(scantype);

        // Scan mode 2: scanned text is delivered into etKey and handled on the editor action
        if (scantype == 2) {
            // TYPE_NULL keeps the soft keyboard away while the field keeps focus for scanner
            // input.
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String key = etKey.getText().toString();
                    // Only IME_NULL, the action id delivered for a hardware Enter key, triggers a
                    // lookup and consumes the event; any other action clears the field and lets
                    // the event pass on.
                    if (actionId == EditorInfo.IME_NULL) {
                        if (!StringUtils.isEmpty(key)) {
                            getPrice(key);
                        }
                        return true;
                    }
                    etKey.setText("");
                    return false;
                }
            });

        }
    }

}
