/*
 * Edits the print settings for this screen (print address, print name, code prefix, code length
 * and print style) and stores them as strings in the private "savedata-b3" preferences. onCreate
 * builds the spinner adapter, has initView bind the views and the spinner listener, wires the
 * buttons, and then fills the fields from preferences. Saving happens only when every field is
 * non-empty and the spinner has produced a style. It then commits the values and closes the
 * screen.
 */
package com.galnotra.changepriceandprint3.price.selfcode.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galnotra.changepriceandprint3.R;

/***
 * ClassName:SettingZbmActivity
 * 设置页面
 * 1.用户输入打印地址
 * 2.用户输入打印名称
 * 3.设置打印样式
 * 4.设置codePrefix
 * 5.设置codeLength
 */
public class SettingZbmActivity extends AppCompatActivity {

    private EditText etAddress;
    private EditText etAddressName;
    private EditText etCodePrefix;
    private EditText etCodeLength;
    private Button btSave, btBack;
    private Spinner spPrintstyle;
    /**
     * Fixed spinner choices; a stored style is restored by its index in this array, so a stored
     * "6040A" selects position 1.
     */
    String[] items = {"4025A","6040A"};
    ArrayAdapter<String> adapter = null;
    /**
     * Set only by the spinner listener in initView; the save check refuses to store anything while
     * this is still null or empty.
     */
    private String selectedValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_zbm);
        // Must exist before initView, which attaches it to the spinner, and before the restore
        // step below, which looks up positions in it.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        initView();
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: address, name, prefix, style, then length. The
                // first empty one shows a toast and returns, so nothing is written until all five
                // pass.
                if (TextUtils.isEmpty(etAddress.getText().toString())){
                    Toast.makeText(SettingZbmActivity.this, "Please enter the print url ", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etAddressName.getText().toString())){
                    Toast.makeText(SettingZbmActivity.this, "Please enter the print name", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCodePrefix.getText().toString())){
                    Toast.makeText(SettingZbmActivity.this, "Please enter the print prefix", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(selectedValue)){
                    Toast.makeText(SettingZbmActivity.this, "Please enter the print style", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCodeLength.getText().toString())){
                    Toast.makeText(SettingZbmActivity.this, "Please enter the print length", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Writes into the same preferences file that the restore code below reads; every
                // value is stored as a string, including the code length.
                SharedPreferences.Editor edit = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).edit();
                if (!TextUtils.isEmpty(etAddress.getText().toString())){
                    edit.putString("printAddress", etAddress.getText().toString());
                }
                if (!TextUtils.isEmpty(etAddressName.getText().toString())){
                    edit.putString("printAddressName", etAddressName.getText().toString());
                }
                if (!TextUtils.isEmpty(etCodePrefix.getText().toString())){
                    edit.putString("codePrefix", etCodePrefix.getText().toString());
                }
                if (!TextUtils.isEmpty(selectedValue)){
                    edit.putString("printStyle", selectedValue);
                }
                if (!TextUtils.isEmpty(etCodeLength.getText().toString())){
                    edit.putString("codeLength", etCodeLength.getText().toString());
                }
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                edit.commit();
                finish();
            }
        });
    // Leaves without saving; any edits in the fields are discarded.
    findViewById(R.id.bt_back).setOnClickListener(view -> {
        finish();
    });

        // Restores previously saved values; a key that is missing or empty leaves that field as
        // the layout defines it.
        SharedPreferences sp = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("printAddress", ""))){
            etAddress.setText(sp.getString("printAddress", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("printAddressName", ""))){
            etAddressName.setText(sp.getString("printAddressName", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("printStyle", ""))){
            // Maps the stored style name back to its position in the adapter before selecting it
            // in the spinner.
            int position = adapter.getPosition(sp.getString("printStyle", ""));
            spPrintstyle.setSelection(position);
        }
        if (!TextUtils.isEmpty(sp.getString("codePrefix", ""))){
            etCodePrefix.setText(sp.getString("codePrefix", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("codeLength", ""))){
            etCodeLength.setText(sp.getString("codeLength", "13"));
        }
        findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system accessibility settings screen; the new-task flag starts it as
                // its own task.
                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the view fields and the spinner; it must run after setContentView, or the lookups find
     * nothing.
     */
    private void initView(){
        etAddress = findViewById(R.id.et_address);
        etAddressName = findViewById(R.id.et_addressName);
        etCodePrefix = findViewById(R.id.et_codePrefix);
        etCodeLength = findViewById(R.id.et_codeLength);
        spPrintstyle = findViewById(R.id.sp_printstyle);
        spPrintstyle.setAdapter(adapter);
        SharedPreferences.Editor edit = getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).edit();
        spPrintstyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * 选中spinner中的某一项时执行该方法
             */
            @Override
            public void onItemSelected(AdapterView<?> spinner, View arg1, int arg2,
                                       long arg3) {
                // The chosen item text becomes the style that the save button checks and stores.
                selectedValue = (String) spinner.getItemAtPosition(arg2);
                edit.putString("printStyle",selectedValue);
            }
            /**
             * 没有项目被选中时调用这个方法
             */
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        btSave = findViewById(R.id.bt_save);
        btBack = findViewById(R.id.bt_back);
    }
}
