package com.zenneno.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of one chip in ChipsCompletionView; a selected chip shows a close mark.
 */
public class TokenTextView extends TextView {

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? android.R.drawable.ic_menu_close_clear_cancel : 0, 0);
    }
}
