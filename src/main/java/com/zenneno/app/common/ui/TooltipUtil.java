/*
 * Shows first-use hints anchored to views in two ways. createToolTip waits 500 ms and then shows a
 * MaterialShowcaseView whose single-use key is the hint id. createToolTipV1 builds a Tooltip and
 * limits how often each id appears. It does this with a counter kept in the app's private
 * SharedPreferences, keyed by the id's decimal text. trackShowTimes and getNumberOfTimesShown read
 * and write that counter.
 */
package com.zenneno.app.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.R;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.HashMap;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class TooltipUtil {

    /**
     * Hint ids; they also serve as keys for the show counts and the single-use records.
     */
    public static final int TOOLTIP_FOR_COLLABORATION_PLUS_BUTTON = 100;
    public static final int TOOLTIP_FOR_SEARCHBAR=101;
    public static final int TOOLTIP_FOR_UPLOAD_CONTENT=102;


    /**
     * Because the check is 'shown < 5', a V1 tooltip can appear at most five times per id.
     */
    public static final int MAX_NUMBER_OF_TIMES_TO_SHOW_TOOLTIPS=5;
    public static final String CRAFTER_SHARED_PREFERENCE_XML = "crafterSharedPreference";

    public static HashMap<Integer, View> showcaseViewTracker;

    public static final int MAX_TIME_TO_SHOW_TOOLTIP = 10000;

    /**
     * When the static field is null, a fresh empty map is returned on each call and the field
     * itself stays null.
     */
    private static HashMap<Integer, View> getShowcaseViewTracker(){
        if(showcaseViewTracker!=null){
            return showcaseViewTracker;
        }else{
            return new HashMap<>();
        }
    }

    public static void createToolTipV1(Context context, int id, int stringToDisplayId, View viewToAnchor){
        TooltipUtil.createToolTipV1(context, id, stringToDisplayId, viewToAnchor, Tooltip.Gravity.BOTTOM);
    }

    public static void createToolTip(final Activity activity, final int id, final int stringToDisplayId, final View viewToAnchor){
        TooltipUtil.createToolTip(activity, id, stringToDisplayId, viewToAnchor, Tooltip.Gravity.BOTTOM);
    }

    public static void createToolTip(final Activity activity, final int id, final int stringToDisplayId, final View viewToAnchor, Tooltip.Gravity gravity){
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                new MaterialShowcaseView.Builder(activity)
                        .setTarget(viewToAnchor)
                        .setDismissText("GOT IT")
                        .setContentText(activity.getString(stringToDisplayId))
                        .singleUse(""+id)
                        .setDismissOnTargetTouch(true)
                        .renderOverNavigationBar()
                        .setDismissOnTouch(true)
                        .setMaskColour(ContextCompat.getColor(activity, R.color.crafterBlack))
                        .show();
            }
        }, 500);

    }

    public static void createToolTipV1(Context context, int id, int stringToDisplayId, View viewToAnchor, Tooltip.Gravity gravity){
        if(getNumberOfTimesShown(id)< TooltipUtil.MAX_NUMBER_OF_TIMES_TO_SHOW_TOOLTIPS){
            try {
                int isInPowerSaveMode = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Below Lollipop the device is treated as not in power-save mode, so the
                    // floating animation is always added there.
                    isInPowerSaveMode = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()?1:0;
                }

                Tooltip.Builder toolTipBuilder = new Tooltip.Builder(id)
                        .anchor(viewToAnchor, gravity)
                        .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false)
                                        .outsidePolicy(true, false),
                                TooltipUtil.MAX_TIME_TO_SHOW_TOOLTIP)
                        .text(context.getString(stringToDisplayId))
                        .maxWidth(750)
                        .withArrow(true)
                        .withOverlay(true)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle);
                if(isInPowerSaveMode == 0){
                    toolTipBuilder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
                }

                Tooltip.make(
                        context,
                        toolTipBuilder.build()
                ).show();
                // The count grows only after show() returns; if building or showing throws, the
                // exception is printed and the attempt is not counted.
                TooltipUtil.trackShowTimes(id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void removeTooltip(int elementId){
    }

    public static void removeTooltipV1(Context context, int toolTipId){
        try{
            // Any exception from the library is printed and swallowed.
            Tooltip.remove(context, toolTipId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackShowTimes(int viewId) {
        // Uses the application context, so counts are shared across activities. Reading and
        // writing are two separate steps, and commit writes synchronously.
        SharedPreferences sharedPref = CrafterApplication.getContext().getSharedPreferences(CRAFTER_SHARED_PREFERENCE_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrfEditor = sharedPref.edit();
        int numberOfTimesShown = (getNumberOfTimesShown(viewId) + 1);
        // Example: the third show of id 101 stores 3 under the key '101'.
        sharedPrfEditor.putInt(viewId+"", numberOfTimesShown);
        sharedPrfEditor.commit();
    }

    public static int getNumberOfTimesShown(int viewid){
        SharedPreferences sharedPref = CrafterApplication.getContext().getSharedPreferences(CRAFTER_SHARED_PREFERENCE_XML, Context.MODE_PRIVATE);
        // Ids that were never shown return the default 0.
        return sharedPref.getInt(viewid+"", 0);
    }
}
