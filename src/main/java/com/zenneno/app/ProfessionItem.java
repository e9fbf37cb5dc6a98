/*
 * Holds one selectable profession: an id, its label and details text, and a mutable checked flag
 * that the list adapter updates; toString gives the label.
 */
package com.zenneno.app;

public class ProfessionItem{
    public final String content;
    public final String details;
    public boolean isChecked;
    public final int id;

    public ProfessionItem(int id, String content, String details, boolean isChecked) {
        this.content = content;
        this.details = details;
        this.isChecked = isChecked;
        this.id = id;
    }

    @Override
    public String toString() {
        return content;
    }
}
