/*
 * Plain holder for a chat entry's sender, text and time; as a ChatListItemInterface it returns
 * false from isSection, so it is never treated as a section.
 */
package com.zenneno.app;

public class ChatEntryItem implements ChatListItemInterface
{
    String from;
    String message;
    String time;

    public ChatEntryItem(String from, String message, String time)
    {
        this.from = from;
        this.message = message;
        this.time = time;
    }

    String getFrom()
    {
        return from;
    }
    String getMessage()
    {
        return message;
    }
    String getTime()
    {
        return  time;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
