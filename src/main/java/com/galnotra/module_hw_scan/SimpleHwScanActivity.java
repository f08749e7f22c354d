package com.galnotra.module_hw_scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Base of the scanning screens: a floating camera-scan button whose result is typed into the screen's view named
 * "et_key", then the screen's query view ("tv_query", else "iv_query") is clicked. The sibling of
 * SimpleHwScanWithBluetoothActivity without its printing and Bluetooth parts.
 */
public class SimpleHwScanActivity extends AppCompatActivity implements ScanFloatingWindowHelper.OnScanButtonClickListener {
    private HWScanHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanFloatingWindowHelper.getInstance(this).setOnScanButtonClickListener(this);
        // registered during onCreate, before the screen starts, as the launcher requires
        helper = new HWScanHelper(this, registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                handleScanResult(result.getData());
            }
        }));
    }

    private void handleScanResult(Intent data) {
        HmsScan scan = data.getParcelableExtra("SCAN_RESULT");
        if (scan == null) {
            Toast.makeText(this, "扫码组件初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        View input = viewNamed("et_key");
        if (!(input instanceof EditText)) {
            Toast.makeText(this, "无符合的输入控件", Toast.LENGTH_SHORT).show();
            return;
        }
        ((EditText) input).setText(scan.getOriginalValue());
        View query = viewNamed("tv_query");
        if (query == null) {
            query = viewNamed("iv_query");
        }
        if (query != null) {
            query.performClick();
        }
    }

    /** The view of this screen with the id of that name, null when there is none. */
    private View viewNamed(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    public void onScanButtonClick() {
        helper.startScan();
    }
}
