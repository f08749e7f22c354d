package com.galnotra.module_bluetooth_print.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.common.utils.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.izm.printersdk.core.Printer;

import izm.com.PrinterManager;

/**
 * Prints price labels on the connected Bluetooth label printer: {@link TemplatePrintStyleOne} drawn at the label's
 * size with the shop's currency unit (before the price when firstPrintUnit) and name; on label paper (remin false)
 * the paper then goes on to the next mark.
 */
public class BluetoothPrintHelper {
    private final Activity activity;
    private final boolean remin;
    private final boolean firstPrintUnit;
    private final String unit;
    private final String shopName;

    public BluetoothPrintHelper(Activity activity, boolean remin, boolean firstPrintUnit, String unit, String shopName) {
        this.activity = activity;
        this.remin = remin;
        this.firstPrintUnit = firstPrintUnit;
        this.unit = unit;
        this.shopName = shopName;
    }

    /** A label of width x height dots: barcode of the barcode (else of the article id), id, name, price, discount. */
    public void printStyleOne(String nombrees, String articuloid, String codigobarra, double preciodetalle,
                              double descuento, int width, int height) {
        Printer printer = PrinterManager.getInstance().getPrinter();
        if (printer == null) {
            ToastUtils.showToast("蓝牙打印机未连接");
            return;
        }
        String code = TextUtils.isEmpty(codigobarra) ? articuloid : codigobarra;
        Bitmap barcode = BitmapUtils.encode2dAsBitmap(code, BarcodeFormat.CODE_128, width, height / 3);
        TemplatePrintStyleOne label = new TemplatePrintStyleOne(activity);
        label.bindData(barcode, articuloid, nombrees, preciodetalle, descuento, shopName, firstPrintUnit, unit, width);
        label.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        label.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        label.draw(canvas);
        printer.printBitmap(bitmap);
        if (!remin) {
            printer.feedToMark();
        }
    }
}
