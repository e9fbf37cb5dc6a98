/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, using the device's
 * default time zone and locale. It also turns timestamps into relative or same-day labels. The
 * parsing helpers return 0 or null on a ParseException instead of throwing, so a bad string
 * silently becomes the epoch. getRelativeTime(String) relies on getCurrentTimeInMillis, which gets
 * local midnight of today by formatting now as yyyy-MM-dd and parsing it back. Each method builds
 * its own formatter, so no formatter is shared between calls.
 */
package com.zenneno.app.util;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomDateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_FORMAT_WITH_TIME = "yyyy-mm-dd'T'hh:mm:ss:SSSSSS'Z'";
    private static final String DATE_FORMAT_WITH_MIN = "yyyy-MM-dd HH:mm";

    private static final String DATE_NEW = "dd MMM, yyyy";

    /**
     * Parses "yyyy-MM-dd HH:mm" (24-hour clock). A ParseException is logged and gives 0, the
     * epoch; any other exception propagates to the caller.
     */
    public static long getDateInMillis(String srcDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(DATE_FORMAT_WITH_MIN);

        long dateInMillis = 0;
        try {
            Date date = desiredFormat.parse(srcDate);
            dateInMillis = date.getTime();
            return dateInMillis;
        } catch (ParseException e) {
            Log.d("TAG", "Exception while parsing date. " + e.getMessage());
            e.printStackTrace();
        }

        return dateInMillis;
    }

    /**
     * The caller supplies the pattern. Because failure returns 0, a caller cannot tell a failed
     * parse from the epoch itself.
     */
    public static long getDateInMillis(String srcDate, String pattern) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(pattern);

        long dateInMillis = 0;
        try {
            Date date = desiredFormat.parse(srcDate);
            dateInMillis = date.getTime();
            return dateInMillis;
        } catch (ParseException e) {
            Log.d("TAG", "Exception while parsing date. " + e.getMessage());
            e.printStackTrace();
        }

        return dateInMillis;
    }

    /**
     * Returns local midnight of today, not the current instant: formatting as yyyy-MM-dd drops the
     * time, and parsing back yields 00:00 in the default zone.
     */
    public static long getCurrentTimeInMillis() {
        final Date today = new Date();
        SimpleDateFormat desiredFormat = new SimpleDateFormat(CustomDateUtil.DATE_FORMAT);
        String dateStr = desiredFormat.format(today);

        return CustomDateUtil.getDateInMillis(dateStr, CustomDateUtil.DATE_FORMAT);
    }

    public static String getRelativeTime(String srcDate) {
        Log.d("TAG", "todate: " + srcDate);
        // Both arguments are local midnights, so the span given to DateUtils is whole days. An
        // unparseable srcDate becomes 0 and is reported relative to the epoch.
        CharSequence dateRelative = DateUtils.getRelativeTimeSpanString(CustomDateUtil.getDateInMillis(srcDate, CustomDateUtil.DATE_FORMAT), getCurrentTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
        return dateRelative.toString();
    }

    /**
     * Returns "just now" when less than a full minute separates startTime from now; otherwise
     * returns the platform's relative phrase at second resolution.
     */
    public static String getRelativeTime(long startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        // Make the dates into Strings.
        Date d0 = new Date();
        // Round-tripping both instants through a seconds-only pattern drops their milliseconds
        // before subtracting.
        String dstart = sdf.format(new Date(startTime));
        String dstop = sdf.format(d0);

        // Get msec from each, and subtract.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss");

        Date d1 = null;
        Date d2 = null;

        long diffInMinute = 0;
        try {
            d1 = mSimpleDateFormat.parse(dstart);
            d2 = mSimpleDateFormat.parse(dstop);

            // in milliseconds
            long diff = d2.getTime() - d1.getTime();
            // These parts are only logged; the decision below uses diffInMinute alone. Example: a
            // diff of 185,000 ms gives diffInMinute 3, diffMinutes 3 and diffSeconds 5.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diffInMinute = diff / (60 * 1000);
            Log.d("global TAG1", "diffDays: " + diffDays);
            Log.d("global TAG1", "diffHours: " + diffHours);
            Log.d("global TAG1", "diffMinutes : " + diffMinutes);
            Log.d("global TAG1", "diffSeconds: " + diffSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Integer division truncates, so 59,000 ms gives 0 and "just now". A startTime in the
        // future gives a negative count and also lands here, as does a parse failure that left the
        // value at 0.
        if (diffInMinute < 1) {
            Log.d("global TAG1", "less: diffMinutes" + diffInMinute);
            return "just now";
        }

        Log.d("global TAG1", "more diffMinutes: " + diffInMinute);


        return DateUtils.getRelativeTimeSpanString(
                startTime,
                Calendar.getInstance().getTimeInMillis(),
                DateUtils.SECOND_IN_MILLIS)
                .toString();
    }

    /**
     * Shows "HH:mm" when startTime falls on today's calendar day in the default zone, otherwise
     * "dd/MM" with no year. A time exactly one year earlier therefore prints only its day and
     * month.
     */
    public static String getRelativeTimeConversation(long startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");

        SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat mSimpleDateFormat1 = new SimpleDateFormat("dd/MM");


        // dbdatestr and currentdatestr only feed the log.
        String dbdatestr = sdf.format(new Date(startTime));
        Log.d("TAG", "dbdate: " + dbdatestr);

        Date d0 = new Date();
        String currentdatestr = sdf.format(d0);
        Log.d("TAG1", "currentdate format: " + currentdatestr);

        String currentdatestr1 = sdf1.format(d0);
        Log.d("TAG", "currentdate format1: " + currentdatestr1);

        String dbdatestr1 = sdf1.format(new Date(startTime));

        // Comparing formatted MM/dd/yyyy strings tests for the same calendar day, not a 24-hour
        // window: 23:50 yesterday against 00:10 now counts as a different day.
        if (dbdatestr1.equals(currentdatestr1)) {
            Log.d("TAG", "equal dates: " + currentdatestr1 + "---" + sdf1.format(new Date(startTime)));
            return mSimpleTimeFormat.format(new Date(startTime));
        } else {
            Log.d("TAG", "not equal dates: " + currentdatestr1 + "---" + sdf1.format(new Date(startTime)));
            return mSimpleDateFormat1.format(new Date(startTime));
        }
    }


    /**
     * Works like getRelativeTimeConversation, but other days read "dd/MM at HH:mm"; the minute
     * difference computed below only feeds the log.
     */
    public static String getRelativeTimeChat(long startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");

        SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat mSimpleDateFormat1 = new SimpleDateFormat("dd/MM");


        String dbdatestr = sdf.format(new Date(startTime));
        Log.d("TAG", "todate: " + dbdatestr);

        Date d0 = new Date();
        String currentdatestr = sdf.format(d0);
        Log.d("TAG1", "currentdate format: " + currentdatestr);

        String currentdatestr1 = sdf1.format(d0);
        Log.d("TAG", "currentdate format1: " + currentdatestr1);

        String dstart = sdf.format(new Date(startTime));
        String dstop = sdf.format(d0);

        Log.d("TAG1", "datestart db date: " + dstart);
        Log.d("TAG1", "datestop currentdate : " + dstop);

        // Get msec from each, and subtract.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss");

        Date d1 = null;
        Date d2 = null;

        long diffInMinute = 0;
        try {
            d1 = mSimpleDateFormat.parse(dstart);
            d2 = mSimpleDateFormat.parse(dstop);

            // in milliseconds
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diffInMinute = diff / (60 * 1000);
            Log.d("TAG1", "diffDays: " + diffDays);
            Log.d("TAG1", "diffHours: " + diffHours);
            Log.d("TAG1", "diffMinutes : " + diffMinutes);
            Log.d("TAG1", "diffSeconds: " + diffSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same calendar-day string test as in getRelativeTimeConversation.
        if (sdf1.format(new Date(startTime)).equals(currentdatestr1)) {
            Log.d("TAG", "equal dates: " + currentdatestr1 + "---" + sdf1.format(new Date(startTime)));
            Log.d("TAG1", "more diffMinutes: " + diffInMinute);
            return mSimpleTimeFormat.format(new Date(startTime));
        } else {
            Log.d("TAG", "not equal dates: " + currentdatestr1 + "---" + sdf1.format(new Date(startTime)));
            return mSimpleDateFormat1.format(new Date(startTime)) + " at " + mSimpleTimeFormat.format(new Date(startTime));
        }
    }

    /**
     * Writes the yyyy-MM-dd form that getRelativeTime(String) and getCountOfDays parse.
     */
    public static String getDateFormat(Date oldDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(CustomDateUtil.DATE_FORMAT);

        return desiredFormat.format(oldDate);
    }

    /**
     * "MMM" gives the month abbreviation in the default locale, so the text changes with the
     * device locale.
     */
    public static String getNewDateFormatString(Date oldDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(CustomDateUtil.DATE_NEW);

        return desiredFormat.format(oldDate);
    }

    /**
     * Reverses getNewDateFormatString in the same locale and returns null on a ParseException, so
     * callers must check for null.
     */
    public static Date getNewDateFormat(String oldDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(CustomDateUtil.DATE_NEW);
        try {
            return desiredFormat.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the whole-day count from created to expire as a string. If expire is before created
     * the result is negative, and any exception gives "0".
     */
    public static String getCountOfDays(String createdDateString, String expireDateString) {
        System.out.println("from date - " + createdDateString + ", todate - " + expireDateString);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                CustomDateUtil.DATE_FORMAT, Locale.getDefault());

        Date createdConvertedDate = null, expireCovertedDate = null;
        long diff;
        long days;
        try {
            createdConvertedDate = dateFormat.parse(createdDateString);

            expireCovertedDate = dateFormat.parse(expireDateString);

            diff = expireCovertedDate.getTime() - createdConvertedDate.getTime();
            // A day is 86,400,000 ms and the division truncates: exactly 3 days gives 259,200,000
            // / 86,400,000 = 3, while a span one hour shorter, as across a daylight-saving change,
            // gives 2.
            days = (diff / (1000 * 60 * 60 * 24));

            System.out.print(days + " days, ");
        } catch (Exception e) {
            e.printStackTrace();
            days = 0;
        }

        return "" + (int) days;
    }
}
