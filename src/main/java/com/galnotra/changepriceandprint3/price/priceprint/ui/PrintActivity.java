/*
 * Looks up an article on an HTTP server by a scanned or typed code, shows its details, and prints
 * price labels through K60PrinterUtils. getPrice posts the code, and on success updateUIWithData
 * fills the panel; unless the third print mode is selected, the article is also appended to mlist.
 * MyRunnable runs every second on the handler and takes the head of mlist when isPrint is false.
 * It then picks one of three label styles from saved settings, and each print method renders a
 * view to a bitmap, prints it and removes that head. Settings come from the "savedata-b3"
 * preferences, read in onCreate and again in onResume, and the broadcast receivers are registered
 * in onResume and unregistered in onPause.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.GetClassSuccess;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLIneStyleOne;
import com.galnotra.changepriceandprint3.print.MyLinearLayoutTwoLineStyleTwo;
import com.galnotra.changepriceandprint3.settings.ui.SettingActivity;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.utils.StatusBarUtils;
import com.galnotra.module_hw_scan.SimpleHwScanActivity;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;
import com.rsk.scandemon6603.Scanner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintActivity extends SimpleHwScanActivity {

	public static final String EXTRA_SCAN_SAVE_IMAGE = "enable";
	public static final String ACTION_SCAN_SAVE_IMAGE = "android.bld.scan.action.SAVE_IMAGE";
	public static final String ACTION_SCAN_SEND_IMAGE = "android.bld.scan.action.SEND_IMAGE";

	public static final String EXTRA_IMAGE_BITMAPBYTES = "BitmapBytes";
	private static final String SCAN_ACTION = "com.scanner.result";
	/**
	 * Server host and port used to build every request URL; onCreate and onResume replace them
	 * with the saved "Ip" and "port" values when those are non-empty.
	 */
	private String ip = "203.0.113.10";
	private String port = "8069";
	private ImageView ivSetting;
	private RadioGroup rg;
	private RadioButton rbarro1;
	private RadioButton rbarro2;
	private RadioButton rbarro3;
	private RadioGroup rgButton;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private Scanner scanManager;
	private int scantype;
	private TextView tvArticuloid;
	private TextView tvCodigobarra;
	private TextView tvNombrees;
	private TextView tvNombrecn;
	private TextView tvClaseid;
	private TextView tvPreciocoste;
	private TextView tvPreciodetalle;
	private TextView tvPreciomayor;
	private TextView tvProveedorid;
	private TextView tvQuery;
	private EditText etKey;
	private BarcodeFormat barcodeFormat;
	private int mBarcode1DType;
	private int[] paramIDList;
	private int[] symValue;
	private int align_mode = 0;
	private int mode_enlarge = 1;
	private CardView cv;
	/**
	 * Last article shown; set by a successful lookup and nulled by clearUIData.
	 */
	private GetPriceSuccess.DataBean data;
	private boolean bold = false;
	/**
	 * 0, 1 or 2 from the rb_1/rb_2/rb_3 buttons; 0 and 1 choose which saved style setting
	 * MyRunnable reads, and 2 matches no print branch.
	 */
	private int printType;
	/**
	 * Busy flag for the print loop: MyRunnable sets it before printing and each print method
	 * clears it after removing the printed head of mlist, so one label is handled per round.
	 */
	private boolean isPrint;
	/**
	 * Queue of looked-up articles waiting to print; getPrice appends at the end and the print
	 * methods remove index 0, the item they were given.
	 */
	private ArrayList<GetPriceSuccess.DataBean> mlist = new ArrayList<>();
	/**
	 * Both receivers read the "data" extra and send any non-empty code down the same getPrice path
	 * as typed input; onResume registers them for different actions.
	 */
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Obtener el código de barras
			String barcode = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(barcode)) {
				getPrice(barcode);
			}
		}
	};
	private BroadcastReceiver mbitmapReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String barcode = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(barcode)) {
				getPrice(barcode);
			}
		}
	};
	private int printStypeOneIsFirst;
	private int printStypeTwoIsSecond;
	private RelativeLayout loadingLayout;
	/**
	 * When true, black-mark search is closed and four line feeds follow each label; when false,
	 * the search is opened before the label and PrintBlackSearch is called after it. Defaults to
	 * true.
	 */
	private boolean remin;
	/**
	 * Currency text placed before the amount with a space when firstPrintUnit is true ("€ 2.50")
	 * and directly after it otherwise ("2.50€").
	 */
	private String unit = "€";
	private String shopName;
	private boolean firstPrintUnit;
	private TextView tvKucun;
	private TextView tvDiscount;
	/**
	 * Drives the once-a-second print loop on the thread that created the activity.
	 */
	Handler handler = new Handler();
	private MyRunnable myRunnable;
	/**
	 * Read only in onCreate, unlike the other label settings, so a change takes effect when the
	 * activity is recreated.
	 */
	private boolean switchPoint;
	/**
	 * Categories from initClass, used only to turn an article's claseid into its getNombreES text;
	 * filled once per onCreate.
	 */
	private List<GetClassSuccess.DataBean> mCliass = new ArrayList<>();

	private void getPrice(String barcode) {
		// 去掉回车
		String articuloid = barcode.replace("\r", "");
		// The cleaned code is echoed into the field, and the loading overlay stays up until one of
		// the callbacks hides it.
		etKey.setText(articuloid);
		loadingLayout.setVisibility(View.VISIBLE);
		JSONObject jsonObject = new JSONObject();
		String jsonStr = "";
		try {
			jsonObject.put("articuloid", articuloid);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		jsonStr = jsonObject.toString();
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

		// POSTs {"articuloid": code} as JSON to /articulo/scan on the configured host; the body is
		// parsed with Gson into GetPriceSuccess.
		OkGo.<String>post("http://" + ip + ":" + port + "/articulo/scan").tag(this).upRequestBody(requestBody).execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				loadingLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				GetPriceSuccess getPrice = gson.fromJson(response.body(), GetPriceSuccess.class);
				// Only "200" and "404" are handled; any other code just hides the overlay and
				// leaves the previous article on screen. getCode() must be non-null here.
				if (getPrice.getCode().equals("200")) {
					if (getPrice.getData() != null) {
						data = getPrice.getData();
						updateUIWithData(data);
						// With rb3 checked the article is only shown, not queued; otherwise
						// MyRunnable prints it on a later tick.
						if (!rb3.isChecked()) {
							mlist.add(data);
						}
					} else {
						clearUIData();
						MediaPlayer.create(PrintActivity.this, R.raw.tip).start();
					}
				} else if (getPrice.getCode().equals("404")) {
					clearUIData();
					MediaPlayer.create(PrintActivity.this, R.raw.tip).start();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				tvQuery.setEnabled(true);
				loadingLayout.setVisibility(View.GONE);
				// The timeout check must come first because SocketTimeoutException is itself an
				// IOException; in the other order timeouts would get the connection message.
				if (response.getException() instanceof SocketTimeoutException) {
					// 处理超时错误
					Toast.makeText(PrintActivity.this, "请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
					MediaPlayer mp = MediaPlayer.create(PrintActivity.this, R.raw.tip2);
					mp.start();
				} else if (response.getException() instanceof IOException) {
					// 处理无法连接服务器的错误
					Toast.makeText(PrintActivity.this, "无法连接服务器，请检查网络", Toast.LENGTH_SHORT).show();
					MediaPlayer mp = MediaPlayer.create(PrintActivity.this, R.raw.tip2);
					mp.start();
				} else {
					// 处理其他错误
					Toast.makeText(PrintActivity.this, "查询失败: " + response.getException().getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Stretches the barcode 1.2 times horizontally and keeps its height: the matrix moves the
	 * center to the origin, scales x only, then moves it back by the new half-width. A 300×400
	 * code comes out about 360×400, since createBitmap sizes the result from the mapped bounds.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
// Creates the initial transformation matrix.


		Matrix matrix = new Matrix();
// Scaling transformation with a scale factor of 1.2.
		float xScale = (float) (bitmap.getWidth()*1.2) / bitmap.getWidth();
		float yScale = (float) (bitmap.getHeight()) / bitmap.getHeight();

		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f); // 将中心点移动到原点
		matrix.postScale(xScale, yScale);
		matrix.postTranslate((float) (bitmap.getWidth()*1.2 / 2), (float) (bitmap.getHeight() / 2));
// Applies the transformation to the bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Fills the detail panel from one lookup result. Fields guarded by isEmpty keep their previous
	 * text when the new value is empty, while the rest are always overwritten.
	 */
	private void updateUIWithData(GetPriceSuccess.DataBean data) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		if (!TextUtils.isEmpty(data.getArticuloid())) {
			tvArticuloid.setText(data.getArticuloid());
		}
		if (!TextUtils.isEmpty(data.getCodigobarra())) {
			tvCodigobarra.setText(data.getCodigobarra());
		}
		if (!TextUtils.isEmpty(data.getNombrees())) {
			tvNombrees.setText(data.getNombrees());
		}
		tvNombrecn.setText(data.getNombrecn());

		if (!TextUtils.isEmpty(data.getClaseid())) {
			// Linear search of the loaded categories; if none matches, or initClass has not filled
			// mCliass yet, the category field keeps its earlier text.
			for (int i = 0; i < mCliass.size(); i++) {
				if (!TextUtils.isEmpty(data.getClaseid())) {
					if (data.getClaseid().equals(mCliass.get(i).getClaseid())) {
						tvClaseid.setText(mCliass.get(i).getNombreES());
					}
				}
			}
		} else {
			tvClaseid.setText("");
		}
		// Stock is shown as an int, so 3.9 shows "3"; getStockda() must be non-null.
		tvKucun.setText(data.getStockda().intValue()+"");
		// Prices go through String.valueOf and BigDecimal before two-decimal formatting, so 2.5
		// shows "2.50".
		tvPreciocoste.setText((decimalFormat.format(new BigDecimal(String.valueOf(data.getPreciocoste())))));
		tvPreciodetalle.setText(decimalFormat.format(new BigDecimal(String.valueOf(data.getPreciodetalle()))));
		tvPreciomayor.setText((decimalFormat.format(new BigDecimal(String.valueOf(data.getPreciomayor())))));
		tvProveedorid.setText((data.getProveedordd()));
		if (data.getDescuento() > 0.0) {
			// The discount is truncated, not rounded: 15.7 shows "15% Dto.".
			int discount = (int) (data.getDescuento());
			tvDiscount.setText(discount + "% Dto.");
		} else {
			tvDiscount.setText("");
		}
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets the panel after a not-found result and forgets the shown article; items already
	 * queued in mlist stay queued.
	 */
	private void clearUIData() {
		data = null;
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
	 * Prints the style-one label: the articuloid barcode, the name and a "PVP: " price line built
	 * here, all passed to createBarcode1. It must be called with mlist.get(0) because it ends by
	 * removing index 0 and clearing isPrint for the next round.
	 */
	private void printOne(GetPriceSuccess.DataBean item) {
		PrinterManager k60Manager = K60PrinterUtils.getManager();
		if (!remin) {
			k60Manager.OpenBlackSearch();
			k60Manager.PrintChars("\n");
		} else {
			k60Manager.closeBlackSearch();
		}
		mode_enlarge = 1;
		align_mode = 0;
		// For example 2.5 becomes "2.50", giving "PVP: € 2.50" or "PVP: 2.50€" depending on
		// firstPrintUnit.
		String preciodetalle = new DecimalFormat("0.00").format(new BigDecimal(String.valueOf(item.getPreciodetalle())));
		String price;
		if (firstPrintUnit) {
			price = "PVP: " + unit + " " + preciodetalle;
		} else {
			price = "PVP: " + preciodetalle + unit;
		}
		mode_enlarge = 0;
		createBarcode1(item.getArticuloid(), BarcodeFormat.CODE_128, 300, 400, name(item), price);
		isPrint = false;
		mlist.remove(0);
	}

	/**
	 * Style-two label with the articuloid encoded; createBarcode works out the price text itself,
	 * including any discount.
	 */
	private void printTwo(GetPriceSuccess.DataBean item) {
		PrinterManager k60Manager = K60PrinterUtils.getManager();
		if (!remin) {
			k60Manager.OpenBlackSearch();
			k60Manager.PrintChars("\n");
		} else {
			k60Manager.closeBlackSearch();
		}
		createBarcode(item, item.getArticuloid(), BarcodeFormat.CODE_128, 300, 400, name(item));
		mode_enlarge = 0;
		isPrint = false;
		mlist.remove(0);
	}

	private void printThree(GetPriceSuccess.DataBean item) {
		PrinterManager k60Manager = K60PrinterUtils.getManager();
		if (!remin) {
			k60Manager.OpenBlackSearch();
			k60Manager.PrintChars("\n");
		} else {
			k60Manager.closeBlackSearch();
		}
		// Style three differs from style two only in the encoded code: the codigobarra when
		// present, else the articuloid.
		if (TextUtils.isEmpty(item.getCodigobarra())) {
			createBarcode(item, item.getArticuloid(), BarcodeFormat.CODE_128, 300, 400, name(item));
		} else {
			createBarcode(item, item.getCodigobarra(), BarcodeFormat.CODE_128, 300, 400, name(item));
		}
		mode_enlarge = 0;
		isPrint = false;
		mlist.remove(0);
	}


	/** The name printed on the label of a queued article. */
	private static String name(GetPriceSuccess.DataBean item) {
		// Null names become empty so the length-based line split in the label builders never gets
		// null.
		return item.getNombrees() == null ? "" : item.getNombrees();
	}

	/**
	 * 打印价格标签，商品名称最多分2行显示
	 */

	public void createBarcode(GetPriceSuccess.DataBean item, String ev, BarcodeFormat barcodeFormat, Integer width, Integer height, String nameStr) {
		// Line breaks are stripped and the ends trimmed so the encoded barcode and the printed
		// code text carry no control characters.
		if (ev.contains("\n") || ev.contains("\r")) {
			ev = ev.replace("\n", "").trim();
			ev = ev.replace("\r", "").trim();
		}

		try {
			// Callers pass 300 by 400; this layout then uses the bitmap widened by scaleBitmap.
			Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(ev.getBytes(), "utf-8"), barcodeFormat, width, height);
			MyLinearLayoutTwoLineStyleTwo layoutTwoLine= new MyLinearLayoutTwoLineStyleTwo(this);
			Bitmap scaledBitmap = scaleBitmap(bitmap);

			// The arrow choice is applied first. Up or down also set the price to 40sp, which the
			// size rules below replace when rb1 or rb2 is checked at print time.
			if (rbarro1.isChecked()) {
				layoutTwoLine.getIvArrow().setVisibility(View.VISIBLE);
				layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
				layoutTwoLine.getIvArrow().setImageResource(R.drawable.arro_up);
			}
			if (rbarro2.isChecked()) {
				layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
				layoutTwoLine.getIvArrow().setVisibility(View.VISIBLE);
				layoutTwoLine.getIvArrow().setImageResource(R.drawable.arro_down);
			}
			if (rbarro3.isChecked()) {
				layoutTwoLine.getIvArrow().setVisibility(View.GONE);
			}
			layoutTwoLine.getImageView().setImageBitmap(scaledBitmap);

			layoutTwoLine.getTvCode().setText(ev);
			if (item.getDescuento() > 0.0) {
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				// Discounted price = retail × (100 − discount) / 100, rounded half-up to
				// cents, so 10.00 at 15% gives 8.50. Kept as text, it prints as "8.50", so the
				// length checks and the printed text keep both decimals.
				BigDecimal discount = new BigDecimal("100").subtract(new BigDecimal(item.getDescuento()));
				// Dividing by 100 always has a finite decimal result, so divide without a rounding
				// mode cannot throw here.
				String discountPrice = new BigDecimal("" + item.getPreciodetalle()).multiply(discount).divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
				// Font size follows the length of the amount text: up to 4 characters 58sp, 5
				// characters 50sp, longer 45sp ("8.50", "12.99", "125.99"). The two smaller sizes
				// also move the arrow down 10dp.
				if (rb1.isChecked()) {
					if (String.valueOf(discountPrice).length() <= 4) {
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,58);
					} else if (String.valueOf(discountPrice).length() > 4 && String.valueOf(discountPrice).length() <= 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,50);
					} else if (String.valueOf(discountPrice).length() > 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,45);
					}
				}

				if (rb2.isChecked()) {
					if (String.valueOf(discountPrice).length() <= 4) {
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,58);
					} else if (String.valueOf(discountPrice).length() > 4 && String.valueOf(discountPrice).length() <= 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,50);
					} else if (String.valueOf(discountPrice).length() > 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP,45);
				}

				}

				if (firstPrintUnit) {
					String price = unit + " " + discountPrice;
					// switchPoint turns the decimal point into a comma ("8.50" becomes "8,50"). Any
					// dot in the unit is replaced too.
					if (switchPoint) {
						layoutTwoLine.getTvPrice().setText(price.replace(".", ","));
					} else {
						layoutTwoLine.getTvPrice().setText(price);
					}
				} else {
					String price = discountPrice + unit;
					if (switchPoint) {
						layoutTwoLine.getTvPrice().setText(price.replace(".", ","));
					} else {
						layoutTwoLine.getTvPrice().setText(price);
					}
				}
				// With a discount, the shop-name line carries the truncated percentage and the
				// struck-through old price always has the unit after it, with its dot kept.
				int percent = (int) (item.getDescuento());
				layoutTwoLine.getTvShopName().setText(percent + "% Dto.");
				layoutTwoLine.getTvShopName().setVisibility(View.VISIBLE);
				layoutTwoLine.getTvOld().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				String preciodetalle = decimalFormat.format(new BigDecimal(String.valueOf(item.getPreciodetalle())));
				layoutTwoLine.getTvOld().setText(preciodetalle + unit);
			} else {
				// Without a discount, the small line shows the shop name if one is saved, and the
				// old-price view becomes the fixed "PVP Iva Inc" caption.
				layoutTwoLine.getTvOld().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				if (!TextUtils.isEmpty(shopName)) {
					layoutTwoLine.getTvShopName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					layoutTwoLine.getTvShopName().setText(shopName);
					layoutTwoLine.getTvShopName().setVisibility(View.VISIBLE);
				} else {
					layoutTwoLine.getTvShopName().setVisibility(View.GONE);
				}
				layoutTwoLine.getTvOld().setText("PVP Iva Inc");
				// The same size rules as the discount branch apply to the plain formatted price:
				// "9.99" gets 58sp, "19.99" 50sp, "119.99" 45sp.
				String price = new DecimalFormat("0.00").format(new BigDecimal(String.valueOf(item.getPreciodetalle())));
				if (rb1.isChecked()) {
					if (price.length() <= 4) {
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
					} else if (price.length() > 4 && price.length() <= 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
					} else if (price.length() > 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
					}
				}

				if (rb2.isChecked()) {
					if (price.length() <= 4) {
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
					} else if (price.length() > 4 && price.length() <= 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
					} else if (price.length() > 5) {
						ImageView ivArrow = layoutTwoLine.getIvArrow();
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ivArrow.getLayoutParams());
						linearParams.setMargins(0,dp2px(this,10),0, 0);
						ivArrow.setLayoutParams(linearParams);
						layoutTwoLine.getTvPrice().setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
					}
				}

				if (firstPrintUnit) {
					String price1 = unit + " " + price;
					if (switchPoint) {
						layoutTwoLine.getTvPrice().setText(price1.replace(".", ","));
					} else {
						layoutTwoLine.getTvPrice().setText(price1);
					}
				} else {
					String price1 = price + unit;
					if (switchPoint) {
						layoutTwoLine.getTvPrice().setText(price1.replace(".", ","));
					} else {
						layoutTwoLine.getTvPrice().setText(price1);
					}
				}


			}
			// Names are split into two lines of at most 26 characters: a 60-character name prints
			// characters 0–25 and 26–51 and drops the rest. A name under 26 characters puts spaces
			// on the second line.
			if (nameStr.length() >= 26) {
				layoutTwoLine.getTvName().setText(nameStr.substring(0, 26));
				if (nameStr.length() >= 52) {
					layoutTwoLine.getTvName1().setText(nameStr.substring(26, 52));
				} else {
					layoutTwoLine.getTvName1().setText(nameStr.substring(26, nameStr.length()));
				}
			} else {
				layoutTwoLine.getTvName().setText(nameStr);
				layoutTwoLine.getTvName1().setText("             ");
			}
			// The whole view is drawn to one bitmap and printed; the feed after it follows remin,
			// matching what the caller set up before printing.
			Bitmap layoutToImage = BitmapUtils.loadBitmapFromView(layoutTwoLine);
			PrinterManager k60Manager = K60PrinterUtils.getManager();
			k60Manager.PrintBitmapScale(layoutToImage);
			if (!remin) {
				k60Manager.PrintBlackSearch();
			} else {
				k60Manager.PrintChars("\n\n\n\n");
			}

		} catch (UnsupportedEncodingException ee) {
		}
	}

	/**
	 * Adds 0.5 before truncating so the result rounds: at density 2.75, 10dp is 27.5 and becomes
	 * 28.
	 */
	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 打印条码标签，价格文字由参数传入
	 */
	public void createBarcode1(String ev, BarcodeFormat barcodeFormat, Integer width, Integer height, String nameStr, String price) {
		// Style-one label: unlike createBarcode, it uses the unscaled barcode, takes the price
		// text ready-made and centers the image before printing.
		if (ev.contains("\n") || ev.contains("\r")) {
			ev = ev.replace("\n", "").trim();
			ev = ev.replace("\r", "").trim();
		}

		try {
			Bitmap bitmap = BitmapUtils.encode2dAsBitmap(new String(ev.getBytes(), "utf-8"), barcodeFormat, width, height);
			MyLinearLayoutTwoLIneStyleOne layout = new MyLinearLayoutTwoLIneStyleOne(this);
			layout.getImageView().setImageBitmap(bitmap);
			if (switchPoint) {
				layout.getTvPrice().setText(price.replace(".", ","));
			} else {
				layout.getTvPrice().setText(price);
			}
			if (nameStr.length() >= 26) {
				layout.getTvName().setText(nameStr.substring(0, 26));
				if (nameStr.length() >= 52) {
					layout.getTvName1().setText(nameStr.substring(26, 52));
				} else {
					layout.getTvName1().setText(nameStr.substring(26, nameStr.length()));
				}
			} else {
				layout.getTvName().setText(nameStr);
				layout.getTvName1().setText("             ");
			}
			layout.getTvCode().setText(ev);
			Bitmap layoutToImage = BitmapUtils.loadBitmapFromView(layout);
			PrinterManager k60Manager = K60PrinterUtils.getManager();
			k60Manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
			k60Manager.PrintBitmapScale(layoutToImage);
			if (!remin) {
				k60Manager.PrintBlackSearch();
			} else {
				k60Manager.PrintChars("\n\n\n\n");
			}
		} catch (UnsupportedEncodingException ee) {
		}
	}


	/**
	 * 这里启动硬键盘监听
	 */
	private void setFocusAndMode() {
		// The scan mode is reread on every resume so a change made in SettingActivity applies; it
		// is stored as a string and must parse as an int.
		SharedPreferences savedata = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
		scantype = Integer.parseInt(savedata.getString("scantype", "0")); // 扫描模式初始化
		// 设置扫描模式
		scanManager.setScanMode(scantype);
		//硬键盘扫描模式
		if (scantype == 2) {
			// Mode 2 takes codes typed into etKey by a keyboard-style scanner and ending in Enter;
			// setting the listener again on a later resume replaces the earlier one.
			etKey.requestFocus();
			etKey.setFocusableInTouchMode(true); //设置后可以调出硬键盘
			etKey.setInputType(InputType.TYPE_NULL);
			etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					String temp = etKey.getText().toString();
					// Enter from a hardware key arrives as IME_NULL: a non-empty field is looked
					// up and the event is consumed. Any other action clears the field and is left
					// unhandled.
					if (actionId == EditorInfo.IME_NULL) {
						if (!StringUtils.isEmpty(temp)) {
							getPrice(temp);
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
		setContentView(R.layout.activity_print);
		StatusBarUtils.setStatusBarColor(this, com.example.SpeedDialog.R.color.colorPrimary);
		// Saved server settings are read before initClass so the category request goes to the
		// configured host.
		SharedPreferences savedata = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(savedata.getString("Ip", ""))) {
			ip = savedata.getString("Ip", "");
		}
		if (!TextUtils.isEmpty(savedata.getString("port", ""))) {
			port = savedata.getString("port", "");
		}

		initClass();
		remin = savedata.getBoolean("remin", true);
		if (!TextUtils.isEmpty(savedata.getString("unit", ""))) {
			unit = savedata.getString("unit", "");
		}
		if (!TextUtils.isEmpty(savedata.getString("shopName", ""))) {
			shopName = savedata.getString("shopName", "");
		}
		firstPrintUnit = savedata.getBoolean("firstPrintUnit", true);

		// initView must run before the listeners below are attached, since they all use its views.
		initView();


		tvQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(etKey.getText().toString())) {
					getPrice(etKey.getText().toString());
				}

			}
		});

		ivSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentCodeSetting = new Intent(PrintActivity.this, SettingActivity.class);
				startActivity(intentCodeSetting);
			}
		});

		// scanManager must be set here because onResume, which runs after onCreate, passes the
		// scan mode to it.
		scanManager = Scanner.getInstance(); // 初始化 Scanner（硬件）
		Scanner.getInstance().connect(this, new Scanner.ScannerConnection() {
			@Override
			public void onConnected() {
				int scantype = Integer.parseInt(getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).getString("scantype", "0"));
			}
		});

		initK60PrintUtil(); // 初始化 K60（打印）

		barcodeFormat = BarcodeFormat.CODE_128;
		mBarcode1DType = Printer_Params.BARCODE_TYPE.CODE128.value();
		// Attached before the saved mode is restored below, so checking a button that was not
		// already checked runs it and sets printType; rb_1 and rb_2 also clear isPrint, rb_3
		// leaves it as is.
		rgButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				SharedPreferences savedata = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
				if (i == R.id.rb_1) {
					printType = 0;
					isPrint = false;
					savedata.edit().putInt("isPrint", printType).commit();

				}
				if (i == R.id.rb_2) {
					printType = 1;
					isPrint = false;
					savedata.edit().putInt("isPrint", printType).commit();
				}
				if (i == R.id.rb_3) {
					printType = 2;
					savedata.edit().putInt("isPrint", printType).commit();
				}

			}
		});

		// The print loop starts now and reschedules itself each second until onDestroy removes it.
		myRunnable = new MyRunnable();
		handler.post(myRunnable);
		switchPoint = savedata.getBoolean("switchPoint", false);
		// The "isPrint" key holds the saved printType, not the busy flag: 0 restores rb_1, 1
		// restores rb_2, any other value rb_3.
		int isPrint = savedata.getInt("isPrint", 0);
		if (isPrint == 0) {
			this.isPrint = false;
			rb1.setChecked(true);
		} else if (isPrint == 1) {
			rb2.setChecked(true);
			this.isPrint = false;
		} else {
			rb3.setChecked(true);
		}
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initK60PrintUtil() {
		// Printer setup runs off the UI thread; failures are only logged, and
		// printConcentration(35) is called only after init returns normally.
		new Thread(() -> {
			try {
				K60PrinterUtils.getInstance().init();
				K60PrinterUtils.getManager().printConcentration(35);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop is removed before the printer is released, so no later tick prints to a
		// destroyed printer.
		handler.removeCallbacks(myRunnable);
		try {
			K60PrinterUtils.getInstance().destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initClass() {
		// Fetches categories once per onCreate; only a "200" reply fills mCliass, and with no
		// error callback a failed request leaves it empty.
		OkGo.<String>post("http://" + ip + ":" + port + "/articulo/getClass").execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				Gson gson = new Gson();
				GetClassSuccess classSuccess = gson.fromJson(response.body(), GetClassSuccess.class);
				if (classSuccess.getCode().equals("200")) {
					mCliass.addAll(classSuccess.getData());
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must mirror onResume's registration: unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mScanReceiver);
		if (mbitmapReceiver != null) {
			unregisterReceiver(mbitmapReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This action string is the same as SCAN_ACTION.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.scanner.result");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mScanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mScanReceiver, filter);
		}
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_SCAN_SEND_IMAGE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mbitmapReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mbitmapReceiver, filter1);
		}
		// Settings are reread on each resume so values changed in SettingActivity apply on return;
		// empty ip, port, unit or shop name keep the current value.
		SharedPreferences savedata = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(savedata.getString("Ip", ""))) {
			ip = savedata.getString("Ip", "");
		}
		remin = savedata.getBoolean("remin", true);
		if (!TextUtils.isEmpty(savedata.getString("port", ""))) {
			port = savedata.getString("port", "");
		}
		if (!TextUtils.isEmpty(savedata.getString("unit", ""))) {
			unit = savedata.getString("unit", "");
		}
		if (!TextUtils.isEmpty(savedata.getString("shopName", ""))) {
			shopName = savedata.getString("shopName", "");
		}
		firstPrintUnit = savedata.getBoolean("firstPrintUnit", true);
		// Needs scanManager and etKey, both set in onCreate before the first resume.
		setFocusAndMode();
	}

	private void initView() {
		etKey = (EditText) findViewById(R.id.et_key);
		tvQuery = (TextView) findViewById(R.id.tv_query);
		cv = (CardView) findViewById(R.id.cv);

		tvArticuloid = (TextView) findViewById(R.id.tv_articuloid);
		tvCodigobarra = (TextView) findViewById(R.id.tv_codigobarra);
		tvNombrees = (TextView) findViewById(R.id.tv_nombrees);
		tvNombrecn = (TextView) findViewById(R.id.tv_nombrecn);
		tvClaseid = (TextView) findViewById(R.id.tv_claseid);
		tvPreciocoste = (TextView) findViewById(R.id.tv_preciocoste);
		tvPreciodetalle = (TextView) findViewById(R.id.tv_preciodetalle);
		tvPreciomayor = (TextView) findViewById(R.id.tv_preciomayor);
		tvProveedorid = (TextView) findViewById(R.id.tv_proveedorid);
		rb1 = (RadioButton) findViewById(R.id.rb_1);
		rb2 = (RadioButton) findViewById(R.id.rb_2);
		rb3 = (RadioButton) findViewById(R.id.rb_3);
		rgButton = (RadioGroup) findViewById(R.id.rg_button);
		ivSetting = (ImageView) findViewById(R.id.iv_setting);
		rg = (RadioGroup) findViewById(R.id.rg);
		rbarro1 = (RadioButton) findViewById(R.id.rbarro1);
		rbarro2 = (RadioButton) findViewById(R.id.rbarro2);
		rbarro3 = (RadioButton) findViewById(R.id.rbarro3);
		tvKucun = (TextView) findViewById(R.id.tv_kucun);
		tvDiscount = (TextView) findViewById(R.id.tv_discount);
		loadingLayout = findViewById(R.id.loading_layout);
	}

	/**
	 * 通过私有方法SystemProperties.get来获取设备唯一id
	 */
	private String getDeviceSerial() {
		// Reads the ro.serialno system property through reflection, since SystemProperties is not
		// public API; returns null if any step throws. The receiver passed to invoke is ignored
		// because get is static.
		String serial = null;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class);
			serial = (String) method.invoke(Class.forName("android.os.SystemProperties"), "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * 通过ANDROID_ID来获取设备唯一标识
	 */
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Each second, when isPrint is false and the queue has items, sets isPrint, reads the saved
	 * style for the current mode and prints the head. printType 0 uses printStypeOneIsFirst
	 * (default 0, printOne) and printType 1 uses printStypeTwoIsSecond (default 1, printTwo); a
	 * value of 0 means style one, 1 style two and anything else style three.
	 */
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			if (!isPrint) {
				if (mlist.size() > 0) {
					isPrint = true;
					SharedPreferences savedata = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
					printStypeOneIsFirst = savedata.getInt("printStypeOneIsFirst", 0);
					printStypeTwoIsSecond = savedata.getInt("printStypeTwoIsSecond", 1);
					// With printType 2 neither branch prints, so isPrint stays true and the queue
					// waits until rb_1 or rb_2 clears it.
					if (printType == 0) {
						if (printStypeOneIsFirst == 0) {
							printOne(mlist.get(0));
						} else if (printStypeOneIsFirst == 1) {
							printTwo(mlist.get(0));
						} else {
							printThree(mlist.get(0));
						}
					} else if (printType == 1) {
						if (printStypeTwoIsSecond == 0) {
							printOne(mlist.get(0));
						} else if (printStypeTwoIsSecond == 1) {
							printTwo(mlist.get(0));
						} else {
							printThree(mlist.get(0));
						}
					}
					// Every branch reschedules the runnable, so the loop keeps running until
					// onDestroy removes it from the handler.
					handler.postDelayed(myRunnable, 1000);
				} else {
					handler.postDelayed(myRunnable, 1000);
				}
			} else {
				handler.postDelayed(myRunnable, 1000);
			}
		}
	}


}
