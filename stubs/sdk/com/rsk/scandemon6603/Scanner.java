// Stand-in written for this project: the built-in barcode scanner of the device SDK, which no registry serves.
// There is no scan engine here: it connects at once (onConnected on the main thread, as a bound service would
// report) and takes the scan mode; the codes themselves reach the app as the broadcast "com.scanner.result"
// with extra "data", which a run sends itself.
package com.rsk.scandemon6603;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Scanner {

    public interface ScannerConnection {
        void onConnected();
    }

    private static final Scanner INSTANCE = new Scanner();

    public static Scanner getInstance() {
        return INSTANCE;
    }

    public void connect(Context context, ScannerConnection connection) {
        new Handler(Looper.getMainLooper()).post(connection::onConnected);
    }

    public void setScanMode(int mode) {
    }
}
