/*
 * Screen for creating a new article on a remote server. On start it reads the host, port and
 * currency unit from the "savedata-b3" preferences, then asynchronously loads the class and
 * supplier lists into two spinners. The user fills in the fields and can capture a photo, which
 * the base class delivers to onImageCatch as Base64 in imgData. The save button posts everything
 * as JSON to /articulo/add and, on a "200" reply, finishes with result code 101 and the article
 * id. Spinner choices live in classPosition and proveedoridPosition, where -1 means nothing is
 * selected yet.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetSupplierSuccess;
import com.galnotra.changepriceandprint3.common.utils.ImageUtils;
import com.galnotra.changepriceandprint3.price.priceprint.data.ImageResponse;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.LoadingUtils;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ImageCatchActivity, which supplies requestCameraPermission to start a capture and calls
 * back onImageCatch with the resulting bitmap and file path.
 */
public class AddMessageActivity extends ImageCatchActivity {
    public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
    public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";
    public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
    public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
    private static final String PATTERN_DECIMAL = "^[0-9]+(\\.[0-9]+)?$";
    private static final String PATTERN_INTEGER = "^[1-9]\\d*$";

    private FloatingActionButton fabsave;
    private EditText tv_articuloid;
    private EditText tv_codigobarra;
    private EditText tv_nombrees;
    private EditText tv_nombrecn;
    private Spinner tv_claseid;
    private EditText tv_preciocoste;
    private EditText tv_preciodetalle;
    private EditText tv_preciomayor;
    private Spinner tv_proveedorid;
    private CardView cv;
    private Button bTphoto;
    /**
     * Default host, replaced in onCreate when the "Ip" preference is non-empty; every request URL
     * is built from ip and port at call time.
     */
    private String ip = "203.0.113.1";
    private String port = "8069";
    /**
     * Supplier beans in the same order as the supplier spinner entries, so proveedoridPosition
     * indexes this list directly.
     */
    private List<GetSupplierSuccess.DataBean> mlist = new ArrayList<>();
    /**
     * Class beans in the same order as the class spinner entries, indexed by classPosition.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    /**
     * Stays -1 until the class list has loaded and the spinner reports a selection; while -1 the
     * save sends an empty claseid.
     */
    private int classPosition = -1;

    /**
     * Stays -1 until the supplier list loads; after that it is the saved supplier's index or 0,
     * unless the list is empty.
     */
    private int proveedoridPosition = -1;
    /**
     * Defaults to the euro sign and is replaced by a non-empty "unit" preference in onCreate.
     */
    private String unit = "€";

    private TextView tv_unit1;
    private TextView tv_unit2;
    private TextView tv_unit3;
    private static final String SCAN_ACTION = "com.scanner.result";
    private Scanner scanManager;
    /**
     * Refreshed from preferences on every resume.
     */
    private int scantype;
    private PrinterManager printUtil;

    /**
     * Base64 text of the last captured photo, or null when there is none; null means the save
     * omits "dibujo" and taps on the picture are ignored.
     */
    private String imgData;
    private ImageView ivPic;
    private EditText etKucun;
    private EditText etDiscount;

    private BarcodeFormat barcodeFormat;

    private int mBarcode1DType;
    /**
     * Only accepts a positive integer without a leading zero: "5" and "120" match, while "0",
     * "05", "-3" and "1.0" do not.
     */
    public boolean isPositiveInteger(String str) {
        return str.matches("^[1-9]\\d*$");
    }

    /**
     * Accepts digits with an optional fractional part: "0" and "3.50" match, while ".5", "3." and
     * "-1" do not.
     */
    public static boolean isPositiveDecimal(String str) {
        return str.matches("^[0-9]+(\\.[0-9]+)?$");
    }

    /**
     * Accepts an optional leading minus and an optional fractional part, so both "-2.5" and "7"
     * match but "1e3" does not.
     */
    public static boolean isInteger(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reading the scan type on each resume means a change saved on another screen applies as
        // soon as this one returns to the front.
        setFocusAndMode();
    }
    private void setFocusAndMode() {
        // The value is stored as a string; parseInt throws NumberFormatException if it is not
        // numeric, and a missing key gives 0.
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);

        scantype = Integer.parseInt(sp.getString("scantype", "0"));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        // Both the zxing format and the printer library barcode type are set to Code 128.
        barcodeFormat = BarcodeFormat.CODE_128;
        mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();
        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", MODE_PRIVATE);

