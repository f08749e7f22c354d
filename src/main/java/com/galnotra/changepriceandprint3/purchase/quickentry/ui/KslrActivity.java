/*
 * Runs a quick product-entry screen. A scanner broadcast delivers a code, and the code is checked
 * against the form. It is then sent to the server's scan endpoint at the ip and port stored in the
 * "savedata-b3" preferences. Depending on the reply, the product is added, edited at once, or
 * edited after a confirmation dialog when the server's retail price differs from the typed one.
 * The class and supplier spinners are filled from the server in onCreate, and their selected
 * positions, shared by checkData, doEdit and doSave, gate every request. Further methods render
 * barcode labels as bitmaps for a PrinterManager printer and post print jobs to an HTTP print
 * service.
 */
package com.galnotra.changepriceandprint3.purchase.quickentry.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
import com.galnotra.changepriceandprint3.price.selfcode.ui.SettingZbmActivity;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleNew;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.base.K60PrinterUtils;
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

public class KslrActivity extends AppCompatActivity {



    /**
     * 开启/关闭定时保存图片功能Action
     */
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";

    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";

    /**
     * 扫码图片数据Action,实时的图片数据
     */
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";

    /**
     * 扫码图片Byte数据
     */
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    /**
     * Action the scan receiver is registered for in onResume; the scanned text is read from the
     * "data" extra of each matching broadcast.
     */
    private static final String SCAN_ACTION = "com.scanner.result";
    /**
     * Scanner instance taken in onCreate; the callback passed to connect applies scantype as its
     * scan mode.
     */
    private Scanner scanManager;
    //条码格式
    private BarcodeFormat barcodeFormat;
    /**
     * Printer-library barcode type, set to CODE128 in onCreate next to barcodeFormat.
     */
    private int mBarcode1DType;
    /**
     * Last scanned code, trimmed by the receiver before it is handed to getPrice2.
     */
    private String barcodeStr;
    /**
     * Stays null when onCreate cannot read the device id.
     */
    private String deviceId;

    private TextView tv_claseid;
    private ImageView ivSetting;
    private EditText tvArticuloid, tvNombrees, tvPreciocoste, tvPreciodetalle, etKucun;
    private LinearLayout tvPreciocoste_l;
    private Spinner tvClaseid, tvProveedorid;

    private String ip = "203.0.113.1";
    private String port = "8069";

    /**
     * Layout settings that printOne and printPriceByQtyTag assign while building a label.
     */
    private int align_mode = 0;
    private boolean bold = false;
    private boolean switchVal = false;
    private int mode_enlarge = 0;
    private boolean firstPrintUnit;
    private boolean switchPoint;
    private boolean switchJhj;
    private String barContent = "12345678";
    /**
     * -1 means no class selected. Only the class spinner listener changes it, and checkData
     * rejects the form while it is outside mCliass.
     */
    private int classPosition = -1;
    /**
     * Currency text printed beside the price. onCreate and onResume replace it with the "unit"
     * preference even when that is empty.
     */
    private String unit = "€";

    /**
     * Chooses how labels start and end. When false (the default), black-mark search is opened and
     * each label ends with a black-mark search. When true, the search is closed and labels end
     * with plain line feeds.
     */
    private boolean remin;

    /**
     * Class records from /articulo/getClass, in the same order as the class spinner entries, so a
     * spinner position indexes this list.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    /**
     * Supplier records from /articulo/proveedor, indexed by proveedoridPosition in the same way.
     */
    private List<GetSupplierSuccess.DataBean> mlist = new ArrayList<>();
    /**
     * -1 until the supplier list loads; after that, the index of the stored proveedorID match, or
     * 0.
     */
    private int proveedoridPosition = -1;

    /**
     * Printer that every label method writes to.
     */
    private PrinterManager printUtil;
    /**
     * Record from the last scan that found a product. printPriceByQtyTag reads its articuloid, and
     * clearData resets it to null.
     */
    private GetPriceSuccess.DataBean data;
    /**
     * Same record as data, kept for the confirmation dialog's original price; clearData leaves it
     * as is.
     */
    private GetPriceSuccess.DataBean scannedArticle = null;

