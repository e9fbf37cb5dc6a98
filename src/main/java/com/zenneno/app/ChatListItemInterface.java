/*
 * Common type for chat list items, which report through isSection whether they are sections.
 */
package com.zenneno.app;

public interface ChatListItemInterface
{
    public boolean isSection();
}
