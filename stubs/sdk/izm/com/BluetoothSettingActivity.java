// Stand-in written for this project: the Bluetooth label printer settings screen of the izm SDK, which no
// registry serves. No device search here: the printer's address is typed in. "连接" saves the switch, the
// address and the paper width under the keys the app reads ("bluetooth_print_enabled", "deviceAddress",
// "paperwidth" in savedata-b3) and connects (or, switched off, disconnects).
package izm.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.common.Constants;
import com.izm.printersdk.core.Printer;

public class BluetoothSettingActivity extends BluetoothPrintActivity {

    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        Switch enabled = new Switch(this);
        enabled.setId(R.id.sw_bluetooth_print);
        enabled.setText("蓝牙打印");
        enabled.setChecked(sp.getBoolean("bluetooth_print_enabled", false));
        EditText address = new EditText(this);
        address.setId(R.id.et_device_address);
        address.setHint("打印机蓝牙地址 (00:11:22:33:44:55)");
        address.setText(sp.getString("deviceAddress", ""));
        EditText width = new EditText(this);
        width.setId(R.id.et_paper_width);
        width.setHint("纸宽 (点)");
        width.setInputType(InputType.TYPE_CLASS_NUMBER);
        width.setText(String.valueOf(sp.getInt("paperwidth", 384)));
        Button connect = new Button(this);
        connect.setId(R.id.bt_connect);
        connect.setText("连接");
        state = new TextView(this);
        state.setId(R.id.tv_connect_state);
        showState();
        connect.setOnClickListener(v -> {
            String w = width.getText().toString();
            sp.edit().putBoolean("bluetooth_print_enabled", enabled.isChecked())
                    .putString("deviceAddress", address.getText().toString().trim())
                    .putInt("paperwidth", TextUtils.isEmpty(w) ? 384 : Integer.parseInt(w))
                    .apply();
            if (enabled.isChecked()) {
                autoConnect(address.getText().toString().trim());
            } else {
                PrinterManager.getInstance().onDisconnect();
                showState();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(enabled);
        root.addView(address);
        root.addView(width);
        root.addView(connect);
        root.addView(state);
        setContentView(root);
    }

    private void showState() {
        PrinterManager pm = PrinterManager.getInstance();
        state.setText(pm.isConnected() ? "已连接 " + pm.getDeviceAddress() : "未连接");
    }

    @Override
    public void onConnectionSuccess(Printer printer, String deviceAddress, String deviceName) {
        super.onConnectionSuccess(printer, deviceAddress, deviceName);
        showState();
    }

    @Override
    public void onConnectionFailed(String errorMessage) {
        super.onConnectionFailed(errorMessage);
        showState();
    }
}
