/*
 * Base activity that joins a floating scan button, a camera scan started through an activity
 * result, and a label printer. onCreate registers the result launcher before building
 * HWScanHelper, which takes that launcher, then loads settings from the "savedata-b3" preferences
 * and passes them to BluetoothPrintHelper. A returned scan is written into the view whose id name
 * is et_key, then the tv_query or iv_query view is clicked. Printing turns data into a bitmap and
 * sends it to PrinterManager in one of two modes chosen by the stored remin flag.
 */
package com.galnotra.changepriceandprint3.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.ml.scan.HmsScan;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.newprint.BasePrintStyleLayout;
import com.galnotra.changepriceandprint3.newprint.ScanDataPrinterUtils;
import com.galnotra.changepriceandprint3.print.PrinterUtils;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_bluetooth_print.utils.BluetoothPrintHelper;
import com.galnotra.module_hw_scan.HWScanHelper;
import com.galnotra.module_hw_scan.ScanFloatingWindowHelper;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;

import izm.com.BluetoothPrintActivity;

import java.io.ByteArrayOutputStream;

public class SimpleHwScanWithBluetoothActivity extends BluetoothPrintActivity implements ScanFloatingWindowHelper.OnScanButtonClickListener {
    private ScanFloatingWindowHelper floatingWindowHelper;
    private HWScanHelper helper;
    public PrinterManager printerManager;
    public SharedPreferences sp;
    public String unit = "";
    private String shopName;
    /**
     * printFour reads the barcode from this, so it must be assigned before printing.
     */
    public GetPriceSuccess.DataBean data = null;
    /**
     * Passed with baseBarHeight as the size arguments to generateStyleFourBitmap.
     */
    public int baseBarWidth = 384;
    public int baseBarHeight = 120;
    private ActivityResultLauncher<Intent> scanLauncher;
    public BluetoothPrintHelper bluetoothPrintHelper;
    public boolean firstPrintUnit;
    public boolean remin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFloatingWindowHelper();
        // Must come before the helper on the next line, which takes the launcher;
        // registerForActivityResult also has to run before the activity reaches STARTED.
        initScanLauncher();
        this.helper = new HWScanHelper(this, this.scanLauncher);
        this.sp = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        this.remin = this.sp.getBoolean("remin", true);
        this.firstPrintUnit = this.sp.getBoolean("firstPrintUnit", true);
        this.unit = this.sp.getString("unit", "");
        // shopName stays null when the stored value is missing or empty, and that null is what
        // BluetoothPrintHelper receives.
        if (!TextUtils.isEmpty(this.sp.getString("shopName", ""))) {
            this.shopName = this.sp.getString("shopName", "");
        }
        initPrintSDK();
        this.bluetoothPrintHelper = new BluetoothPrintHelper(this, this.remin, this.firstPrintUnit, this.unit, this.shopName);
    }

    private void initPrintSDK() {
        PrinterUtils.getInstance().init();
        this.printerManager = PrinterUtils.getManager();
        // Print density of 35 is set once at startup on the shared manager.
        PrinterUtils.getManager().printConcentration(35);
    }

    public void printFour() {
        // An empty barcode ends the call with a toast before any bitmap is built.
        if (this.data.getCodigobarra().isEmpty()) {
            ToastUtils.showToast("条码不能为空");
            return;
        }
        BasePrintStyleLayout.ArrowState arrowState = BasePrintStyleLayout.ArrowState.NO_ARROW;
        Bitmap bigBitmap = ScanDataPrinterUtils.generateStyleFourBitmap(this, this.data, this.baseBarWidth, this.baseBarHeight, arrowState);
        toBase64String(bigBitmap);
        executePrint(bigBitmap, 380, 250);
    }

    public void executePrint(Bitmap bigBitmap, int width, int height) {
        // Reads remin from preferences on each call instead of the field cached in onCreate, so a
        // changed setting applies to the next print.
        boolean isDefaultBluetoothPrint = this.sp.getBoolean("remin", true);
        printBitmapByK60(isDefaultBluetoothPrint, bigBitmap);
    }

    private void printBitmapByK60(boolean isDefaultPrint, Bitmap bitmap) {
        if (this.printerManager == null) {
            return;
        }
        // When remin is true, black-mark search is turned off and four line feeds follow the
        // image; otherwise black-mark search is on and the printer then feeds to the next mark.
        if (isDefaultPrint) {
            this.printerManager.closeBlackSearch();
            this.printerManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            this.printerManager.PrintBitmapScale(bitmap);
            this.printerManager.PrintLines(4);
        } else {
            this.printerManager.OpenBlackSearch();
            this.printerManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            this.printerManager.PrintBitmapScale(bitmap);
            this.printerManager.PrintBlackSearch();
        }
    }

    /**
     * Returns Base64 PNG text, or a plain message when the bitmap is null or encoding throws; both
     * are Strings, so callers cannot tell them apart by type.
     */
    public static String toBase64String(Bitmap bitmap) {
        if (bitmap == null) {
            return "Bitmap is null";
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT wraps lines and adds newlines.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed to convert Bitmap to Base64: " + e.getMessage();
        }
    }

    private void initFloatingWindowHelper() {
        this.floatingWindowHelper = ScanFloatingWindowHelper.getInstance(this);
        this.floatingWindowHelper.setOnScanButtonClickListener(this);
    }

    private void initScanLauncher() {
        this.scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Cancelled scans and scans with no result data are ignored.
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                handleScanResult(result.getData());
            }
        });
    }

    private void handleScanResult(Intent data) {
        // A missing SCAN_RESULT extra shows the same toast as a null helper in onScanButtonClick.
        HmsScan scanResult = data.getParcelableExtra("SCAN_RESULT");
        if (scanResult == null) {
            Toast.makeText(this, "扫码组件初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText editText = existsFillableEditText(this);
        if (editText == null) {
            Toast.makeText(this, "无符合的输入控件", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is set before the query view is clicked, so the search it triggers sees the
        // scanned value.
        editText.setText(scanResult.getOriginalValue());
        View queryButton = existsSearchButton(this);
        if (queryButton != null) {
            queryButton.performClick();
        }
    }

    /**
     * A lookup failure, or a view with that id that is not an EditText, yields null, which
     * handleScanResult turns into a toast.
     */
    private EditText existsFillableEditText(Activity activity) {
        try {
            View inputView = getViewById(activity, "et_key");
            if (inputView instanceof EditText) {
                return (EditText) inputView;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View existsSearchButton(Activity activity) {
        return findTargetView(activity);
    }

    /**
     * tv_query is preferred; iv_query is tried only when no tv_query view is found in the current
     * layout.
     */
    private static View findTargetView(Activity activity) {
        View textView = getViewById(activity, "tv_query");
        if (textView != null) {
            return textView;
        }
        View imageView = getViewById(activity, "iv_query");
        if (imageView != null) {
            return imageView;
        }
        return null;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and that case returns null before findViewById
     * is called.
     */
    private static View getViewById(Activity activity, String idName) {
        try {
            int viewId = getResIdByName(activity, idName);
            if (viewId == 0) {
                return null;
            }
            return activity.findViewById(viewId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks the name up as an id resource under this app's package name, returning 0 when it is
     * unknown or the lookup throws.
     */
    private static int getResIdByName(Activity activity, String idName) {
        try {
            String packageName = activity.getPackageName();
            return activity.getResources().getIdentifier(idName, "id", packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override // com.galnotra.module_hw_scan.ScanFloatingWindowHelper.OnScanButtonClickListener
    public void onScanButtonClick() {
        // helper is assigned in onCreate, so a click before then shows the initialisation toast
        // instead of scanning.
        if (this.helper != null) {
            this.helper.startScan();
        } else {
            Toast.makeText(this, "扫码组件初始化失败", Toast.LENGTH_SHORT).show();
        }
    }
}
