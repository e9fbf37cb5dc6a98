/*
 * A text view that picks a bold or regular app font from string resources, according to the raw
 * android:textStyle attribute, and widens its line spacing. Every constructor ends in init; the
 * context-only one has no attributes, so textStyle stays null and the regular font is used.
 */
package com.zenneno.app.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.zenneno.app.R;

public class RobotoTextView extends AppCompatTextView {

    private static final String TAG = RobotoTextView.class.getName();

    private static final String XMLNS_ANDROID = "http://schemas.android.com/apk/res/android";

    Context context;
    String textStyle;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textStyle = attrs.getAttributeValue(XMLNS_ANDROID, "textStyle");
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textStyle = attrs.getAttributeValue(XMLNS_ANDROID, "textStyle");
        init();
    }

    public RobotoTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init(){
        Typeface customTypeface;
        if(textStyle != null){
            Log.i(TAG, "textStyle: "+textStyle);
            // Only the exact raw value '0x1' selects the bold font; any other value falls back to
            // the regular one.
            if(textStyle.equals("0x1")){
                customTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));
            }else{
                customTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
            }
        }else{
            customTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
        }
        this.setTypeface(customTypeface);
        // Each line is 1.3 times its normal height plus 1 pixel, so a 20 px line becomes 27 px.
        this.setLineSpacing(1.0f, 1.3f);
    }
}
