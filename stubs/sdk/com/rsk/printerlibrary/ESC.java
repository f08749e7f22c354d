// Stand-in written for this project: the ESC command helper of the built-in (K60) printer SDK, which no registry
// serves. Images go to the same record as PrinterManager's ("K60" in stub.Prints).
package com.rsk.printerlibrary;

import android.graphics.Bitmap;

import com.rsk.printerlibrary.common.Printer_Params;

import stub.Prints;

public class ESC {

    private static final ESC INSTANCE = new ESC();

    public static ESC getInstance() {
        return INSTANCE;
    }

    public void setFontEnlarge(Printer_Params.TEXT_ENLARGE enlarge) {
    }

    /** 0: printed. */
    public int printImage(Bitmap bitmap) {
        Prints.bitmap("K60", bitmap);
        return 0;
    }
}
