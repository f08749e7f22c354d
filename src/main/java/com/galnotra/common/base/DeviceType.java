package com.galnotra.common.base;

/**
 * The handheld models the app knows: S60 (lc_print_sdk printer), K60 (RSK printer and scanner), or another device.
 */
public enum DeviceType {
    S60, K60, OTHER
}
