/*
 * Singleton wrapper around the library's PrinterManager that opens the printer's serial port and
 * sends text, bitmaps, barcodes and QR codes to it. init must succeed before printing. It powers
 * the printer on, picks a serial device from the detected device type, opens that device and
 * records success in opened. destroy closes the port, powers off and clears the flag. Every print
 * call locks on the single instance so that commands from different threads do not interleave, and
 * static helpers prepare bitmaps by scaling them onto a white canvas or converting them to grey.
 */
package com.galnotra.changepriceandprint3.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.Log;

import com.rsk.api.RskApi;
import com.rsk.printerlibrary.ESC;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;

/**
 * 打印方法工具类
 */
public class PrinterUtils {

    private static final String TAG = "PrinterUtils";

    /**
     * Eagerly created single instance; it is also the lock object for all printer calls, the
     * static ones included.
     */
    private static final PrinterUtils mThis = new PrinterUtils();

    private static PrinterManager mManager = PrinterManager.getInstance();

    /**
     * True only after openPort has returned 0 and until destroy runs; getVersion returns an empty
     * string while this is false.
     */
    boolean opened;

    String version = "";
    int devType = 0;

    /**
     * 获取单例对象
     */
    public static PrinterUtils getInstance(){
        return mThis;
    }

    public static PrinterManager getManager(){
        return mManager;
    }

