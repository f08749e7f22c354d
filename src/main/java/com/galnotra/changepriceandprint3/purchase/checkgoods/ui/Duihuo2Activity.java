/*
 * Lets a user look up one line of an order by article code, shows that line's quantities and
 * prices, sends single-field edits back to a server and prints a price label for it. A code
 * arrives from the scan broadcast, the query button or the launching intent and goes to getData,
 * which does an HTTP GET, parses the JSON with Gson, stores the line in data and fills the form;
 * doEdit sends an edit request and, on success, usually calls getData again to refresh. The data
 * field is the shared state: the edit buttons and the print button refuse to act while it is null,
 * and the et_jylsj watcher compares against it. Server address, scan mode, print options and
 * feature switches come from the savedata-b3 preferences, read in onCreate and again on each
 * onResume. The scan receivers are registered in onResume and removed in onPause.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.common.utils.DeviceIdUtil;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleOne;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuo21Success;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuo2Success;
import com.galnotra.changepriceandprint3.settings.PermissionChecker;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.LoadingUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Duihuo2Activity extends SimpleHwScanActivity {
    /**
     * ACTION_SCAN_SEND_IMAGE is the action mbitmapReceiver is registered for in onResume.
     */
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    /**
     * Broadcast action for scan results, which carry the code in a "data" string extra;
     * mScanReceiver listens for it between onResume and onPause.
     */
    private static final String SCAN_ACTION = "com.scanner.result";
    public static final String TAG = "Duihuo2Activity";
    private EditText et_bm, et_tm, et_mc, et_sl, et_cs, et_sh, et_jhj, et_djjhj, et_lsj, et_jylsj;
    private LinearLayout ly_jhj,ly_djjhj;
    private TextView tv_title, tv_orderno, tv_zt, tv_zj, btn_yjsh, btn_bc1, btn_bc2, btn_bc3, btn_tb;
    private EditText etKey;
    private ImageButton tvQuery,ibList,ibPrint;
    private boolean switchPoint;
    private Scanner scanManager;
    /**
     * Scan mode parsed from the scantype preference in setFocusAndMode. Value 2 sets etKey up for
     * input without the soft keyboard and makes getData clear etKey after each response.
     */
    private int scantype;


    private String barcodeStr;
    private BarcodeFormat barcodeFormat;
    private int mBarcode1DType;


    /**
     * Server host and port for every request. These defaults are replaced by the Ip and port
     * preferences whenever those are non-empty, in onCreate and again in each onResume.
     */
    private String ip ="203.0.113.1";
    private String port ="8069";
    private String shopName;
    private int printStypeOneIsFirst;
    /**
     * _code and the three fields after it come from the launching intent. _code is sent as the
     * code parameter of every lookup, and all four are forwarded to Duihuo3Activity.
     */
    private String _code;
    private String _NombreES;
    private String _Total;
    private String _orderBloqueado;
    /**
     * The order line currently on screen, set by getData and set to null when the server returns
     * no line. The edit and print buttons refuse to act while it is null, and doEdit and printOne
     * read the article and quantity from it.
     */
    private GetDuihuo2Success.DataBean data;
    DuihuoAdapter dataAdapter = null;
    private boolean firstPrintUnit;
    /**
     * Currency text for the label price; onResume replaces it from the unit preference, default €.
     */
    private String unit ="€",deviceId;
    /**
     * When false, printing uses the printer's black-mark search to position the label; when true,
     * that search is closed and labels are separated by blank lines.
     */
    private boolean remin;
    private int align_mode =0;
    private boolean bold = false;
    private int mode_enlarge =0;
    private String barContent = "12345678";

    private SharedPreferences sp;
    private RadioButton rb3;
    private PrinterManager printUtil;

    /**
     * Looks up each scanned code with the price-rise alert on. The broadcast must carry the "data"
     * extra, because trim is called on it directly.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data").trim();
            Log.i("查看信息1==", barcodeStr);
            if(!TextUtils.isEmpty(barcodeStr)){
                getData(barcodeStr,true);
            }
        }
    };
    /**
     * Registered for ACTION_SCAN_SEND_IMAGE; it stores and logs the "data" extra.
     */
    private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            barcodeStr = intent.getStringExtra("data");
            Log.i("查看信息2==", barcodeStr);
            if(!TextUtils.isEmpty(barcodeStr)){
            }
        }
    };
    /**
     * Set together with data in getData, so after each lookup it holds the same line or null.
     */
    private GetDuihuo2Success.DataBean loadedLine = null;
    private int maxPrintTimes =100;
    /**
     * Looks up code within order _code with GET /Scem/dy_dz_order_info2?code=...&ArticuloID=...,
     * then fills the form from the returned line. isPriceIncreased turns on the price-rise sound.
     * Scans and manual queries pass true, while the intent barcode and the reloads after doEdit
     * pass false. request.tag(this) ties the request to this activity.
     */
    private void getData(String code, boolean isPriceIncreased) {
         // The key field is set first so that doEdit can later reload by the same code; in scan
         // mode 2 the response handler empties it again.
         etKey.setText(code);

        StringBuffer sb = new StringBuffer();
        sb.append( "?code=" + _code );
        // An empty or null code sends no request; the else branch only shows a toast.
        if(!StringUtils.isEmpty(code)){
            sb.append( "&ArticuloID=" + code );
              LoadingUtils.showLoading(Duihuo2Activity.this,"加载中...",false);
              GetRequest request = OkGo.get("http://"+ip+":"+port+"/Scem/dy_dz_order_info2"+sb.toString());
              request.tag(this);
              request.execute(new StringCallback() {
                  @Override
                  public void onSuccess(Response<String> response) {
                      Gson gson = new Gson();
                      GetDuihuo2Success getDuihuo2Success = null;
                      try {
                          getDuihuo2Success = gson.fromJson(response.body(), GetDuihuo2Success.class);
                          // Only code "200" updates the form. With any other code the form and
                          // data stay as they were, and the loading dialog is still closed further
                          // down.
                          if (getDuihuo2Success.getCode().equals("200")) {


                              if(getDuihuo2Success.getData()!=null){
                                  data = getDuihuo2Success.getData();

                                  loadedLine = data;



                                  // Here isPriceIncreased resolves to the two-argument method, not
                                  // the boolean parameter of the same name, because Java keeps
                                  // methods and variables apart. With increase_ratio on, the alert
                                  // fires when cost times dh_increase_ratio (default 2) exceeds
                                  // the retail price: cost 1.50 times 2 is 3.00, which is above a
                                  // retail price of 2.80, so the sound plays.
                                  if(isPriceIncreased && SettingsManager.getSwitchJhj()
                                          && data.getArticulo()!=null){
                                      if(sp.getBoolean("increase_ratio",false)){
                                          String ratio = sp.getString("dh_increase_ratio","2");
                                          BigDecimal bRatio = new BigDecimal(ratio);
                                          BigDecimal product = data.getArticulo().getPreciocoste().multiply(bRatio);
                                          if(isPriceIncreased(data.getArticulo().getPreciodetalle(),product)){
                                              MediaPlayer.create(Duihuo2Activity.this, R.raw.sound_purchase_price_increased).start();
                                          }
                                      }else{
                                          if(isPriceIncreased(data.getArticulo().getPreciocoste(),data.getPrecio())){
                                              MediaPlayer.create(Duihuo2Activity.this, R.raw.sound_purchase_price_increased).start();
                                          }
                                      }

                                  }

                                  et_bm.setText(data.getArticulo().getArticuloid());
                                  et_tm.setText(data.getArticulo().getCodigobarra());
                                  et_mc.setText(data.getArticulo().getNombrees());
                                  et_sl.setText(String.valueOf(formatDecimal(data.getCantidad())));

                                  // Comentario holds a number as text and counts as 0 when null or
                                  // empty. et_cs shows it minus the quantity: Comentario 12 with
                                  // quantity 10 shows 2, and an empty one with quantity 10 shows
                                  // -10. A non-numeric Comentario throws and is handled by the
                                  // catch.
                                  BigDecimal bigDecimalCantidad = (data.getComentario()!=null && !data.getComentario().equals(""))? new BigDecimal(data.getComentario()):new BigDecimal(0);
                                  et_cs.setText(String.valueOf(formatDecimal(bigDecimalCantidad.subtract(data.getCantidad()))));
                                  // Reads the same savedata-b3 file as sp. The two cost fields are
                                  // filled only when switchJhj is on, the same setting that shows
                                  // their rows in onCreate; otherwise they are left untouched.
                                  SharedPreferences shp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
                                  if(shp.getBoolean("switchJhj",false)){
                                      et_jhj.setText(String.valueOf(data.getArticulo().getPreciocoste().setScale(2,RoundingMode.HALF_UP)));
                                      et_djjhj.setText(String.valueOf(data.getPrecio().setScale(2,RoundingMode.HALF_UP)));
                                  }
                                  // Prices are shown with two decimals rounded half up, so 2.345
                                  // becomes 2.35, and as 0.00 when missing. Setting et_jylsj fires
                                  // its watcher, which reads data assigned above, so the colour
                                  // reflects the new line.
                                  et_lsj.setText(String.valueOf(data.getArticulo().getPreciodetalle()!=null && !data.getArticulo().getPreciodetalle().equals("")? data.getArticulo().getPreciodetalle().setScale(2,RoundingMode.HALF_UP):new BigDecimal("0.00")));
                                  et_jylsj.setText(String.valueOf(data.getArticulo().getPreciosocio()!=null && !data.getArticulo().getPreciosocio().equals("")? data.getArticulo().getPreciosocio().setScale(2,RoundingMode.HALF_UP):new BigDecimal("0.00")));
                              }else{
                                  // With no line for this code in the order, data is cleared so
                                  // the buttons stop acting, the form is emptied and a not-found
                                  // sound plays, while the code stays in the key field.
                                  Toast.makeText(Duihuo2Activity.this,"订货单内无此商品信息!",Toast.LENGTH_SHORT).show();
                                  etKey.setText(code);
                                  data = null;
                                  loadedLine=data;
                                  cleanForm();
                                  MediaPlayer.create(Duihuo2Activity.this, R.raw.sound_product_not_found).start();
                              }
                              LoadingUtils.dismissLoading();
                          }



                      } catch (Exception e) {
                          // Any exception from parsing or filling the form clears the form and
                          // plays a beep; data is not changed here.
                          cleanForm();
                          e.printStackTrace();
                          MediaPlayer.create(Duihuo2Activity.this, R.raw.bi).start();
                      }
                      // Scan mode 2 empties the key field after every handled response, ready for
                      // the next scan.
                      if (scantype == 2) {
                          etKey.setText("");
                      }

                      LoadingUtils.dismissLoading();
                  }



                  @Override
                  public void onError(Response<String> response) {
                      super.onError(response);
                      try{
                          // HTTP 500 plays tip3 and any other failure plays tip2. If the raw
                          // response is absent or its status cannot be read, the catch plays tip2
                          // as well.
                          if(response.getRawResponse().code()==500){
                              MediaPlayer.create(Duihuo2Activity.this, R.raw.tip3).start();
                          }else{
                              MediaPlayer.create(Duihuo2Activity.this, R.raw.tip2).start();
                          }
                      }catch (Exception e){
                          MediaPlayer.create(Duihuo2Activity.this, R.raw.tip2).start();
                      }

                      LoadingUtils.dismissLoading();
                  }
              });
        }else{
            Toast.makeText(Duihuo2Activity.this,"请先输入或扫码商品条码",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 判断价格是否上涨
     *
     * @param oldPrice 原价
     * @param newPrice 现价
     *
     * @return true=上涨，false=未上涨
     */

    public boolean isPriceIncreased(BigDecimal oldPrice, BigDecimal newPrice){
        // A missing price on either side never counts as a rise. Because compareTo ignores scale,
        // 2.0 against 2.00 is not a rise.
        if(oldPrice == null || newPrice== null ){
            return false;
        }
        // compareTo返回1表示调用方法的BigDecimal大于作为参数的BigDecimal
        return newPrice.compareTo(oldPrice) > 0? true : false;
    }


    /**
     * Empties every form field but leaves etKey and data alone; callers that need the line gone
     * set data to null themselves.
     */
    public void cleanForm(){
        et_bm.setText("");
        et_tm.setText("");
        et_mc.setText("");
        et_sl.setText("");
        et_cs.setText("");
        et_sh.setText("");
        et_jhj.setText("");
        et_djjhj.setText("");
        et_lsj.setText("");
        et_jylsj.setText("");
    }

    /**
     * Reads scantype, a string preference with default "0" (a non-numeric value throws in
     * parseInt), and passes it to the scanner. It runs when the scanner connects and again on each
     * onResume, so a changed setting applies on return.
     */
    private void setFocusAndMode () {
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        scantype = Integer.parseInt(sharedPreferences.getString("scantype","0"));
        scanManager.setScanMode(scantype);

        // In mode 2 the key field takes focus and TYPE_NULL keeps the soft keyboard from opening,
        // so codes arrive as key input.
        if(scantype == 2){
            etKey.requestFocus();
            etKey.setFocusableInTouchMode(true);
            etKey.setInputType(InputType.TYPE_NULL);
            etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    String code = etKey.getText().toString();
                    // IME_NULL is the action reported for a hardware Enter key; that event is
                    // consumed and the text is kept. Any other action empties the field and lets
                    // default handling run.
                    if (actionId == EditorInfo.IME_NULL) {
                        Log.i("查看信息3==", code);
                        if (!StringUtils.isEmpty(code)) {
                        }
                        return true;
                    }
                    etKey.setText("");
                    return false;
                }
            });

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duihuo2);
        // sp is loaded before anything else and is read later by the lookup and by the et_jylsj
        // watcher.
        sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);

        remin = sp.getBoolean("remin", true);
        if(!TextUtils.isEmpty(sp.getString("Ip", ""))){
            ip = sp.getString("Ip", "");
        }
        if(!TextUtils.isEmpty(sp.getString("port", ""))){
            port = sp.getString("port","");
        }

        // Views must be bound before the header text below is set.
        initView();
        _code = getIntent().getStringExtra("code");
        _NombreES = getIntent().getStringExtra("NombreES");

        _Total =  getIntent().getStringExtra("Total");
        _orderBloqueado = getIntent().getStringExtra("orderBloqueado");
        // The launching intent must include orderBloqueado, because a missing extra gives null and
        // equals then throws. "1" selects the first status label and anything else the second.
        String _orderBloqueado1 = getIntent().getStringExtra("orderBloqueado").equals("1")?"已审":"未审";




        tv_title.setText(_NombreES);
        tv_orderno.setText(_code);
        tv_zj.setText("总价:"+_Total);
        tv_zt.setText(_orderBloqueado1);

        // Scanner connection, printer setup and device id share one try. A failure in any of them
        // is only logged, and the rest of onCreate still wires the buttons.
        try {
            scanManager = Scanner.getInstance();//得到scanner实例
            Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
                @Override
                public void onConnected() {

                    setFocusAndMode();


                }

            });
            //打印机初始化
            printUtil = PrinterUtils.getManager();
            PrinterUtils.getInstance().init();
            // Printer concentration is set to a fixed 35 at startup.
            PrinterUtils.getManager().printConcentration(35);

            // Before Android 9 the device id is read directly. From Android 9 on it is read only
            // when requestReadPhoneState returns true; otherwise deviceId stays null.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                deviceId = DeviceIdUtil.getDeviceId(this);
            }else{
                boolean isok = PermissionChecker.requestReadPhoneState(this);
                if(isok){
                    deviceId = DeviceIdUtil.getDeviceId(Duihuo2Activity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ibPrint.setOnClickListener(v->{
            if(data!=null){
                printOne();
            }else{
                Toast.makeText(Duihuo2Activity.this,"请先扫描商品",Toast.LENGTH_SHORT).show();
            }

        });

        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();
        // The five edit buttons share a guard on data and differ only in the type passed to
        // doEdit: btn_yjsh sends 4, btn_bc1 3, btn_bc2 1, btn_bc3 2 and btn_tb 5.
        btn_yjsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data==null){
                    Toast.makeText(Duihuo2Activity.this,"请先输入条形码查询订单内商品！",Toast.LENGTH_SHORT).show();
                    return;
                }
                doEdit(4);
            }
        });
        btn_bc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data==null){
                    Toast.makeText(Duihuo2Activity.this,"请先输入条形码查询订单内商品！",Toast.LENGTH_SHORT).show();
                    return;
                }
                doEdit(3);
            }
        });


        btn_bc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data==null){
                    Toast.makeText(Duihuo2Activity.this,"请先输入条形码查询订单内商品！",Toast.LENGTH_SHORT).show();
                    return;
                }
                doEdit(1);
            }
        });
        btn_bc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data==null){
                    Toast.makeText(Duihuo2Activity.this,"请先输入条形码查询订单内商品！",Toast.LENGTH_SHORT).show();
                    return;
                }
                doEdit(2);
            }
        });
        btn_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data==null){
                    Toast.makeText(Duihuo2Activity.this,"请先输入条形码查询订单内商品！",Toast.LENGTH_SHORT).show();
                    return;
                }
                doEdit(5);
            }
        });


        // A manual query always runs the price-rise check, like a scanned code.
        tvQuery.setOnClickListener(v->{
            getData(etKey.getText().toString(),true);

        });


        // Opens Duihuo3Activity for the same order and passes on the four values this screen was
        // started with.
        ibList.setOnClickListener(v->{
            Intent toNext = new Intent(Duihuo2Activity.this, Duihuo3Activity.class);
            toNext.putExtra("code",_code);
            toNext.putExtra("NombreES",_NombreES);
            toNext.putExtra("Total",_Total);
            toNext.putExtra("orderBloqueado",_orderBloqueado);
            startActivity(toNext);

        });

        //value 是否进销价
        if (!sp.getBoolean("switchJhj", false)){
            // The two cost rows are hidden unless switchJhj is on; getData fills them only under
            // the same setting.
            ly_jhj.setVisibility(View.GONE);
            ly_djjhj.setVisibility(View.GONE);
        } else {
            ly_jhj.setVisibility(View.VISIBLE);
            ly_djjhj.setVisibility(View.VISIBLE);
        }


        // A barcode passed in as the etKey extra is looked up at once, with the price-rise alert
        // off.
        String barcode = getIntent().getStringExtra("etKey");
        if(!StringUtils.isEmpty(barcode)){
            getData(barcode,false);
        }


        et_jylsj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no member price (shown as 0.00) there is nothing to compare.
                if(data==null||data.getArticulo()==null||data.getArticulo().getPreciosocio()==null){
                    return;
                }
                // dhyj is a percentage with default 5. Dividing by 100 always gives a finite
                // decimal, so divide needs no rounding mode. With member price 10.00 and dhyj 5,
                // bigMax is 10.5000: typing 11 turns the field red, 10 turns it green, and 10.50
                // makes it transparent because compareTo ignores scale.
                String dhyj = sp.getString("dhyj","5");
                BigDecimal bigPercent = new BigDecimal(dhyj);
                BigDecimal bigRatio = bigPercent.divide(new BigDecimal(100));
                BigDecimal bigMax = data.getArticulo().getPreciosocio().multiply(new BigDecimal("1").add(bigRatio));

                BigDecimal typed;
                // Empty or non-numeric text returns early and leaves the last colour in place.
                try {
                    typed = new BigDecimal(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if(typed.compareTo(bigMax)==1){
                    et_jylsj.setBackgroundColor(Color.RED);
                }else if(typed.compareTo(bigMax)==-1){
                    et_jylsj.setBackgroundColor(Color.GREEN);
                }else{
                    et_jylsj.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends one field of the current line to GET /Scem/dy_dz_order_edit, keyed by ArticuloID, and
     * on a 200 reply may reload the line so the form shows the saved values. Callers must first
     * check that data is non-null, as every button does.
     */
    private void doEdit(int type){
        LoadingUtils.showLoading(Duihuo2Activity.this,"加载中...",false);
        // The line is reloaded by the code in the key field, or by its own ArticuloID when scan mode 2
        // has emptied the field.
        String reloadKey = StringUtils.isEmpty(etKey.getText()) ? data.getArticuloID() : etKey.getText().toString();
        StringBuffer sb = new StringBuffer();
        // Type 4 sends the current quantity as ComentarioMax, 3 the typed et_sh as Comentario, 1
        // the typed et_djjhj as Precio, 2 the typed et_lsj as PrecioDetalle, and 5 the article's
        // member price as PrecioDetalle.
        if(type==4){
            sb.append( "?ArticuloID=" + data.getArticuloID() );
            sb.append( "&ComentarioMax=" + data.getCantidad() );
        }else if(type==3){
            sb.append( "?ArticuloID=" + data.getArticuloID() );
            sb.append( "&Comentario=" + et_sh.getText().toString() );
        }else if(type==1){
            sb.append( "?ArticuloID=" + data.getArticuloID() );
            sb.append( "&Precio=" + et_djjhj.getText().toString() );
        }else if(type==2){
            sb.append( "?ArticuloID=" + data.getArticuloID() );
            sb.append( "&PrecioDetalle=" + et_lsj.getText().toString() );
        }else if(type==5){
            sb.append( "?ArticuloID=" + data.getArticuloID() );
            sb.append( "&PrecioDetalle=" + data.getArticulo().getPreciosocio() );
        }

        // Unlike the lookup, this request carries only the article and the one field, not the
        // order code.
        GetRequest request = OkGo.get("http://"+ip+":"+port+"/Scem/dy_dz_order_edit"+sb.toString());
        request.tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetDuihuo21Success getDuihuo21Success = null;
                try {
                    getDuihuo21Success = gson.fromJson(response.body(), GetDuihuo21Success.class);
                    if (getDuihuo21Success.getCode().equals("200")) {

                        // Types 1 to 4 reload through reloadKey with the price alert off, and type
                        // 3 empties et_sh first. Type 5 shows the success toast without a reload.
                        if(type==3){
                            et_sh.setText("");
                            getData(reloadKey,false);
                        }else if(type==1){
                            getData(reloadKey,false);
                        }else if(type==2){

                            getData(reloadKey,false);
                        }else if(type==4){

                            getData(reloadKey,false);
                        }

                        Toast.makeText(Duihuo2Activity.this,"处理成功!",Toast.LENGTH_SHORT).show();
                        LoadingUtils.dismissLoading();
                    } else {
                        Toast.makeText(Duihuo2Activity.this,"保存失败",Toast.LENGTH_SHORT).show();
                        LoadingUtils.dismissLoading();
                    }



                } catch (Exception e) {

                    // A body that fails to parse, or a reply whose code is null, ends here with an
                    // error toast.
                    Toast.makeText(Duihuo2Activity.this,"处理错误，请联系联系管理员",Toast.LENGTH_SHORT).show();
                    LoadingUtils.dismissLoading();
                }
            }



            @Override
            public void onError(Response<String> response) {
                // Network or HTTP failures only show a save-failed toast and leave the form as it
                // is.
                super.onError(response);
                Toast.makeText(Duihuo2Activity.this,"保存失败",Toast.LENGTH_SHORT).show();
                LoadingUtils.dismissLoading();
            }
        });
    }


    /**
     * Shows whole numbers without decimals and other values with exactly two, rounded half up. For
     * example, 5.000 strips to 5 and prints "5"; 100.00 strips to 1E+2, whose negative scale also
     * counts as whole, and prints "100"; 2.5 prints "2.50"; and 1.235 prints "1.24". value must
     * not be null.
     */
    private String formatDecimal(BigDecimal value) {
        // 去掉末尾所有的0
        BigDecimal stripped = value.stripTrailingZeros();
        // 判断去掉0以后是否已经没有小数位
        if (stripped.scale() <= 0) {
            // 没有小数位
            return String.valueOf(stripped.intValue());
        } else {
            // 有小数位
            return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Builds and prints one price label for the loaded article. It is called only from the print
     * button, after that button's data check.
     */
    private void printOne() {
        // The black-mark setting is applied before the bitmap is sent, and createBarcode1 does the
        // matching step after printing.
        if (!remin) {
            printUtil.OpenBlackSearch();
            printUtil.PrintChars("\n");
        } else {
            printUtil.closeBlackSearch();
        }

        mode_enlarge = 1;
        align_mode = 0;
        DecimalFormat decimalFormat = new DecimalFormat(("0.00"));
        // DecimalFormat rounds HALF_EVEN by default, so a retail price of 2.345 prints as "2.34"; a
        // missing one prints as 0.00, as the form shows it.
        String price = decimalFormat.format(new BigDecimal(String.valueOf(data.getArticulo().getPreciodetalle()!=null? data.getArticulo().getPreciodetalle():"0")));
        // 拼接价格
        String priceString = "";
        // With firstPrintUnit set the unit comes first, as "PVP: € 2.34"; otherwise it comes last,
        // as "PVP: 2.34€".
        if (firstPrintUnit) {
            priceString = "PVP: " + unit + " " + price;
        } else {
            priceString = "PVP: " + price + unit ;
        }
        mode_enlarge = 0;

        // Line breaks are removed so the name reaches the fixed-length split in createBarcode1 as
        // one run of text.
        String mc = data.getArticulo().getNombrees();
        if (mc.contains("\n")) {
            mc = mc.replace("\n", "");
        }

        // The article id, not its barcode field, is encoded as a 384 by 120 CODE_128 image.
        createBarcode1(data.getArticulo().getArticuloid(), BarcodeFormat.CODE_128, 384, 120, mc, priceString);

    }

    /**
     * 生成类型1的条形码
     **/
    public void createBarcode1(String code, BarcodeFormat barcodeFormat, Integer bitmapWidth, Integer bitmapHeight, String mc, String price) {
        // Line breaks and carriage returns are removed and the ends trimmed before the code is
        // encoded and printed as text. Inside this method the local array named data hides the
        // data field.
        if (code.contains("\n")) {
            code = code.replace("\n", "").trim();
        }
        if (code.contains("\r")) {
            code = code.replace("\r", "").trim();
        }
        byte[] data = null;
        try {
            data = code.getBytes();
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException catch below is not expected to run.
            String barcode = new String(data, "utf-8");
            Bitmap mBitmap = BitmapUtils.encode2dAsBitmap(barcode, barcodeFormat, bitmapWidth, bitmapHeight);

            MyLinearLayoutTwoLIneStyleOne barcodeEntity = new MyLinearLayoutTwoLIneStyleOne(this);

            barcodeEntity.getImageView().setImageBitmap(mBitmap);
            // switchPoint swaps every dot for a comma, so "PVP: 2.34€" prints as "PVP: 2,34€".
            if (switchPoint) {
                barcodeEntity.getTvPrice().setText(price.replace(".", ","));
            } else {
                barcodeEntity.getTvPrice().setText(price);
            }


            // The name is split into two lines of 26 characters. A 30-character name gives 26 plus
            // 4, and a 60-character one gives 26 plus 26 with the last 8 dropped. A shorter name
            // fills the first line alone, with spaces in the second.
            if(mc.length()>=26){
                barcodeEntity.getTvName().setText(mc.substring(0, 26));
                if(mc.length()>=52){
                    barcodeEntity.getTvName1().setText(mc.substring(26, 52));
                } else {
                    barcodeEntity.getTvName1().setText(mc.substring(26, mc.length()));
                }
            }else{
                barcodeEntity.getTvName().setText(mc);
                barcodeEntity.getTvName1().setText("             ");
            }

            barcodeEntity.getTvCode().setText(code);
            // The filled layout is rendered to a bitmap and printed centred. Without remin the
            // printer then moves to the next black mark; with remin it feeds four blank lines.
            Bitmap bitmap = BitmapUtils.loadBitmapFromView(barcodeEntity);
            printUtil.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            printUtil.PrintBitmapScale(bitmap);
            if (!remin) {
                printUtil.PrintBlackSearch();
            } else {
                printUtil.PrintChars("\n\n\n\n");
            }

        } catch (UnsupportedEncodingException e) {
        }
    }


    /**
     * Initialises the printer again and asks it for its version; any failure is logged instead of
     * thrown.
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
        if (100 == requestCode && 100 == resultCode) {
            String edit = data.getStringExtra("articuloid");
        }
        if (101 == requestCode && 101 == resultCode) {
            String edit = data.getStringExtra("articuloid");
        }
    }


    /**
     * Converts dp to whole pixels, rounding to the nearest: 10 dp at density 2.75 is 27.5, and
     * adding 0.5 before the cast gives 28.
     */
    private int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered on every resume and unregistered in onPause, so broadcasts
        // reach this screen only while it is in the foreground.
        IntentFilter intentFilter = new IntentFilter(SCAN_ACTION);
        // From Android 13, the exported flag is passed explicitly. RECEIVER_EXPORTED lets the
        // scanner service, another app, deliver its broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScanReceiver, intentFilter,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mScanReceiver, intentFilter);
        }
        IntentFilter intentFilter1 = new IntentFilter(ACTION_SCAN_SEND_IMAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mbitmapReceiver, intentFilter1,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mbitmapReceiver, intentFilter1);
        }
        // Settings are read again on each resume, so changes made on another screen apply on
        // return: print options, server address, unit, shop name and scan mode.
        SharedPreferences defaultSharedPreferencesIn = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        printStypeOneIsFirst = defaultSharedPreferencesIn.getInt("printStypeOneIsFirst", 0);
        switchPoint =defaultSharedPreferencesIn.getBoolean("switchPoint", false);
        remin =  defaultSharedPreferencesIn.getBoolean("remin", true);


        if(!TextUtils.isEmpty(defaultSharedPreferencesIn.getString("Ip", ""))){
            ip = defaultSharedPreferencesIn.getString("Ip", "");
        }
        if(!TextUtils.isEmpty(defaultSharedPreferencesIn.getString("port", ""))){
            port = defaultSharedPreferencesIn.getString("port","");
        }


        unit =  defaultSharedPreferencesIn.getString("unit", "€");


        if(!TextUtils.isEmpty(defaultSharedPreferencesIn.getString("shopName", ""))){
            shopName =  defaultSharedPreferencesIn.getString("shopName", "");
        }
        // Needs scanManager, which onCreate sets before the first resume.
        setFocusAndMode ();

        //value 是否进销价
        if (defaultSharedPreferencesIn.getBoolean("switchJhj", false)){

        } else {

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
        // These calls match the registrations in onResume; unregisterReceiver throws for a
        // receiver that is not registered.
        unregisterReceiver(mScanReceiver);
        if (mbitmapReceiver != null) {
            unregisterReceiver(mbitmapReceiver);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();//完全不可见

    }


    /**
     * Binds the views and disables the fields that are only displayed. That leaves et_sh,
     * et_djjhj, et_lsj and et_jylsj editable; doEdit and the et_jylsj watcher read those.
     */
    private void initView() {

        etKey = (EditText) findViewById(R.id.et_key);
        tvQuery = (ImageButton) findViewById(R.id.ib_query);
        ibList = (ImageButton) findViewById(R.id.ib_list);
        ibPrint = (ImageButton) findViewById(R.id.ib_print);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_orderno = (TextView) findViewById(R.id.tv_orderno);
        tv_zt = (TextView) findViewById(R.id.tv_zt);
        tv_zj = (TextView) findViewById(R.id.tv_zj);
        btn_yjsh = (TextView) findViewById(R.id.btn_yjsh);
        btn_bc1 = (TextView) findViewById(R.id.btn_bc1);
        btn_bc2 = (TextView) findViewById(R.id.btn_bc2);
        btn_bc3 = (TextView) findViewById(R.id.btn_bc3);
        btn_tb = (TextView) findViewById(R.id.btn_tb);
        et_bm = (EditText) findViewById(R.id.et_bm);
        et_bm.setEnabled(false);
        et_tm = (EditText) findViewById(R.id.et_tm);
        et_tm.setEnabled(false);
        et_mc = (EditText) findViewById(R.id.et_mc);
        et_mc.setEnabled(false);
        et_sl = (EditText) findViewById(R.id.et_sl);
        et_sl.setEnabled(false);
        et_cs = (EditText) findViewById(R.id.et_cs);
        et_cs.setEnabled(false);
        et_sh = (EditText) findViewById(R.id.et_sh);
        et_jhj = (EditText) findViewById(R.id.et_jhj);
        et_jhj.setEnabled(false);
        et_djjhj = (EditText) findViewById(R.id.et_djjhj);
        et_lsj = (EditText) findViewById(R.id.et_lsj);
        et_jylsj = (EditText) findViewById(R.id.et_jylsj);
        ly_jhj = (LinearLayout) findViewById(R.id.ly_jhj);
        ly_djjhj = (LinearLayout) findViewById(R.id.ly_djjhj);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releases the printer helper when the screen is destroyed; a failure is only logged.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备序列号
     */
    private String getDeviceSerial() {
        // Reads the ro.serialno system property through reflection on android.os.SystemProperties,
        // which is not public API. On any failure it logs the exception and returns null.
        String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }


    public static String getAndroidID(Context context) {
        // Returns the Settings.Secure.ANDROID_ID value for this device and user.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