    /**
     * Confirmation dialog built by createDialog. Each call replaces the previous instance, and
     * showDialog and hideDialog act on the current one.
     */
    private AlertDialog dialog;

    // a scanned code runs the add-or-edit flow, as the scanner broadcast does on the other screens
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data").trim();
            // Blank scans are dropped here; any other code starts the scan request.
            if (!TextUtils.isEmpty(barcodeStr)) {
                getPrice2(barcodeStr);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kslr);

        // Views must be bound first, because the spinners, the settings icon and the cost price
        // row below all use them.
        initView();
        SharedPreferences preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(preferences.getString("Ip", ""))) {
            ip = preferences.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(preferences.getString("port", ""))) {
            port = preferences.getString("port", "");
        }
        // Unlike Ip and port, unit is replaced even when the stored value is empty.
        unit = preferences.getString("unit", "");
        firstPrintUnit = preferences.getBoolean("firstPrintUnit", true);
        switchPoint = preferences.getBoolean("switchPoint", false);
        switchJhj = preferences.getBoolean("switchJhj", false);
        // From API 28 the device id is read only when the permission check returns true; otherwise
        // deviceId stays null. Any failure is only logged.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                deviceId = DeviceIdUtil.getDeviceId(KslrActivity.this);
            } else {
                // Android P 上相关权限已有，再判断获取权限
                if (PermissionChecker.requestReadPhoneState(KslrActivity.this)) {
                    deviceId = DeviceIdUtil.getDeviceId(KslrActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the settings screen. initView makes ivSetting invisible, so the icon does not show
        // while hidden.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KslrActivity.this, SettingZbmActivity.class);
                startActivity(intent);
            }
        });


        scanManager = Scanner.getInstance();
        scanManager.connect(this, () -> scanManager.setScanMode(scantype));

        // Both barcode format fields are fixed to Code 128 here.
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();
        // Both lists load asynchronously. Until their replies arrive, both positions stay -1 and
        // checkData rejects every scan.
        initClass();
        initSupplier();

        // Reads switchJhj into a local that shadows the field. When off, the cost price row is
        // hidden, but its text is still checked by checkData and sent as preciocoste.
        boolean switchJhj = preferences.getBoolean("switchJhj", false);
        if(!switchJhj){
            tvPreciocoste_l.setVisibility(View.GONE);
        }else{
            tvPreciocoste_l.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the K60PrinterUtils instance; a failure is only logged, so destruction
            // continues.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one price label from the form. It formats the retail price, builds the "PVP" line,
     * strips line breaks from the name and hands everything to createBarcode1 for a 384 x 120 Code
     * 128 image.
     */
    private void printOne() {
        // Without remin, black-mark search is switched on and a line feed is sent before the
        // label; with remin, black-mark search is switched off.
        if (!remin) {
            printUtil.OpenBlackSearch();
            printUtil.PrintChars("\n");
        } else {
            printUtil.closeBlackSearch();
        }


        mode_enlarge = 1;
        align_mode = 0;
        // "0.00" always gives two decimals, so typed "3.5" becomes "3.50". An empty or non-numeric
        // price makes the BigDecimal constructor throw NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String preciodetalle = decimalFormat.format(new BigDecimal(String.valueOf(tvPreciodetalle.getText().toString())));
        String str = "";
        // With unit "€" and price "3.50", firstPrintUnit true gives "PVP: € 3.50" and false gives
        // "PVP: 3.50€".
        if (firstPrintUnit) {
            str = "PVP: " + unit + " " + preciodetalle;
        } else {
            str = "PVP: " + preciodetalle + unit;
        }

        mode_enlarge = 0;
        String nombres = tvNombrees.getText().toString();
        String s = "";
        // Line breaks are removed so the name fills the label's two fixed name lines by character
        // count alone.
        if (nombres.contains("\n")) {
            s = nombres.replace("\n", "");
        } else {
            s = nombres;
        }


        createBarcode1(tvArticuloid.getText().toString(), BarcodeFormat.CODE_128, 384, 120, s, str);
    }


    /**
     * Asks for a copy count (numeric input, default "1") and posts one print job to the print
     * service set in the preferences.
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印数量信息");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER); //输入类型为数字
        input.setText("1");
        builder.setView(input);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty count makes parseInt throw NumberFormatException.
                int i = Integer.parseInt(input.getText().toString());
                SharedPreferences preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);

                // These three preferences form the print service URL built below.
                String printAddress = preferences.getString("printAddress", "");

                String printStyle = preferences.getString("printStyle", "");

                String printAddressName = preferences.getString("printAddressName", "");

                JSONObject jsonObject2 = new JSONObject();
                //创建一个JSONArray来表示列表
                JSONArray jsonArray = new JSONArray();

                // Every entry fills all five label fields with the article id.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("TEXT1", tvArticuloid.getText().toString());
                    jsonObject.put("TEXT2", tvArticuloid.getText().toString());
                    jsonObject.put("BARCODE", tvArticuloid.getText().toString());
                    jsonObject.put("NOTE1", tvArticuloid.getText().toString());
                    jsonObject.put("NOTE2", tvArticuloid.getText().toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
//将JSONObject添加到JSONArray中
                for (int j = 0; j < i; j++) {
                    jsonArray.put(jsonObject);
                }

                try {
                    jsonObject2.put("data", jsonArray);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }


                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String s = printAddress + "/PrintBarCode2/" + printStyle + "/" + printAddressName;

//创建RequestBody对象
                RequestBody requestBody = RequestBody.create(JSON, jsonObject2.toString());

//发起POST请求
                OkGo.<String>post(s)
                        .tag(this)
                        .upRequestBody(requestBody) // 添加请求体
                        .execute(new StringCallback() {
                            // A successful reply is ignored; only a failure shows a toast naming
                            // the URL used.
                            @Override
                            public void onSuccess(Response<String> response) {
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                Toast.makeText(KslrActivity.this, "打印服务出现问题请检查:" + s, Toast.LENGTH_LONG).show();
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
     * Loads suppliers once from /articulo/proveedor, fills the supplier spinner and preselects the
     * supplier last saved by doEdit or doSave.
     */
    private void initSupplier() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/proveedor")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson g = new Gson();
                        GetSupplierSuccess getSupplierSuccess = g.fromJson(response.body(), GetSupplierSuccess.class);
                        // Any code other than "200" leaves the spinner empty and
                        // proveedoridPosition at -1.
                        if (getSupplierSuccess.getCode().equals("200")) {
                            List<GetSupplierSuccess.DataBean> data = getSupplierSuccess.getData();
                            // mlist starts empty and is filled only here, so its indexes match the
                            // spinner entries built from the same reply.
                            mlist.addAll(data);
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < mlist.size(); i++) {
                                SharedPreferences preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
                                // When several records carry the stored proveedorID, the last one
                                // wins.
                                if (!TextUtils.isEmpty(preferences.getString("proveedorID", ""))) {
                                    if (preferences.getString("proveedorID", "").equals(mlist.get(i).getEmpresaID())) {
                                        proveedoridPosition = i;
                                    }
                                }
                                list.add(data.get(i).getNombreES());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(KslrActivity.this, android.R.layout.simple_spinner_item, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tvProveedorid.setAdapter(adapter);
                            tvProveedorid.setDropDownVerticalOffset(80);
                            tvProveedorid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // User choices update the index that doEdit and doSave read.
                                    proveedoridPosition = position;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // When nothing matched, the first supplier is stored as the position
                            // directly, so checkData can pass before the spinner reports a
                            // selection.
                            if (list.size() > 0) {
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
     * Loads classes once from /articulo/getClass into mCliass and the class spinner, then selects
     * the first entry.
     */
    private void initClass() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson g = new Gson();
                        GetClassSuccess getClassSuccess = g.fromJson(response.body(), GetClassSuccess.class);
                        // Any code other than "200" leaves the class spinner empty, so checkData
                        // keeps failing.
                        if (getClassSuccess.getCode().equals("200")) {
                            mCliass.addAll(getClassSuccess.getData());
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < mCliass.size(); i++) {
                                list.add(mCliass.get(i).getNombreES());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(KslrActivity.this, android.R.layout.simple_spinner_item, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tvClaseid.setAdapter(adapter);
                            tvClaseid.setDropDownVerticalOffset(80);
                            tvClaseid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // classPosition is set only here, so it stays -1 until the
                                    // spinner reports the selection made below or a user choice.
                                    classPosition = position;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            if (list.size() >= 0) {
                                // Unlike the supplier list, the position is not stored directly;
                                // it follows through the listener.
                                tvClaseid.setSelection(0);
                            }


                        }

                    }
                });
    }


    /**
     * Prints a quantity price label for the last scanned record. Parameter b takes the place of
     * remin at the start: false opens black-mark search and feeds a line, while true prints back
     * 50 dots and closes the search.
     */
    private void printPriceByQtyTag(boolean b) {

        if (!b) {
            printUtil.OpenBlackSearch();
            printUtil.PrintChars("\n");
        } else {
            printUtil.PrintBackDot(50);

            printUtil.closeBlackSearch();
        }

        mode_enlarge = 1;
        align_mode = 0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String preciodetalle = decimalFormat.format(new BigDecimal(String.valueOf(tvPreciodetalle.getText())));
        // With unit "€" and typed price "2", this gives "1P:   € 2.00".
        String priceQty = "1P:   " + unit + " " + preciodetalle;
        mode_enlarge = 0;
        // Reads from data, so a scan that found a product must come first; with data null this
        // throws NullPointerException.
        String articuloidStr = String.valueOf(data.getArticuloid()).toString();
        String s = "";
        if (articuloidStr.contains("\n")) {
            s = articuloidStr.replace("\n", "");
        } else {
            s = articuloidStr;
        }
        createBarcode2(data.getArticuloid(), BarcodeFormat.CODE_128, 384, 120, s, priceQty, tvNombrees.getText().toString());
    }


    /**
     * Encodes message as a barcode image, places it with the name and code text into a two-line
     * label view, and renders that view to one bitmap. The bitmap prints centred. The label ends
     * with a black-mark search, or with five line feeds when remin is set.
     */
    public void createBarcode2(String message, BarcodeFormat barcodeFormat, Integer width, Integer height, String s, String priceQty, String nombres) {
        // CR and LF are removed and ends trimmed before encoding, so "123\r\n" becomes "123" in
        // both the barcode and the printed code.
        if (message.contains("\n") || message.contains("\r")) {
            message = message.replace("\n", "").trim().replace("\r", "").trim();
        }
        try {
            // On Android, where the default charset is UTF-8, this byte round trip leaves the text
            // unchanged.
            Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(message.getBytes(), "utf-8"), barcodeFormat, width, height);
            MyLinearLayoutTwoLIneStyleNew myLinearLayoutStyleNew = new MyLinearLayoutTwoLIneStyleNew(KslrActivity.this);
            myLinearLayoutStyleNew.getImageView().setImageBitmap(bitmap);
            myLinearLayoutStyleNew.getTvName().setText(nombres);
            myLinearLayoutStyleNew.getTvCode().setText(message);
            // Drawing the whole view to a bitmap lets image, name and code print as a single
            // image.
            Bitmap newBitmap = BitmapUtils.loadBitmapFromView(myLinearLayoutStyleNew);
            printUtil.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            printUtil.PrintBitmapScale(newBitmap);
            if (!remin) {
                printUtil.PrintBlackSearch();
            } else {
                printUtil.PrintChars("\n\n\n\n\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like createBarcode2, but also prints the price line in priceQty and splits the name s
     * over two lines. It ends with four line feeds when remin is set.
     */
    public void createBarcode1(String message, BarcodeFormat barcodeFormat, Integer width, Integer height, String s, String priceQty) {
        if (message.contains("\n") || message.contains("\r")) {
            message = message.replace("\n", "").trim().replace("\r", "").trim();
        }
        try {
            Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(message.getBytes(), "utf-8"), barcodeFormat, width, height);
            MyLinearLayoutTwoLIneStyleNew myLinearLayoutStyleNew = new MyLinearLayoutTwoLIneStyleNew(KslrActivity.this);
            myLinearLayoutStyleNew.getImageView().setImageBitmap(bitmap);
            // With switchPoint, every dot turns into a comma: "PVP: € 3.50" prints as "PVP: €
            // 3,50".
            if (switchPoint) {
                myLinearLayoutStyleNew.getTvPrice().setText(priceQty.replace(".", ","));
            } else {
                myLinearLayoutStyleNew.getTvPrice().setText(priceQty);
            }
            // 名称按每行 26 个字符拆成两行
            if (s.length() >= 26) {
                // A 30-character name prints characters 0–25 on the first line and 26–29 on the
                // second. From 52 characters on, everything past the 52nd is left off. Names under
                // 26 characters leave the second line untouched.
                myLinearLayoutStyleNew.getTvName().setText(s.substring(0, 26));

                if (s.length() >= 52) {
                    myLinearLayoutStyleNew.getTvName1().setText(s.substring(26, 52));
                } else {
                    myLinearLayoutStyleNew.getTvName1().setText(s.substring(26, s.length()));
                }
            } else {
                myLinearLayoutStyleNew.getTvName().setText(s);
            }
            myLinearLayoutStyleNew.getTvCode().setText(message);
            Bitmap newBitmap = BitmapUtils.loadBitmapFromView(myLinearLayoutStyleNew);
            printUtil.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            printUtil.PrintBitmapScale(newBitmap);
            // Both endings advance the paper so the next label starts clear of this one.
            if (!remin) {
                printUtil.PrintBlackSearch();
            } else {
                printUtil.PrintChars("\n\n\n\n");
            }

        } catch (UnsupportedEncodingException e) {
        }
    }


    /**
     * Initialises the PrinterUtils instance and queries the PrinterManager version.
     */
    void initP() {
        PrinterUtils.getInstance().init();
        PrinterManager.getInstance().getVersion();
    }


    /**
     * The Intent parameter named data shadows the field of the same name. Only the request/result
     * pairs 100/100 and 101/101 read its articuloid extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 100) {
            String result = data.getStringExtra("articuloid");
        }


        if (requestCode == 101 && resultCode == 101) {
            String result = data.getStringExtra("articuloid");
        }
    }

    /**
     * Re-reads the settings each time the screen returns, so changes made on another screen apply
     * to the next request. It also registers the scan receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(preferences.getString("Ip", ""))) {
            ip = preferences.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(preferences.getString("port", ""))) {
            port = preferences.getString("port", "");
        }
        unit = preferences.getString("unit", "");
        firstPrintUnit = preferences.getBoolean("firstPrintUnit", true);
        switchPoint = preferences.getBoolean("switchPoint", false);
        switchJhj = preferences.getBoolean("switchJhj", false);

        // From Android 13 (TIRAMISU), a receiver for non-system broadcasts must state whether it
        // is exported; RECEIVER_EXPORTED lets broadcasts from other apps reach it.
        IntentFilter scanDataIntentFilter = new IntentFilter(SCAN_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, scanDataIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, scanDataIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mScanReceiver);
    }


    private void initView() {
        ivSetting = findViewById(R.id.iv_setting);

        tvArticuloid = (EditText) findViewById(R.id.tv_articuloid);
        tvNombrees = (EditText) findViewById(R.id.tv_nombrees);
        tvPreciocoste = (EditText) findViewById(R.id.tv_preciocoste);
        tvPreciocoste_l = (LinearLayout) findViewById(R.id.tv_preciocoste_l);
        tvPreciodetalle = (EditText) findViewById(R.id.tv_preciodetalle);
        tvClaseid = (Spinner) findViewById(R.id.tv_claseid);
        tvProveedorid = (Spinner) findViewById(R.id.tv_proveedorid);
        etKucun = (EditText) findViewById(R.id.et_kucun);
        // The settings icon is hidden.
        ivSetting.setVisibility(View.INVISIBLE);

    }

    /**
     * scannedArticle must hold the scanned record, because its original retail price goes into the
     * message. The cost price line is only included when switchJhj is on. Confirming sends the
     * edit.
     */
    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("二次确认");
        SharedPreferences preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        String s1 = "进货价: " + tvPreciocoste.getText() + "\n销售原价: " + scannedArticle.getPreciodetalle() + "\n销售现价: " + tvPreciodetalle.getText();
        // The cost line depends on the stored switchJhj preference, not the field.
        boolean switchJhj = preferences.getBoolean("switchJhj", false);
        if (switchJhj) {
            builder.setMessage(s1);
        } else {
            builder.setMessage("\n销售原价: " + scannedArticle.getPreciodetalle() + "\n销售现价: " + tvPreciodetalle.getText());
        }
        builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                doEdit();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Only built here; showDialog displays it, and confirming calls doEdit.
        dialog = builder.create();

    }

    /**
     * Does nothing when no dialog exists or it is already showing, so repeated calls never stack
     * dialogs.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Also empties the article id field, which getPrice2 relies on before writing the new code.
     */
    public void hideDialog() {

        tvArticuloid.setText("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cost and stock are reset to "0" rather than emptied, so after a reset only id, name and
     * retail price need entering for checkData to pass.
     */
    private void clearData() {
        data = null;
        tvArticuloid.setText("");
        tvNombrees.setText("");
        tvPreciocoste.setText("0");
        tvPreciodetalle.setText("");
        etKucun.setText("0");
    }

    /**
     * Id, name, cost and retail price are required, and a class and a supplier chosen from the
     * loaded lists; stock is sent as typed, even when empty.
     */
    private boolean checkData() {
        // Positions are checked before any text; lists that failed to load have size 0, so they
        // fail here too.
        if (classPosition < 0 || classPosition >= mCliass.size()
                || proveedoridPosition < 0 || proveedoridPosition >= mlist.size()) {
            return false;
        }
        // Only null or zero-length text counts as empty here, so a field holding a single space
        // passes.
        if (StringUtils.isEmpty(tvArticuloid.getText())) {
            return false;
        }
        if (StringUtils.isEmpty(tvNombrees.getText())) {
            return false;
        }
        if (StringUtils.isEmpty(tvPreciocoste.getText())) {
            return false;
        }
        if (StringUtils.isEmpty(tvPreciodetalle.getText())) {
            return false;
        }
        return true;
    }


    /**
     * Sends the form as an update to /articulo/edit once checkData passes. On code "200", it
     * toasts and clears only the article id, keeping name, prices, class and supplier for the next
     * scan.
     */
    public void doEdit() {
        if (checkData()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("articuloid", tvArticuloid.getText().toString());

                jsonObject.put("nombrees", tvNombrees.getText().toString());

                jsonObject.put("preciocoste", tvPreciocoste.getText().toString());

                jsonObject.put("preciodetalle", tvPreciodetalle.getText().toString());

                // classPosition and proveedoridPosition are valid indexes into mCliass and mlist:
                // checkData() refuses the form until the spinners have been filled from the server.
                jsonObject.put("claseid", mCliass.get(classPosition).getClaseid());

                String empresaID = mlist.get(proveedoridPosition).getEmpresaID();
                SharedPreferences preferences;
                preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
                // commit writes synchronously. The stored id lets initSupplier preselect this
                // supplier the next time the screen is created.
                preferences.edit().putString("proveedorID", empresaID).commit();


                jsonObject.put("empresaID", mlist.get(proveedoridPosition).getEmpresaID());


                jsonObject.put("observacion", "");

                jsonObject.put("stockda", etKucun.getText().toString());

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
//创建RequestBody对象

            RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

//发起POST请求
            OkGo.<String>post("http://" + ip + ":" + port + "/articulo/edit")
                    .tag(this)
                    .upRequestBody(requestBody) // 添加请求体
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Gson g = new Gson();
                            ChangePriceSuccess changePriceSuccess = g.fromJson(response.body(), ChangePriceSuccess.class);
                            // Other codes and network errors end without a message.
                            if (changePriceSuccess.getCode().equals("200")) {

                                Toast.makeText(KslrActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                tvArticuloid.setText("");

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } else {
            Toast.makeText(KslrActivity.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same body as doEdit to /articulo/add. On code "200", it plays a sound, also sends
     * the edit, toasts and clears the article id.
     */
    public void doSave() {
        if (checkData()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("articuloid", tvArticuloid.getText().toString());

                jsonObject.put("nombrees", tvNombrees.getText().toString());

                jsonObject.put("preciocoste", tvPreciocoste.getText().toString());

                jsonObject.put("preciodetalle", tvPreciodetalle.getText().toString());

                jsonObject.put("claseid", mCliass.get(classPosition).getClaseid());

                String empresaID = mlist.get(proveedoridPosition).getEmpresaID();
                SharedPreferences preferences;
                preferences = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
                preferences.edit().putString("proveedorID", empresaID).commit();


                jsonObject.put("empresaID", mlist.get(proveedoridPosition).getEmpresaID());


                jsonObject.put("observacion", "");

                jsonObject.put("stockda", etKucun.getText().toString());

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
//创建RequestBody对象

            RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

//发起POST请求
            OkGo.<String>post("http://" + ip + ":" + port + "/articulo/add")
                    .tag(this)
                    .upRequestBody(requestBody) // 添加请求体
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Gson g = new Gson();
                            ChangePriceSuccess changePriceSuccess = g.fromJson(response.body(), ChangePriceSuccess.class);
                            if (changePriceSuccess.getCode().equals("200")) {
                                MediaPlayer mMediaPlayer = MediaPlayer.create(KslrActivity.this, R.raw.lrcg);
                                // Releasing on completion frees the player once the sound has
                                // played.
                                mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                mMediaPlayer.start();
                                // doEdit runs before the id field is cleared, because checkData
                                // needs the id. It reads the form synchronously, so clearing right
                                // after does not change what it sends.
                                doEdit();
                                Toast.makeText(KslrActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                tvArticuloid.setText("");

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } else {
            Toast.makeText(KslrActivity.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles each scanned code: it validates the form, asks /articulo/scan whether the article
     * exists, and then edits, confirms or adds.
     */
    private void getPrice2(String code) {

        // hideDialog empties the id field and closes any open confirmation, so the code must be
        // written after it.
        hideDialog();
        tvArticuloid.setText(code);
        // With an incomplete form, the scan only shows a toast; no request is sent and the code
        // stays in the id field.
        if (!checkData()) {
            Toast.makeText(KslrActivity.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("articuloid", code);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
//创建RequestBody对象

        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

//发起POST请求
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/scan")
                .tag(this)
                .upRequestBody(requestBody) // 添加请求体
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson g = new Gson();
                        GetPriceSuccess getPriceSuccess = g.fromJson(response.body(), GetPriceSuccess.class);
                        // Any other reply code leaves the form unchanged.
                        if (getPriceSuccess.getCode().equals("200")) {

                            // Non-null data means the article exists; null data sends the form
                            // through doSave as a new article.
                            if (getPriceSuccess.getData() != null) {
                                data = getPriceSuccess.getData();
                                scannedArticle = data;
                                BigDecimal preciodetalle = new BigDecimal(String.valueOf(data.getPreciodetalle()));
                                BigDecimal tvPrice = new BigDecimal(tvPreciodetalle.getText().toString());
                                // compareTo ignores scale. Server 3.5 and typed "3.50" compare
                                // equal, so the article is edited directly. Server 3.5 and typed
                                // "4" differ, so a confirmation is needed.
                                if (preciodetalle.compareTo(tvPrice) != 0) {

                                    // The dialog must exist before showDialog, which does nothing
                                    // without one.
                                    createDialog();

                                    MediaPlayer mMediaPlayer = MediaPlayer.create(KslrActivity.this, R.raw.pricenotsame);
                                    mMediaPlayer.start();
                                    showDialog();


                                } else {
                                    MediaPlayer mMediaPlayer = MediaPlayer.create(KslrActivity.this, R.raw.prodexist);
                                    mMediaPlayer.start();
                                    doEdit();

                                }


                            } else {
                                doSave();
                            }


                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed scan request only plays a warning sound.
                        MediaPlayer mMediaPlayer = MediaPlayer.create(KslrActivity.this, R.raw.tip2);
                        mMediaPlayer.start();
                    }
                });
    }

    /**
     * Scan mode handed to the scanner in onCreate; as an int field it starts at 0.
     */
    private int scantype;


}
