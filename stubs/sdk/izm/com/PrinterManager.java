// Stand-in written for this project: the connection state of the izm Bluetooth label printer SDK, which no
// registry serves. BluetoothPrintActivity.autoConnect sets it.
package izm.com;

import com.izm.printersdk.core.Printer;

public class PrinterManager {

    private static final PrinterManager INSTANCE = new PrinterManager();
    private volatile Printer printer;

    public static PrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return printer != null;
    }

    public String getDeviceAddress() {
        Printer p = printer;
        return p == null ? null : p.getAddress();
    }

    /** The connected printer, null when none is. */
    public Printer getPrinter() {
        return printer;
    }

    void onConnect(Printer printer) {
        this.printer = printer;
    }

    public void onDisconnect() {
        printer = null;
    }
}
