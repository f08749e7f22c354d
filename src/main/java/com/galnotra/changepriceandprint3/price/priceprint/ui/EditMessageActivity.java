/*
 * Edits one article record taken from DataHolder and saves it to the server configured in the
 * "savedata-b3" preferences. onCreate reads the record and the preferences, finds the views, fills
 * the fields and starts two requests that load the supplier and class lists into spinners. The
 * spinners' chosen indexes, the stock dialogs and the photo callbacks write into shared fields and
 * into the record. The save button reads those back into a JSON body for /articulo/update, and on
 * code "200" the activity finishes with result 100 and the article id. Tapping the picture fetches
 * the full image from the server by article id and shows it in a full-screen dialog.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.example.SpeedDialog.dialog.SpeedDialog;
import com.example.SpeedDialog.listener.OnInputDialogButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.DataHolder;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.data.GetSupplierSuccess;
import com.galnotra.changepriceandprint3.common.utils.ImageUtils;
import com.galnotra.changepriceandprint3.price.priceprint.data.ImageResponse;
import com.galnotra.common.utils.LoadingUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMessageActivity extends ImageCatchActivity {
    private ImageView ivPic;
    private CardView cv;
    private TextView tvArticuloid, tvUnit1, tvUnit2, tvUnit3;
    private Button bTphoto;
    private EditText tvCodigobarra, tvNombrees, tvNombrecn, tvPreciocoste, tvPreciodetalle, tvPreciomayor, tvKucun,tvDiscount;

    private Spinner spKucunSetting;
    private FloatingActionButton fabsave;
    private GetPriceSuccess.DataBean data;
    /**
     * Stock when the screen opened, 0 when the article has none. Options 0 and 2 of the stock
     * spinner both work from this value, and nothing later changes it.
     */
    private BigDecimal oldNumber; //原始库存
    /**
     * Defaults that onCreate replaces with the stored "unit", "Ip" and "port" preferences when
     * those are non-empty; ip and port form the base address of every request here.
     */
    private String unit = "€";
    private String ip = "203.0.113.10";
    private String port = "8069";
    /**
     * Filled once by initSupplier, so index i here is the same entry as position i of the supplier
     * spinner and can be read back at save time.
     */
    private List<GetSupplierSuccess.DataBean> mlist = new ArrayList<>();
    /**
     * Filled once by initClass, with the same index alignment to the class spinner that mlist has
     * to the supplier spinner.
     */
    private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();
    /**
     * -1 means no list position applies, and the save then sends the claseid or supplier already
     * held in data; any other value indexes mCliass or mlist.
     */
    private int classPosition = -1;
    private int proveedoridPosition = -1;
    private Spinner tvProveedorid;
    private Spinner tvClaseid;
    private LinearLayout ksxgkcLyt;

    /**
     * Needs a first digit of 1 to 9, so "0", "05" and "-3" fail while "7" and "120" pass.
     */
    private static final String PATTERN_INTEGER = "^[1-9]\\d*$"; // 正整数正则
    /**
     * Digits with an optional fraction, so "0", "05" and "1.5" pass while "1.", ".5" and "-1"
     * fail.
     */
    private static final String PATTERN_DECIMAL = "^[0-9]+(\\.[0-9]+)?$"; // 正小数正则（结果≥0）
    public boolean isPositiveInteger(String str) {
        // 使用 matches() 校验全匹配（^ 和 $ 由 matches() 隐式处理）
        return str.matches(PATTERN_INTEGER);
    }
    /**
     * 判断字符串是否为有效的小数（结果≥0）（0,1,2,1.5均为有效值）
     */
    public static boolean isPositiveDecimal(String str) {
        // 使用 matches() 校验全匹配（^ 和 $ 由 matches() 隐式处理）
        return str.matches(PATTERN_DECIMAL);
    }

    /**
     * 判断字符串是否为数字（整数、负数或小数）
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // 匹配整数、负数、小数
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    /**
     * Order matters here: data must be read before oldNumber is derived, the preferences must set
     * ip and port before initSupplier and initClass build their URLs, and initView must run before
     * any view field is used.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);
        data = DataHolder.get();
        // A record with no stock counts as 0, so the stock dialogs can always add to it.
        oldNumber = data.getStockda() == null ? BigDecimal.ZERO : data.getStockda();
        SharedPreferences sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("Ip", ""))) {
            ip = sp.getString("Ip", "");
        }
        if (!TextUtils.isEmpty(sp.getString("port", ""))) {
            port = sp.getString("port", "");
        }
        if (!TextUtils.isEmpty(sp.getString("unit", ""))) {
            unit = sp.getString("unit", "");
        }
        //将视图控件赋值
        initView();
        // With "ksxgkc" on, the ksxgkcLyt layout is hidden and the stock field can be typed in
        // directly; otherwise the field is disabled and only the spinner's dialogs below change
        // it.
        if (sp.getBoolean("ksxgkc", false)) {
            ksxgkcLyt.setVisibility(View.GONE);
            tvKucun.setEnabled(true);
        } else {
            tvKucun.setEnabled(false);
        }
        LinearLayout preciocosteLayout = findViewById(R.id.preciocosteLayout);
        // The "switchJhj" preference only hides the cost row; the save still sends a cost value
        // either way.
        preciocosteLayout.setVisibility(sp.getBoolean("switchJhj", false) ? View.VISIBLE : View.GONE);

        // Stock is shown truncated to a whole number, so a stored 7.9 appears as "7", and the save
        // later parses this text with Integer.parseInt.
        if (data.getStockda()==null || "".equals(data.getStockda()) || data.getStockda().equals("null")){
            tvKucun.setText("0");
        }else {
            tvKucun.setText(data.getStockda().intValue()+ "");
        }

        // Selecting all text after a 200 ms delay means typing replaces the old value instead of
        // appending to it.
        tvKucun.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    tvKucun.requestFocus(); // 强制获取焦点
                    tvKucun.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvKucun.selectAll(); // 全选文本
                        }
                    }, 200); // 延迟确保绘制完成
                } else {
                    tvKucun.clearFocus();
                }
            }
        });

        // Same select-all behavior for the retail price field.
        tvPreciodetalle.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    tvPreciodetalle.requestFocus(); // 强制获取焦点
                    tvPreciodetalle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPreciodetalle.selectAll(); // 全选文本
                        }
                    }, 200); // 延迟确保绘制完成
                } else {
                    tvPreciodetalle.clearFocus();
                }
            }
        });

        if (data.getStockda()==null || "".equals(data.getStockda()) || data.getStockda().equals("null")){
            tvKucun.setText("0");
        }else {
            tvKucun.setText(data.getStockda().intValue() + "");
        }
        //库存设置
        spKucunSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Option 0 restores the opening stock in the field only; data's stock is left as
                // the dialogs last set it. The spinner also reports this position once after its
                // first layout, so the field starts at the opening value.
                if (position==0){
                    tvKucun.setText(oldNumber.intValue()+"");
                }else if (position==1){
                    // Option 1 sets the final stock directly, independent of oldNumber.
                    SpeedDialog dialog=new SpeedDialog(EditMessageActivity.this, 2);
                    dialog.setTitle("请输入最终库存数")
                            .setSureText("确定")
                            .setInputDialogSureClickListener(new OnInputDialogButtonClickListener() {
                                @Override
                                public void onClick(Dialog dialog, String content) {
                                    // The pattern lets decimals through and the field keeps the
                                    // integer part: entering "12.5" shows "12" while data's stock
                                    // becomes 12.5. Anything with a sign or letters, or an empty
                                    // entry, falls through to the toast and leaves the field
                                    // unchanged.
                                    if (!TextUtils.isEmpty(content)&&content.matches("\\d+(\\.\\d+)?")){
                                        if (isInteger(content)){//判断是否为整数
                                            tvKucun.setText(new BigDecimal(content).intValue()+"");
                                            data.setStockda(new BigDecimal(content));
                                        }
                                    }else {
                                        Toast.makeText(EditMessageActivity.this,"请输入整数",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .show();
                } else if (position==2) {
                    SpeedDialog dialog=new SpeedDialog(EditMessageActivity.this, 2);
                    dialog.setTitle("请输入增加的数量")
                            .setSureText("确定")
                            .setInputDialogSureClickListener(new OnInputDialogButtonClickListener() {
                                @Override
                                public void onClick(Dialog dialog, String content) {
                                    // Option 2 adds to the opening stock, not to the current
                                    // field, so repeated entries do not pile up: with oldNumber
                                    // 10, entering "4" gives 14 and entering "-3" gives 7. Input
                                    // isInteger rejects is ignored without a message.
                                    if (!TextUtils.isEmpty(content)&&isInteger(content)){
                                        data.setStockda(new BigDecimal(content).add(oldNumber));
                                        tvKucun.setText(new BigDecimal(content).add(oldNumber).intValue()+"");
                                    }
                                }
                            })
                            .show();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Prices are shown with exactly two decimals; passing each one through its string form
        // first means a value such as 3.5 is shown as "3.50".
        DecimalFormat df = new DecimalFormat("0.00");

        //赋值
        if (!TextUtils.isEmpty(data.getArticuloid())) {
            tvArticuloid.setText(data.getArticuloid());
        }
        if (!TextUtils.isEmpty(data.getCodigobarra())) {
            tvCodigobarra.setText(data.getCodigobarra().toString());
        }
        if (!TextUtils.isEmpty(data.getNombrees())) {
            tvNombrees.setText(data.getNombrees());
        }
        if (!TextUtils.isEmpty(data.getNombrecn())) {
            tvNombrecn.setText(data.getNombrecn());
        }
        //设置折扣率
        if(data.getDescuento()>0){
            tvDiscount.setText((int)data.getDescuento()+"");
        }
        tvPreciocoste.setText(df.format(new BigDecimal(String.valueOf(data.getPreciocoste()))));
        tvPreciodetalle.setText(df.format(new BigDecimal(String.valueOf(data.getPreciodetalle()))));
        tvPreciomayor.setText(df.format(new BigDecimal(String.valueOf(data.getPreciomayor()))));
        // Both requests run in the background and can finish in any order; until each returns, its
        // position stays -1 and a save falls back to the values in data.
        initSupplier();
        initClass();
        // Builds the update body from the current fields, falling back to data's values wherever a
        // field or spinner gives nothing, then posts it.
        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog can't be cancelled, so every exit below has to dismiss it:
                // the discount check, the JSON or number error and both request callbacks.
                LoadingUtils.showLoading(EditMessageActivity.this,"处理中...",false);
                JSONObject json = new JSONObject();
                try {
                    json.put("articuloid", data.getArticuloid());
                    json.put("codigobarra", tvCodigobarra.getText().toString());
                    json.put("nombrees", tvNombrees.getText().toString());
                    json.put("nombrecn", tvNombrecn.getText().toString());

                    // An emptied price field sends data's original value; a filled one is sent as
                    // its text, as a JSON string.
                    if (tvPreciocoste.getText().toString().isEmpty()) {
                        json.put("preciocoste", data.getPreciocoste());
                    } else {
                        json.put("preciocoste", tvPreciocoste.getText().toString());
                    }
                    if (tvPreciodetalle.getText().toString().isEmpty()) {
                        json.put("preciodetalle", data.getPreciodetalle());
                    } else {
                        json.put("preciodetalle", tvPreciodetalle.getText().toString());
                    }
                    if (tvPreciomayor.getText().toString().isEmpty()) {
                        json.put("preciomayor", data.getPreciomayor());
                    } else {
                        json.put("preciomayor", tvPreciomayor.getText().toString());
                    }

                    // -1 means the class list has not arrived, has no match, or no entry has been
                    // picked, so data's claseid is kept.
                    if (classPosition == -1) {
                        json.put("claseid", data.getClaseid());
                    } else {
                        json.put("claseid", mCliass.get(classPosition).getClaseid());

                    }
                    // The supplier is sent as two keys, the company id and the Spanish name, both
                    // taken from the same mlist entry.
                    if (proveedoridPosition == -1) {
                        json.put("empresaid", data.getEmpresaid());
                        json.put("proveedordd", data.getProveedordd());
                    } else {
                        json.put("empresaid", mlist.get(proveedoridPosition).getEmpresaID());
                        json.put("proveedordd", mlist.get(proveedoridPosition).getNombreES());

                    }
                    // Text that is not a whole number, possible when the field is editable, makes
                    // parseInt throw; the catch below shows the failure toast and ends the save.
                    if (tvKucun.getText() == null || tvKucun.getText().toString().equals("")) {
                        json.put("stockda", 0);
                    } else {
                        json.put("stockda", Integer.parseInt(tvKucun.getText().toString()));

                    }
                    // Sends the current picture string, which is the new photo after onImageCatch
                    // or "" after the clear button.
                    json.put("dibujo", data.getDibujo());

                    if (!TextUtils.isEmpty(tvDiscount.getText().toString())){
                        // A valid discount is truncated before sending: "12.9" sends 12, "0" sends
                        // 0, while "-3" or "abc" stops the save with a toast.
                        if (isPositiveInteger(tvDiscount.getText().toString()) || isPositiveDecimal(tvDiscount.getText().toString())) {
                        json.put("descuento",new BigDecimal(tvDiscount.getText().toString()).intValue());// 符合要求
                        } else {
                        Toast.makeText(EditMessageActivity.this, "折扣率为正整数", Toast.LENGTH_SHORT).show(); // 不符合要求
                            LoadingUtils.dismissLoading();
                            return;
                        }
                    }else {
                        json.put("descuento",0);
                    }


                } catch (JSONException | NumberFormatException e) {
                    // Both checked exceptions end the save here, after the loading dialog is
                    // dismissed, without sending anything.
                    e.printStackTrace();
                    Toast.makeText(EditMessageActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    LoadingUtils.dismissLoading();
                    return;
                }

                // The body is sent as raw JSON text with a UTF-8 content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                OkGo.<String>post("http://" + ip + ":" + port + "/articulo/update")
                        .tag(this)
                        .upRequestBody(body)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LoadingUtils.dismissLoading();
                                Gson gson = new Gson();
                                ChangePriceSuccess success = gson.fromJson(response.body(), ChangePriceSuccess.class);
                                // Only code "200" closes the screen; any other code leaves the
                                // screen open with no message.
                                if (success.getCode().equals("200")) {
                                    Toast.makeText(EditMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.putExtra("articuloid", tvArticuloid.getText().toString());
                                    // Result code 100 with the article id lets the calling screen
                                    // know which record changed.
                                    setResult(100, intent);
                                    finish();

                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Network or HTTP failures leave the screen open so the edits can
                                // be sent again.
                                Toast.makeText(EditMessageActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                LoadingUtils.dismissLoading();

                            }
                        });


            }
        });
        // The record's picture is stored as a Base64 string, decoded here into a bitmap for the
        // thumbnail.
        String dibujo = (data == null ? "" : data.getDibujo());
        if (!TextUtils.isEmpty(dibujo)) {
            byte[] decode = Base64.decode(dibujo, Base64.DEFAULT);
            //将字符串转换成Bitmap类型
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            ivPic.setImageBitmap(bitmap);
        } else {
            // 加载占位图
            ivPic.setImageResource(R.drawable.ic_picture_placeholder);
        }
    }
    
    /**
     * 显示全屏图片对话框
     */
    @SuppressLint("RestrictedApi")
    private void showImageDialog(String articuloid) {
        // 创建全屏对话框
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        // The window can be null, so the animation, layout flags and transparent status bar are
        // only set when it exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogZoomAnimation);
            //沉浸式状态栏效果
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        
        dialog.setContentView(R.layout.dialog_view_image);
        
        final ImageView photoView = dialog.findViewById(R.id.photo_view);
        final ProgressBar progressBar = dialog.findViewById(R.id.loading_progress);
        
        // Tapping the image closes the dialog at any time, even while the image is still loading.
        photoView.setOnClickListener(v -> dialog.dismiss());
        
        // The dialog is shown before the request starts, so the progress bar is visible during the
        // download.
        dialog.show();
        
        // 显示加载进度条
        progressBar.setVisibility(View.VISIBLE);
        
        // 从接口获取图片
        OkGo.<String>get("http://" + ip + ":" + port + "/articulo/image/" + articuloid)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Gson gson = new Gson();
                            ImageResponse imageResponse = gson.fromJson(response.body(), ImageResponse.class);
                            
                            // All four conditions must hold before decoding; otherwise the
                            // server's message is shown, or a generic one when the body gives no
                            // response object.
                            if (imageResponse != null && "200".equals(imageResponse.getCode()) 
                                && imageResponse.getData() != null 
                                && !TextUtils.isEmpty(imageResponse.getData().getImageBase64())) {
                                
                                // 获取图片base64数据
                                String imageBase64 = imageResponse.getData().getImageBase64();
                                
                                if (!TextUtils.isEmpty(imageBase64)) {
                                    // 解码base64数据
                                    byte[] decode = Base64.decode(imageBase64, Base64.DEFAULT);
                                    // 转换成Bitmap
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                    photoView.setImageBitmap(bitmap);
                                } else {
                                    Toast.makeText(EditMessageActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                // 如果接口返回错误
                                String message = (imageResponse != null) ? imageResponse.getMessage() : "图片加载失败";
                                Toast.makeText(EditMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(EditMessageActivity.this, "图片解析失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                    
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(EditMessageActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Posts to /articulo/proveedor and, on code "200", fills mlist, builds the supplier spinner
     * and preselects the article's current supplier; any other code leaves the spinner empty and
     * proveedoridPosition at -1.
     */
    private void initSupplier() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/proveedor")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetSupplierSuccess success = gson.fromJson(response.body(), GetSupplierSuccess.class);
                        if (success.getCode().equals("200")) {
                            // This local data is the supplier list; the article record is reached
                            // as EditMessageActivity.this.data inside the loop.
                            List<GetSupplierSuccess.DataBean> data = success.getData();
                            mlist.addAll(data);
                            List<String> proveedioridList = new ArrayList<>();
                            for (int i = 0; i < mlist.size(); i++) {
                                // The loop runs to the end, so if several suppliers share the
                                // article's company id, the last one wins.
                                if (!TextUtils.isEmpty(EditMessageActivity.this.data.getEmpresaid()) && EditMessageActivity.this.data.getEmpresaid().equals(mlist.get(i).getEmpresaID())) {
                                    proveedoridPosition = i;
                                }
                                // Reading the response list with i works because mlist was empty
                                // before addAll, so both lists hold the same entries in the same
                                // order.
                                proveedioridList.add(data.get(i).getNombreES());
                            }
                            ArrayAdapter adapter = new ArrayAdapter(EditMessageActivity.this, android.R.layout.simple_spinner_item, proveedioridList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tvProveedorid.setAdapter(adapter);
                            // Shifts the drop-down 80 pixels below the spinner.
                            tvProveedorid.setDropDownVerticalOffset(80);
                            // A position the spinner reports replaces the -1 fallback, including
                            // the one set by setSelection below, except the first entry that its
                            // initial layout reports when the article's supplier is not in the
                            // list: the save then keeps the supplier held in data.
                            tvProveedorid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (position > 0 || proveedoridPosition >= 0) {
                                        proveedoridPosition = position;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Without a match no selection is forced and the spinner stays on its
                            // first entry, which the listener above does not store.
                            if (proveedoridPosition >= 0) {
                                tvProveedorid.setSelection(proveedoridPosition);
                            }

                        }
                    }
                });
    }

    /**
     * Same flow as initSupplier, for classes. The index matching data's claseid is preselected,
     * and until the list arrives, or while none matches and none is picked, a save sends data's
     * claseid.
     */
    private void initClass() {
        OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        GetClassSuccess success = gson.fromJson(response.body(), GetClassSuccess.class);
                        if (success.getCode().equals("200")) {
                            // Index i of mCliass matches spinner position i because the list
                            // starts empty and this runs once from onCreate; if several classes
                            // share the claseid, the last one wins.
                            mCliass.addAll(success.getData());
                            List<String> claseList = new ArrayList<>();
                            for (int i = 0; i < mCliass.size(); i++) {
                                if (!TextUtils.isEmpty(data.getClaseid()) && data.getClaseid().equals(mCliass.get(i).getClaseid())) {
                                    classPosition = i;
                                }
                                claseList.add(mCliass.get(i).getNombreES());
                            }
                            ArrayAdapter adapter = new ArrayAdapter(EditMessageActivity.this, android.R.layout.simple_spinner_item, claseList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tvClaseid.setAdapter(adapter);
                            tvClaseid.setDropDownVerticalOffset(80);
                            tvClaseid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Once a position is held, every later pick replaces it:
                                    // picking index 2 and then index 0 leaves classPosition at 0.
                                    if (position > 0 || classPosition >= 0) {
                                        classPosition = position;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            if (classPosition >= 0) {
                                tvClaseid.setSelection(classPosition);
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the views onCreate uses and attaches the picture, clear and photo handlers; it must
     * run before any view field is read.
     */
    private void initView() {
        fabsave = findViewById(R.id.fabsave);
        ksxgkcLyt = findViewById(R.id.ksxgkcLyt);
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


        tvUnit1 = findViewById(R.id.tv_unit1);
        tvUnit2 = findViewById(R.id.tv_unit2);
        tvUnit3 = findViewById(R.id.tv_unit3);

        spKucunSetting = findViewById(R.id.sp_kucun_setting);

        tvKucun = findViewById(R.id.tv_kucun);

        // 初始化图片视图
        ivPic = findViewById(R.id.iv_pic);
        // Opens the full-size viewer only while the record has a picture; the viewer downloads the
        // image by article id instead of reusing the thumbnail string.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取当前dibujo值
                String dibujo = (data == null ? "" : data.getDibujo());
                
                // 如果dibujo为空，则不显示图片
                if (TextUtils.isEmpty(dibujo)) {
                    return;
                }
                
                // 显示图片对话框
                showImageDialog(data.getArticuloid());
            }
        });

        // 初始化清除按钮
        Button btClear = findViewById(R.id.bt_clear);
        // Clearing only changes local state, but because dibujo becomes "", the next save sends an
        // empty picture for the record.
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除图片
                ivPic.setImageResource(R.drawable.ic_picture_placeholder);
                // 清除存储的图片数据
                data.setDibujo("");
                // 清除标签
                ivPic.setTag(null);
            }
        });



        bTphoto = findViewById(R.id.bt_photo);
        // Hands off to the inherited requestCameraPermission; the captured picture comes back
        // through onImageCatch.
        bTphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });
        // Found last, but onCreate only reads it after initView returns, so it is set in time.
        tvDiscount=findViewById(R.id.tv_discount);
    }

    /**
     * Receives the captured picture: the bitmap replaces the thumbnail, and the file is re-encoded
     * as Base64 into data so the next save uploads it.
     */
    @Override
    protected void onImageCatch(Bitmap bitmap, String imagePath) {
        // 直接显示原始图片（不压缩）
        ivPic.setImageBitmap(bitmap);
        // The tag keeps the source file path; the clear button resets it to null.
        ivPic.setTag(imagePath);
        
        // 将图片文件转换为Base64并存储到dibujo字段
        data.setDibujo(ImageUtils.fileToBase64(imagePath));
    }



}
