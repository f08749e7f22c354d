/*
 * Holds one shared string constant, PREF_NAME, for other code.
 */
package com.galnotra.common;

public class Constants {
    public static final String PREF_NAME = "savedata-b3";
}