    public boolean init(){
        // Returns at once when the port is already open, so repeated calls do not power the
        // printer on again or reopen the port.
        if(opened)return opened;
        synchronized (mThis) {
            Log.d(TAG, "init: MODEL="+Build.MODEL);

            mManager.powerOn();

            try {
                // Waits 600 ms between powering on and opening the port; if the sleep is
                // interrupted, the stack trace is printed and init carries on.
                Thread.sleep(600);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Device types not listed below keep this default path; only types 8, 12 and 15 get a
            // different device.
            String devId = "/dev/ttyMSM2";
            devType = RskApi.GetDevice();
            if(devType==11||devType==14)devId="/dev/ttyMSM2";
            else if(devType==8)devId="/dev/ttyHSL1";
            else if(devType==12)devId="/dev/ttyS0";
            else if(devType==15)devId="/dev/ttyHS1";

            // The port is opened at 115200 baud. Only 0 means it is open; otherwise opened stays
            // false, so the next init tries again.
            int retOpen = mManager.openPort(devId, 115200);
            Log.d(TAG, "run: 串口打开结果 =" + retOpen);

            opened=retOpen==0;
        }
        return opened;
    }

    public void destroy(){
        synchronized (mThis) {
            // Clearing opened afterwards lets a later init open the port again.
            mManager.closePort();
            mManager.powerOff();
            opened=false;
        }
    }

    /**
     * Align values 0, 1 and 2 select left, center and right; any other value keeps whatever layout
     * was last set.
     */
    public void printText(String text, int align){
        synchronized (mThis) {
            mManager.PrintInit();
            switch (align) {
                case 0:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.LEFT);
                    break;
                case 1:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
                    break;
                case 2:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.RIGHT);
                    break;
            }
            mManager.PrintChars(text);
        }
    }
    /**
     * Same steps as the instance printText, but it also sets the font enlargement through the ESC
     * singleton before the characters are sent.
     */
    public static void printText(String text,int align, Printer_Params.TEXT_ENLARGE enlarge){
        synchronized (mThis) {
            mManager.PrintInit();
            switch (align) {
                case 0:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.LEFT);
                    break;
                case 1:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
                    break;
                case 2:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.RIGHT);
                    break;
            }
            ESC.getInstance().setFontEnlarge(enlarge);
            mManager.PrintChars(text);
        }
    }

    /**
     * The alignment is applied even when bitmap is null; in that case the method only logs and
     * returns.
     */
    public static void printBitmap(Bitmap bitmap,int align,int width,int height){
        synchronized (mThis) {
            switch (align) {
                case 0:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.LEFT);
                    break;
                case 1:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
                    break;
                case 2:
                    mManager.PrintSetLayout(Printer_Params.ALIGN.RIGHT);
                    break;
            }
            if(bitmap==null){
                Log.d(TAG, "printBitmap:  is null");
                return;
            }

            int ret = ESC.getInstance().printImage(bitmap);
            Log.d(TAG, "printBitmap: ret = " + ret);
        }
    }

    public void printBlankLine(int lines){
        synchronized (mThis) {
            mManager.PrintLines(lines);
        }
    }
    public void printQrCode(String text){
        synchronized (mThis) {
            if(text==null)return;
            mManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);

            // Longer texts get a smaller QR module size: 151 characters gives 4, while 150 gives
            // 6.
            if(text.length()>150)
                mManager.PrintQRPixel(4);
            else
                mManager.PrintQRPixel(6);

            mManager.PrintQR(text);
        }
    }

    public void printBarCode(String text){
        synchronized (mThis) {
            mManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            // Prints a centered Code 128 barcode, with the bar width set to 2 before the data is
            // sent.
            mManager.PrintSet1DWidth(2);
            mManager.PrintCode128(text);
        }
    }

    public void hbdw(){
        Log.d(TAG, "hbdw: 未实现");
    }

    public void bgj(){
        Log.d(TAG, "bgj: ");
    }

    public boolean isOpened(){
        return  opened;
    }
    public String getVersion(){

        // Returns an empty string without touching the port while it is closed.
        if (!opened)return "";

        synchronized (mThis) {

            Log.d(TAG, "run: 串口打开类型 =" + devType);

            final byte[] baVersion = new byte[50];
            mManager.getVersion(baVersion);
            // The 50-byte buffer becomes a string in the platform default charset; trim drops the
            // trailing zero bytes that the device did not fill.
            String verinfo = new String(baVersion).trim();
            if (verinfo != null) {
                // Keeps the last version read, so the field still holds it after this call.
                version = verinfo;
                Log.d(TAG, "run: 版本号：" + verinfo);
            }
        }
        return version;
    }
    /**
     * 图片压缩
     * @param bitmap    要压缩的图片
     * @param newWidth  压缩图片宽度
     * @param newHeight 压缩图片高度
     * @return 压缩后的bitmap
     */
    public static Bitmap compressPic(Bitmap bitmap, int newWidth, int newHeight) {
        // 获得源图片的宽高
        int srcWidth = bitmap.getWidth();
        // The source is stretched to exactly newWidth by newHeight without keeping its aspect
        // ratio: a 200 x 100 image drawn into 100 x 100 is halved in width only. Transparent areas
        // come out white because of the background fill.
        int srcHeight = bitmap.getHeight();
        Bitmap newBitmap = null;
        newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // 设置白色背景
        canvas.drawColor(Color.WHITE);

        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0, 0, newWidth, newHeight);
        // 绘制源图片到画布上
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return newBitmap;
    }

    //黑白处理
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every output pixel gets full alpha, so any transparency in the source is dropped.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int red = ((pixels[width * i + j] & 0x00FF0000) >> 16);
                int green = ((pixels[width * i + j] & 0x0000FF00) >> 8);
                int blue = (pixels[width * i + j] & 0x000000FF);
                // Weighted sum of the three channels: a pure red pixel (255, 0, 0) gives 76.5,
                // cast to 76, and is stored as 0xFF4C4C4C.
                int grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 has no alpha channel and fewer bits per colour, so the grey levels are stored
        // with reduced precision.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        // extractThumbnail scales and center-crops to a fixed 460 by 460, so non-square images
        // lose their edges: a 920 x 460 image keeps only its middle 460 x 460.
        newBmp = ThumbnailUtils.extractThumbnail(newBmp, 460, 460);
        return newBmp;
    }
}
