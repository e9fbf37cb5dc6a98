/*
 * Token-entry text field whose tokens are plain strings. Entered text becomes a token unchanged,
 * and each token is drawn as a chip taken from the chipview layout.
 */
package com.zenneno.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tokenautocomplete.TokenCompleteTextView;

public class ChipsCompletionView extends TokenCompleteTextView<String> {

    public ChipsCompletionView(Context context) {
        super(context);
    }

    public ChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View getViewForObject(String completionText) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout parameters but not attached; only the inner
        // TokenTextView is returned, so the RelativeLayout wrapper is discarded.
        RelativeLayout tokenlayout = (RelativeLayout)inflater.inflate(R.layout.chipview, (ViewGroup)getParent(), false);
        TokenTextView textView = (TokenTextView)(tokenlayout.findViewById(R.id.tokenView));
        textView.setText(completionText);
        return textView;
    }

    @Override
    protected String defaultObject(String completionText) {
        return completionText;
    }

}
