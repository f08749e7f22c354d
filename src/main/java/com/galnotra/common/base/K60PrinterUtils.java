package com.galnotra.common.base;

import com.galnotra.changepriceandprint3.print.PrinterUtils;

/**
 * The K60's built-in printer under the name the common screens use: the same printer and the same state as
 * {@link PrinterUtils} (getInstance, getManager, init, destroy are PrinterUtils' own), so a port opened through
 * one name is closed, and opened again, through the other.
 */
public class K60PrinterUtils extends PrinterUtils {
}
