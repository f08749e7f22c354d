/*
 * Edits the check-goods warning ratio ("dhyj") and an optional increase-announcement ratio,
 * storing them in the "savedata-b3" preferences that the other screens read. onCreate first loads
 * the saved values into the fields. The switch writes its own state as soon as it changes and
 * enables or disables the increase-ratio field. Save validates the input, writes the values, then
 * closes the screen; Back closes it without writing.
 */
package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.galnotra.changepriceandprint3.R;

public class SettingDuihuoActivity extends AppCompatActivity {

    private Button btBack;
    private EditText etDhyj;
    private SwitchCompat scIncreaseRatio;
    private EditText etDhIncreaseRatio;
    private Button btSave;
    private String selectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_duihuo);
        initView();
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning ratio is always required. The increase ratio is required only while
                // the switch is on.
                if (TextUtils.isEmpty(etDhyj.getText().toString())) {
                    Toast.makeText(SettingDuihuoActivity.this, "请输入对货预警比例 ", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (scIncreaseRatio.isChecked() && TextUtils.isEmpty(etDhIncreaseRatio.getText().toString())) {
                    Toast.makeText(SettingDuihuoActivity.this, "请输入对货上涨播报比例 ", Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences settings = getSharedPreferences("savedata-b3", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (!TextUtils.isEmpty(etDhyj.getText().toString())) {
                    editor.putString("dhyj", etDhyj.getText().toString());
                }

                // Writes the switch state again alongside the values, so a save records the state
                // shown at that moment.
                editor.putBoolean("increase_ratio", scIncreaseRatio.isChecked());

                // The increase ratio is stored whenever it is non-empty, even with the switch off,
                // so the value survives until the switch is turned back on.
                if (!TextUtils.isEmpty(etDhIncreaseRatio.getText().toString())) {
                    editor.putString("dh_increase_ratio", etDhIncreaseRatio.getText().toString());
                }

                // apply() writes asynchronously, so finish() does not wait for the disk write.
                editor.apply();

                finish();
            }
        });
        btBack.setOnClickListener(v -> {
            finish();
        });
        SharedPreferences settings = getSharedPreferences("savedata-b3", MODE_PRIVATE);
        if (!TextUtils.isEmpty(settings.getString("dhyj", ""))) {
            etDhyj.setText(settings.getString("dhyj", ""));
        }
        // A default of "2" fills the field before anything has been saved. The check fails only if
        // an empty string is stored, which Save never writes.
        if (!TextUtils.isEmpty(settings.getString("dh_increase_ratio", "2"))) {
            etDhIncreaseRatio.setText(settings.getString("dh_increase_ratio", "2"));
        }

        findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system accessibility settings. FLAG_ACTIVITY_NEW_TASK starts that
                // screen in its own task.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);//系统设置
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        // The saved state is applied before the listener is attached, so this setChecked call does
        // not trigger a write back to the preferences.
        boolean increaseRatio = settings.getBoolean("increase_ratio", false);
        scIncreaseRatio.setChecked(increaseRatio);
        etDhIncreaseRatio.setEnabled(increaseRatio);
        scIncreaseRatio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putBoolean("increase_ratio", isChecked).apply();
                etDhIncreaseRatio.setEnabled(isChecked);
            }
        });
    }

    ArrayAdapter<String> adapter = null;

    private void initView() {
        etDhyj = (EditText) findViewById(R.id.et_dhyj);
        scIncreaseRatio = (SwitchCompat) findViewById(R.id.sc_increase_ratio);
        etDhIncreaseRatio = (EditText) findViewById(R.id.et_dh_increase_ratio);
        btSave = (Button) findViewById(R.id.bt_save);
        btBack = (Button) findViewById(R.id.bt_back);
    }
}
