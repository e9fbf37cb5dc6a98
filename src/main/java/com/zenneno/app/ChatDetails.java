/*
 * Holds one chat line's sender, text, date and time as strings; getMessageType is true when the
 * sender matches a fixed name, ignoring case, and throws when from is null.
 */
package com.zenneno.app;

public class ChatDetails
{
    String from;
    String message;
    String date;
    String time;

    boolean getMessageType()
    {
        return from.equalsIgnoreCase("Alex");
    }
    public ChatDetails(String from, String message, String date, String time)
    {
        this.from = from;
        this.message = message;
        this.date = date;
        this.time = time;
    }

    String getFrom()
    {
        return from;
    }
    String getMessage() { return message;}
    String getDate()
    {
        return date;
    }
    String getTime()
    {
        return  time;
    }
}
