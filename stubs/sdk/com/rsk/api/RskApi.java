// Stand-in written for this project: the device API of the built-in printer SDK, which no registry serves.
package com.rsk.api;

public class RskApi {

    /** The device model code; 0 here: no known model, so callers take their default serial port. */
    public static int GetDevice() {
        return 0;
    }
}