        // Host and port must be read before initClass and initSupplier, because those build their
        // URLs immediately.
        if (!TextUtils.isEmpty(sharedPreferences.getString("Ip", ""))) {
            ip = sharedPreferences.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(sharedPreferences.getString("port", ""))) {
            port = sharedPreferences.getString("port", "");
        }
        String _unit = sharedPreferences.getString("unit", "");
        if (!TextUtils.isEmpty(_unit)) {
            unit = _unit;
        }

        // Both calls only start requests; their responses arrive later and then fill the spinners
        // that initView binds.
        initClass();
        initSupplier();
        initView();
        // When the caller passes a code, it becomes both the article id and the barcode, with a
        // fixed placeholder name.
        String emptycode = getIntent().getStringExtra("emptycode");
        if (!TextUtils.isEmpty(emptycode)) {
            tv_articuloid.setText(emptycode);
            tv_codigobarra.setText(emptycode);
            tv_nombrees.setText("ARTICULO");
        }
        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog cannot be cancelled, so every exit path below (JSON or number
                // failure, success, error) has to dismiss it.
                LoadingUtils.showLoading(AddMessageActivity.this, "处理中...", false);

                // Each form field becomes one JSON property of the add request.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("articuloid", tv_articuloid.getText().toString());
                    jsonObject.put("codigobarra", tv_codigobarra.getText().toString());
                    jsonObject.put("nombrees", tv_nombrees.getText().toString());
                    jsonObject.put("nombrecn", tv_nombrecn.getText().toString());
                    // An empty price is sent as the string "0"; any other text is sent as typed,
                    // as a string and without validation here.
                    if (tv_preciocoste.getText().toString().isEmpty()){
                        jsonObject.put("preciocoste", "0");

                    }else {
                        jsonObject.put("preciocoste", tv_preciocoste.getText().toString());
                    }
                    if (tv_preciodetalle.getText().toString().isEmpty()){
                        jsonObject.put("preciodetalle", "0");
                    }else {
                        jsonObject.put("preciodetalle", tv_preciodetalle.getText().toString());
                    }

                    if (tv_preciomayor.getText().toString().isEmpty()){
                        jsonObject.put("preciomayor", "0");
                    }else {
                        jsonObject.put("preciomayor", tv_preciomayor.getText().toString());
                    }

                    // With a selection, the class id comes from the bean at the spinner's
                    // position.
                    if (classPosition == -1) {
                        jsonObject.put("claseid", "");
                    } else {
                        jsonObject.put("claseid", mCliass.get(classPosition).getClaseid());
                    }
                    // Both the company id and the supplier name come from the same selected
                    // supplier bean.
                    if (proveedoridPosition == -1) {
                        jsonObject.put("empresaid", "");
                        jsonObject.put("proveedordd", "");
                    } else {
                        jsonObject.put("empresaid", mlist.get(proveedoridPosition).getEmpresaID());

                        jsonObject.put("proveedordd", mlist.get(proveedoridPosition).getNombreES());
                    }

                    jsonObject.put("observacion", "");
                    // add kucun and discount
                    if (!TextUtils.isEmpty(etKucun.getText().toString())){
                        // Stock and discount go out as JSON numbers, unlike the prices; text such
                        // as "2.5" or a value beyond int range makes parseInt throw, which is
                        // handled by the catch below.
                        jsonObject.put("stockda", Integer.parseInt(etKucun.getText().toString()));
                    }else {
                        jsonObject.put("stockda", 0);
                    }

                    if (!TextUtils.isEmpty(etDiscount.getText().toString())){
                        jsonObject.put("descuento", Integer.parseInt(etDiscount.getText().toString()));
                    }else {
                        jsonObject.put("descuento", 0);
                    }
                    // With no photo, the "dibujo" key is left out entirely rather than sent empty.
                    if (imgData != null) {
                        jsonObject.put("dibujo", imgData);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();

                    Toast.makeText(AddMessageActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                    LoadingUtils.dismissLoading();
                    return;
                }


                // The body is the raw JSON text with a UTF-8 JSON content type, not form fields.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Inside the anonymous listener, this refers to the click listener, so that
                // instance is the request's tag.
                OkGo.<String>post("http://" + ip + ":" + port + "/articulo/add").tag(this).upRequestBody(requestBody).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LoadingUtils.dismissLoading();
                        Gson gson = new Gson();
                        // The reply's code is compared as the string "200"; any other code shows a
                        // failure toast and keeps the form open for another try.
                        ChangePriceSuccess changePriceSuccess = gson.fromJson(response.body(), ChangePriceSuccess.class);
                        String code = changePriceSuccess.getCode();
                        if (code.equals("200")) {
                            Toast.makeText(AddMessageActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            String articuloid = tv_articuloid.getText().toString();
                            intent.putExtra("articuloid", articuloid);
                            // Result code 101 carries the new article id back to the caller.
                            setResult(101, intent);

                            finish();
                        } else {
                            Toast.makeText(AddMessageActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP failures also end with a failure toast and dismiss the
                        // loading dialog.
                        Toast.makeText(AddMessageActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                        LoadingUtils.dismissLoading();
                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from releasing the printer singleton is caught and logged, so
            // destruction still completes.
            K60PrinterUtils.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initialises the PrinterUtils singleton and asks PrinterManager for its version.
     */
    void initP() {
        PrinterUtils.getInstance().init();
        PrinterManager.getInstance().getVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-----------", "++++++++++++onPause");
    }

    private void initSupplier() {
        // Posts to /articulo/proveedor, appends the returned suppliers to mlist, fills the spinner
        // with their names, and preselects the supplier whose company id matches the "proveedorID"
        // preference.
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/proveedor").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetSupplierSuccess getSupplierSuccess = gson.fromJson(response.body(), GetSupplierSuccess.class);
                if (getSupplierSuccess.getCode().equals("200")) {
                    List<GetSupplierSuccess.DataBean> data = getSupplierSuccess.getData();
                    mlist.addAll(data);
                    List<String> data1 = new ArrayList<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        SharedPreferences sharedPreferences = getSharedPreferences("savedata-b3", MODE_PRIVATE);
                        if (!TextUtils.isEmpty(sharedPreferences.getString("proveedorID", ""))) {
                            // Every entry is compared, so if several share the saved id, the last
                            // one wins.
                            if (sharedPreferences.getString("proveedorID", "").equals(mlist.get(i).getEmpresaID())) {
                                proveedoridPosition = i;
                            }
                        }
                        // Names come from the response list, which matches mlist entry for entry
                        // as long as mlist started empty.
                        data1.add(data.get(i).getNombreES());
                    }
                    ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(AddMessageActivity.this, android.R.layout.simple_spinner_item, data1);
                    formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tv_proveedorid.setAdapter(formatAdapter);
                    // Shifts the drop-down 80 pixels below the spinner.
                    tv_proveedorid.setDropDownVerticalOffset(80);
                    // From now on the user's choice overwrites the restored position.
                    tv_proveedorid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            proveedoridPosition = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Example: for suppliers A, B and C with the saved id matching B, position 1
                    // is selected; with no match, position 0 is used. An empty list leaves -1, so
                    // the save sends empty supplier fields.
                    if (data1.size() > 0) {
                        if (proveedoridPosition >= 0) {
                            tv_proveedorid.setSelection(proveedoridPosition);
                        }else {
                            proveedoridPosition = 0;
                            tv_proveedorid.setSelection(proveedoridPosition);
                        }

                    }
                }


            }
        });
    }


    /**
     * Posts to /articulo/getClass, appends the classes to mCliass and shows their names; unlike
     * suppliers, no saved choice is restored.
     */
    private void initClass() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                GetClassSuccess getClassSuccess = gson.fromJson(response.body(), GetClassSuccess.class);
                if (getClassSuccess.getCode().equals("200")) {
                    mCliass.addAll(getClassSuccess.getData());
                    List<String> data = new ArrayList<>();
                    for (int i = 0; i < mCliass.size(); i++) {
                        data.add(mCliass.get(i).getNombreES());
                    }
                    ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(AddMessageActivity.this, android.R.layout.simple_spinner_item, data);
                    formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tv_claseid.setAdapter(formatAdapter);
                    tv_claseid.setDropDownVerticalOffset(80);
                    tv_claseid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            classPosition = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // classPosition is not set here; it changes only when the spinner reports the
                    // selection through the listener above.
                    if (data.size() >= 0) {
                        tv_claseid.setSelection(0);
                    }

                }


            }
        });
    }

    /**
     * Binds the form views and wires the picture, photo and clear buttons.
     */
    private void initView() {
        fabsave = (FloatingActionButton) findViewById(R.id.fabsave);
        cv = (CardView) findViewById(R.id.cv);
        tv_articuloid = (EditText) findViewById(R.id.tv_articuloid);
        tv_codigobarra = (EditText) findViewById(R.id.tv_codigobarra);
        tv_nombrees = (EditText) findViewById(R.id.tv_nombrees);
        tv_nombrecn = (EditText) findViewById(R.id.tv_nombrecn);
        tv_claseid = (Spinner) findViewById(R.id.tv_claseid);
        tv_preciocoste = (EditText) findViewById(R.id.tv_preciocoste);

        tv_unit1 = findViewById(R.id.tv_unit1);
        tv_preciodetalle = (EditText) findViewById(R.id.tv_preciodetalle);
        tv_unit2 = findViewById(R.id.tv_unit2);
        tv_preciomayor = (EditText) findViewById(R.id.tv_preciomayor);
        tv_unit3 = findViewById(R.id.tv_unit3);
        tv_proveedorid = (Spinner) findViewById(R.id.tv_proveedorid);
        ivPic = findViewById(R.id.iv_pic);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only works after a photo has been captured, and it then loads the
                // server's image for the current article id, not the local bitmap.
                if (imgData == null) return;
                showImageDialog(tv_articuloid.getText().toString());
            }
        });

        bTphoto = findViewById(R.id.bt_photo);
        bTphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured result comes back later through onImageCatch.
                requestCameraPermission();
            }
        });
        findViewById(R.id.bt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the preview, its tag and imgData together, so the next save
                // omits the photo.
                ivPic.setImageResource(R.drawable.ic_picture_placeholder);
                imgData = null;
                ivPic.setTag(null);
            }
        });

        etKucun = findViewById(R.id.et_kucun);
        etDiscount = findViewById(R.id.et_discount);
    }

    /**
     * Shows a full-screen dialog with a progress bar while it GETs /articulo/image/{id}; a reply
     * with Base64 image data is decoded into the view, and any other outcome shows a toast and
     * closes the dialog.
     */
    private void showImageDialog(String articuloId) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogZoomAnimation);
            // Lets the content draw under a transparent status bar for a true full-screen view.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        dialog.setContentView(R.layout.dialog_view_image);
        ImageView photoView = dialog.findViewById(R.id.photo_view);
        ProgressBar progressBar = dialog.findViewById(R.id.loading_progress);

        // Tapping the image is the way to close the viewer.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        progressBar.setVisibility(View.VISIBLE);

        OkGo.<String>get("http://" + ip + ":" + port + "/articulo/image/" + articuloId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Gson gson = new Gson();
                            ImageResponse imageResponse = gson.fromJson(response.body(), ImageResponse.class);

                            // A null body, a non-"200" code, missing data or an empty Base64
                            // string all lead to the else branch.
                            if (imageResponse != null && "200".equals(imageResponse.getCode()) 
                                    && imageResponse.getData() != null 
                                    && !TextUtils.isEmpty(imageResponse.getData().getImageBase64())) {
                                
                                String imageBase64 = imageResponse.getData().getImageBase64();
                                if (!TextUtils.isEmpty(imageBase64)) {
                                    // Malformed Base64 throws IllegalArgumentException, which the
                                    // catch below turns into a parse-failure toast.
                                    byte[] decodedBytes = android.util.Base64.decode(imageBase64, android.util.Base64.DEFAULT);
                                    // decodeByteArray returns null when the bytes are not a
                                    // decodable image, and that null then clears the view.
                                    android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    photoView.setImageBitmap(bitmap);
                                } else {
                                     Toast.makeText(AddMessageActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                                     dialog.dismiss();
                                }
                            } else {
                                // The server's message is shown when a reply was parsed; otherwise
                                // a generic load-failure text is used.
                                String msg = imageResponse != null ? imageResponse.getMessage() : "图片加载失败";
                                Toast.makeText(AddMessageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddMessageActivity.this, "图片解析失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(AddMessageActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onImageCatch(Bitmap bitmap, String path) {
        ivPic.setImageBitmap(bitmap);
        ivPic.setTag(path);
        imgData = ImageUtils.fileToBase64(path);
    }
}
