package com.galnotra.changepriceandprint3.settings.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.zerotierfix.ZeroTierNode;
import com.galnotra.changepriceandprint3.zerotierfix.ZerotierFixApplication;
import com.galnotra.common.Constants;

/**
 * The settings the price screens read, kept in "savedata-b3" under their keys and with the types they are read
 * with: the shop server ("Ip", "port"), the scanner mode ("scantype"), the labels ("remin", "unit", "shopName",
 * "firstPrintUnit", "switchPoint", and the style of each print button), cost prices and stock editing
 * ("switchJhj", "ksxgkc"), the cloud shop ("shop_id") and the private network ("nettype", "netSwitch",
 * "Clientid": this device's node).
 */
public class SettingActivity extends AppCompatActivity {
    private static final int[] STYLE_ONE = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4};
    private static final int[] STYLE_TWO = {R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};
    private SharedPreferences sp;
    private String nodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sp = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        nodeId = ZeroTierNode.node((ZerotierFixApplication) getApplication()).getNodeIdStr();
        text(R.id.ip).setText(sp.getString("Ip", ""));
        text(R.id.port).setText(sp.getString("port", ""));
        spinner(R.id.sp_scantype).setSelection(Integer.parseInt(sp.getString("scantype", "0")));
        check(R.id.switch_reming).setChecked(sp.getBoolean("remin", true));
        text(R.id.unit).setText(sp.getString("unit", ""));
        text(R.id.shopName).setText(sp.getString("shopName", ""));
        check(R.id.switch_befaule).setChecked(sp.getBoolean("firstPrintUnit", true));
        check(R.id.switch_point).setChecked(sp.getBoolean("switchPoint", false));
        check(STYLE_ONE[sp.getInt("printStypeOneIsFirst", 0)]).setChecked(true);
        check(STYLE_TWO[sp.getInt("printStypeTwoIsSecond", 1)]).setChecked(true);
        check(R.id.switch_jhj).setChecked(sp.getBoolean("switchJhj", false));
        check(R.id.switch_ksxgkcpoint).setChecked(sp.getBoolean("ksxgkc", false));
        text(R.id.et_shop_id).setText(sp.getString("shop_id", "2"));
        spinner(R.id.sp_nettype).setSelection(Integer.parseInt(sp.getString("nettype", "2")));
        check(R.id.switch_netpoint).setChecked(!"0".equals(sp.getString("netSwitch", "0")));
        text(R.id.tv_clientid).setText(nodeId);
        findViewById(R.id.bt_save).setOnClickListener(v -> save());
    }

    private void save() {
        String nettype = String.valueOf(spinner(R.id.sp_nettype).getSelectedItemPosition());
        SharedPreferences.Editor edit = sp.edit()
                .putString("Ip", text(R.id.ip).getText().toString().trim())
                .putString("port", text(R.id.port).getText().toString().trim())
                .putString("scantype", String.valueOf(spinner(R.id.sp_scantype).getSelectedItemPosition()))
                .putBoolean("remin", check(R.id.switch_reming).isChecked())
                .putString("unit", text(R.id.unit).getText().toString())
                .putString("shopName", text(R.id.shopName).getText().toString())
                .putBoolean("firstPrintUnit", check(R.id.switch_befaule).isChecked())
                .putBoolean("switchPoint", check(R.id.switch_point).isChecked())
                .putInt("printStypeOneIsFirst", checkedIndex(STYLE_ONE))
                .putInt("printStypeTwoIsSecond", checkedIndex(STYLE_TWO))
                .putBoolean("switchJhj", check(R.id.switch_jhj).isChecked())
                .putBoolean("ksxgkc", check(R.id.switch_ksxgkcpoint).isChecked())
                .putString("shop_id", text(R.id.et_shop_id).getText().toString().trim())
                .putString("nettype", nettype)
                .putString("netSwitch", check(R.id.switch_netpoint).isChecked() ? "1" : "0");
        // the private network shows this device's node as its client id
        if (nettype.equals("0")) {
            edit.putString("Clientid", nodeId);
        }
        edit.commit();
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    private int checkedIndex(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (check(ids[i]).isChecked()) {
                return i;
            }
        }
        return 0;
    }

    private TextView text(int id) {
        return findViewById(id);
    }

    private CompoundButton check(int id) {
        return findViewById(id);
    }

    private Spinner spinner(int id) {
        return findViewById(id);
    }
}
