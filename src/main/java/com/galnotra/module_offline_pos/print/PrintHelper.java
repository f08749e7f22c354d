package com.galnotra.module_offline_pos.print;

import com.example.lc_print_sdk.PrintUtil;
import com.galnotra.common.base.DeviceType;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;

/**
 * Receipt text on the device's own printer: the S60's (PrintUtil, queued until PrintUtil.start()) or the
 * K60's (PrinterManager, printed at once), with the same calls for both.
 */
public class PrintHelper {

    public enum PrintAlign {
        LEFT, CENTER, RIGHT
    }

    public enum PrintFontSize {
        MEDIUM, LARGE
    }

    private final DeviceType deviceType;
    private final PrinterManager printerManager;

    /** The S60's PrintUtil is driven through its static calls; the instance is the one the caller prints with. */
    public PrintHelper(DeviceType deviceType, PrintUtil printUtil) {
        this.deviceType = deviceType;
        this.printerManager = null;
    }

    public PrintHelper(DeviceType deviceType, PrinterManager printerManager) {
        this.deviceType = deviceType;
        this.printerManager = printerManager;
    }

    public void printText(String text) {
        printText(text, PrintAlign.LEFT, PrintFontSize.MEDIUM);
    }

    public void printText(String text, PrintAlign align, PrintFontSize fontSize) {
        if (deviceType == DeviceType.K60) {
            printerManager.PrintSetLayout(Printer_Params.ALIGN.valueOf(align.name()));
            printerManager.PrintFontMagnify(fontSize == PrintFontSize.LARGE
                    ? Printer_Params.TEXT_ENLARGE.HEIGHT_DOUBLE : Printer_Params.TEXT_ENLARGE.NORMAL);
            printerManager.PrintChars(text + "\n");
            printerManager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.NORMAL);
        } else {
            // align 0 left, 1 centre, 2 right; size in points
            PrintUtil.printText(align.ordinal(), fontSize == PrintFontSize.LARGE ? 32 : 24, text);
        }
    }

    public void printBlankLine() {
        printLines(1);
    }

    /** A dashed line across the paper: 48 characters on the S60, 32 on the K60. */
    public void printDivider() {
        printText(new String(new char[deviceType == DeviceType.K60 ? 32 : 48]).replace('\0', '-'));
    }

    public void printLines(int lines) {
        if (deviceType == DeviceType.K60) {
            printerManager.PrintLines(lines);
        } else {
            PrintUtil.printLine(lines);
        }
    }
}
