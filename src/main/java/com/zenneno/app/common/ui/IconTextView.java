/*
 * A text view whose typeface is loaded from an app asset. The first attribute of the IconTextView
 * styleable names the asset path, and the v5 icon font is used when that attribute is absent. Both
 * XML constructors run init with their attributes; the context-only constructor skips it and keeps
 * the default typeface.
 */
package com.zenneno.app.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.zenneno.app.R;

public class IconTextView extends AppCompatTextView {

    private static final String TAG = IconTextView.class.getName();

    private static final String XMLNS_ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String CRAFTER_FONT_ASSET = "fonts/Crafter-icon.ttf";
    private static final String CRAFTER_FONT_V4_ASSET = "fonts/crafter-icon-font-v4.ttf";
    private static final String CRAFTER_FONT_V5_ASSET = "fonts/crafter-icon-font-v5.ttf";
    private static final String CRAFTER_FONT_V6_ASSET = "fonts/crafter-icon-font-v6.ttf";
    private static final String CRAFTER20_ASSET = "fonts/Crafter-20.ttf";

    private String fontFamily;

    /**
     * Kept from the constructor; init reads the theme and the assets through it.
     */
    private Context context;

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public IconTextView(Context context) {
        super(context);
        this.context = context;
    }

    private void init(AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.IconTextView,
                0, 0);

        // The finally block recycles the TypedArray even if reading the string throws.
        try {
            fontFamily = a.getString(0);
        } finally {
            a.recycle();
        }
        Log.i(TAG, "font: "+fontFamily);
        if(fontFamily == null){
            Typeface iconTypeface = Typeface.createFromAsset(getContext().getAssets(), CRAFTER_FONT_V5_ASSET);
            setTypeface(iconTypeface);
        }else{
            // The attribute value is used directly as a path inside the assets folder, such as
            // 'fonts/Crafter-20.ttf'.
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), fontFamily);
            setTypeface(regularTypeface);
        }
    }
}
