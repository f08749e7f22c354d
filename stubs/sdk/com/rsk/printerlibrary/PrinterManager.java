// Stand-in written for this project: the built-in (K60) printer of the device SDK, which no registry serves.
// No device here: what it is asked to print (text, QR codes, Code 128 barcodes, bitmaps, feeds, moves to the
// black mark) is kept by stub.Prints under the name "K60"; settings (power, port, layout, darkness, font size,
// black-mark search) are accepted and have no visible effect.
package com.rsk.printerlibrary;

import android.graphics.Bitmap;

import com.rsk.printerlibrary.common.Printer_Params;

import java.nio.charset.StandardCharsets;

import stub.Prints;

public class PrinterManager {

    private static final PrinterManager INSTANCE = new PrinterManager();
    private static final String VERSION = "K60 stand-in";

    public static PrinterManager getInstance() {
        return INSTANCE;
    }

    public void powerOn() {
    }

    public void powerOff() {
    }

    /** 0: the port is open. */
    public int openPort(String device, int baudRate) {
        return 0;
    }

    public void closePort() {
    }

    public void PrintInit() {
    }

    public void PrintSetLayout(Printer_Params.ALIGN align) {
    }

    public void PrintFontMagnify(Printer_Params.TEXT_ENLARGE enlarge) {
    }

    public void printConcentration(int level) {
    }

    public void OpenBlackSearch() {
    }

    public void closeBlackSearch() {
    }

    public void PrintBackDot(int dots) {
    }

    public void PrintQRPixel(int pixel) {
    }

    public void PrintSet1DWidth(int width) {
    }

    public void PrintChars(String text) {
        Prints.add("K60", "text", text);
    }

    public void PrintLines(int lines) {
        Prints.add("K60", "feed", String.valueOf(lines));
    }

    public void PrintQR(String text) {
        Prints.add("K60", "qr", text);
    }

    public void PrintCode128(String text) {
        Prints.add("K60", "code128", text);
    }

    public void PrintBitmapScale(Bitmap bitmap) {
        Prints.bitmap("K60", bitmap);
    }

    /** Feeds the paper to the next black mark. */
    public void PrintBlackSearch() {
        Prints.add("K60", "mark", "");
    }

    /** Writes the firmware version into the buffer, zero-filled after it. */
    public void getVersion(byte[] buffer) {
        byte[] v = VERSION.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, buffer, 0, Math.min(v.length, buffer.length));
    }

    public String getVersion() {
        return VERSION;
    }
}
