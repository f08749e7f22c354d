// Stand-in written for this project: the parameters of the built-in (K60) printer SDK, which no registry serves.
package com.rsk.printerlibrary.common;

public class Printer_Params {

    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    public enum TEXT_ENLARGE {
        NORMAL, HEIGHT_DOUBLE
    }

    public enum BARCODE_TYPE {
        CODE128(73);

        private final int value;

        BARCODE_TYPE(int value) {
            this.value = value;
        }

        /** The ESC/POS code of the symbology (GS k m). */
        public int value() {
            return value;
        }
    }
}
