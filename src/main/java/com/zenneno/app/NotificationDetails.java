/*
 * Holds a notification's message, time string, icon and read flag, and formats the time as a
 * phrase relative to now.
 */
package com.zenneno.app;

import android.text.format.DateUtils;

import com.zenneno.app.util.CustomDateUtil;

public class NotificationDetails {
    public String notificationMessage;
    public String notificationIcon;
    public String notificationTime;
    public boolean isRead;

    /**
     * The read flag defaults to false.
     */
    public NotificationDetails(String message, String time, String icon) {
        this(message, time, icon, false);
    }

    public NotificationDetails(String message, String time, String icon, boolean isRead){
        notificationMessage = message;
        notificationIcon = icon;
        notificationTime = time;
        this.isRead = isRead;
    }

    /**
     * The stored time is turned into milliseconds by CustomDateUtil and compared with now at
     * minute resolution; a time 90 minutes back gives "1 hour ago".
     */
    public String getRelativeTime(){
        return DateUtils.getRelativeTimeSpanString(
                CustomDateUtil.getDateInMillis(notificationTime),
                CustomDateUtil.getCurrentTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
