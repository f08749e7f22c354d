package com.galnotra.module_offline_pos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * A time in milliseconds as RFC 3339 in the device's zone, to the millisecond (so that a sync since then does
     * not take again what changed in its last second), e.g. "2024-05-31T18:05:09.250+02:00".
     */
    public static String formatToRfc3339(long epochMillis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(epochMillis));
    }
}
