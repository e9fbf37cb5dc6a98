/*
 * Formats epoch milliseconds as a day, short month and year in the default locale and time zone.
 */
package com.zenneno.app.sendbird.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** For example "17 Dec 2026". */
    public static String formatDate(long timeInMillis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(timeInMillis));
    }
}
