/*
 * Sets fonts on TextViews, loading each Typeface from the app's assets once and caching it in a
 * static field for the life of the process. Each load helper creates its Typeface only while its
 * field is null and returns the cached instance afterwards, so the Context matters only on the
 * first call for each font. The regular and bold fonts take their asset paths from string
 * resources; the others use the path constants here. The overloads without a Context fetch one
 * from CrafterApplication.getContext().
 */
package com.zenneno.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.R;

public class TypefaceUtil {
    private static Typeface roboto;
    private static Typeface robotoBold;
    private static Typeface crafter20;
    private static Typeface iconFontV5;
    private static Typeface iconFontV6;
    private static Typeface pythagoras;
    private static Typeface oldIconFont;
    private static final String ROBOTO_FONT_ASSET = "fonts/helvetica/HelveticaNeueLight.ttf";
    private static final String CRAFTER20_ASSET = "fonts/Crafter-20.ttf";
    private static final String ICON_FONT_V5 = "fonts/crafter-icon-font-v5.ttf";
    private static final String ICON_FONT_V6 = "fonts/crafter-icon-font-v6.ttf";
    private static final String PYTHAGORAS_FONT_ASSET = "fonts/pythagoras.ttf";
    private static final String OLD_ICON_FONT_ASSET = "fonts/crafter-icon-font.ttf";

    /**
     * Typeface.createFromAsset throws when the asset is missing; the field then stays null, so the
     * next call tries again.
     */
    private static Typeface loadRobotoFont(Context context) {
        if (roboto == null)
            roboto = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
        return roboto;
    }

    private static Typeface loadRobotoBoldFont(Context context) {
        if (robotoBold == null)
            robotoBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));
        return robotoBold;
    }

    /**
     * Loads the Crafter-20 asset, which backs both applyIconFont overloads; the V5 and V6 icon
     * fonts are cached separately.
     */
    private static Typeface loadIconFont(Context context) {
        if (crafter20 == null)
            crafter20 = Typeface.createFromAsset(context.getAssets(), CRAFTER20_ASSET);
        return crafter20;
    }

    private static Typeface loadIconFontV5(Context context) {
        if (iconFontV5 == null)
            iconFontV5 = Typeface.createFromAsset(context.getAssets(), ICON_FONT_V5);
        return iconFontV5;
    }

    private static Typeface loadIconFontV6(Context context) {
        if (iconFontV6 == null)
            iconFontV6 = Typeface.createFromAsset(context.getAssets(), ICON_FONT_V6);
        return iconFontV6;
    }

    private static Typeface loadPythagorasFont(Context context) {
        if (pythagoras == null)
            pythagoras = Typeface.createFromAsset(context.getAssets(), PYTHAGORAS_FONT_ASSET);
        return pythagoras;
    }

    private static Typeface loadOldIconFont(Context context) {
        if (oldIconFont == null)
            oldIconFont = Typeface.createFromAsset(context.getAssets(), OLD_ICON_FONT_ASSET);
        return oldIconFont;
    }


    public static void applyRobotoFont(TextView textView, Context context) {
        textView.setTypeface(loadRobotoFont(context));
    }

    public static void applyPythagorasFont(TextView textView, Context context) {
        textView.setTypeface(loadPythagorasFont(context));
    }

    /**
     * The context fetched here is used only while the regular font is not yet cached; this
     * overload shares that cache with the two-argument one.
     */
    public static void applyRobotoFont(TextView textView) {
        textView.setTypeface(loadRobotoFont(CrafterApplication.getContext()));
    }

    public static void applyRobotoFontBold(TextView textView) {
        textView.setTypeface(loadRobotoBoldFont(CrafterApplication.getContext()));
    }

    public static void applyIconFont(TextView textView, Context context) {
        textView.setTypeface(loadIconFont(context));
    }

    public static void applyIconFontV5(TextView textView, Context context) {
        textView.setTypeface(loadIconFontV5(context));
    }

    public static void applyIconFontV6(TextView textView, Context context) {
        textView.setTypeface(loadIconFontV6(context));
    }

    /**
     * setText(int) treats text as a string resource id, not a character code, so it must name a
     * resource; the text is set before the font is applied.
     */
    public static void applyIconFont(TextView textView, int text, Context context) {
        textView.setText(text);
        textView.setTypeface(loadIconFont(context));
    }

    public static void applyOldIconFont(TextView textView, Context context) {
        textView.setTypeface(loadOldIconFont(context));
    }

    /**
     * Same as the int overload of applyIconFont, but with the older icon font asset.
     */
    public static void applyOldIconFont(TextView textView, int text, Context context) {
        textView.setText(text);
        textView.setTypeface(loadOldIconFont(context));
    }
}
