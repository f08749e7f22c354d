// Stand-in written for this project: a connected Bluetooth label printer of the izm SDK, which no registry serves.
// No device here: what it prints is kept by stub.Prints under the name "BT".
package com.izm.printersdk.core;

import android.graphics.Bitmap;

import stub.Prints;

public class Printer {

    private final String address;

    public Printer(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void printBitmap(Bitmap bitmap) {
        Prints.bitmap("BT", bitmap);
    }

    /** Feeds the label paper to the next black mark (gap). */
    public void feedToMark() {
        Prints.add("BT", "mark", "");
    }
}
