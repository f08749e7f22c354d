// Stand-in written for this project: the camera scan screen of Huawei Scan Kit, which no registry serves here.
// No camera: the code the camera would read is typed in; "确定" returns it as RESULT_OK with an HmsScan under
// "SCAN_RESULT", back returns RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.changepriceandprint3.R;
import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = new EditText(this);
        code.setId(R.id.et_scan_code);
        code.setHint("扫描内容");
        Button done = new Button(this);
        done.setId(R.id.bt_scan_done);
        done.setText("确定");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(code.getText().toString())));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(code);
        root.addView(done);
        setContentView(root);
    }
}
