// Stand-in written for this project: the base screen of the izm Bluetooth label printer SDK, which no registry
// serves. No radio here: autoConnect takes any well-formed Bluetooth address as a printer that answers, on a
// background thread as a real connect would, and reports on the main thread through onConnectionSuccess or
// onConnectionFailed.
package izm.com;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.izm.printersdk.core.Printer;

public class BluetoothPrintActivity extends AppCompatActivity {

    protected void autoConnect(String deviceAddress) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (deviceAddress == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                main.post(() -> onConnectionFailed("蓝牙地址无效: " + deviceAddress));
                return;
            }
            Printer printer = new Printer(deviceAddress);
            PrinterManager.getInstance().onConnect(printer);
            main.post(() -> onConnectionSuccess(printer, deviceAddress, "BT printer"));
        }).start();
    }

    public void onConnectionSuccess(Printer printer, String deviceAddress, String deviceName) {
    }

    public void onConnectionFailed(String errorMessage) {
        Toast.makeText(this, "打印机连接失败: " + errorMessage, Toast.LENGTH_SHORT).show();
    }
}
