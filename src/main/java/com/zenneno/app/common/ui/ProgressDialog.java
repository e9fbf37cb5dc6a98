package com.zenneno.app.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ProgressBar;

/**
 * The one shared, modal spinner of the app. Showing it again while it shows does nothing, and so do
 * hide and hideIt while nothing shows, since callers often hide without a show or from another
 * context than the one that showed it.
 */
public class ProgressDialog {

    private static Dialog dialog;

    public static void show(Context context) {
        setProgressVisible(context, true);
    }

    public static void hide(Context context) {
        setProgressVisible(context, false);
    }

    public static void setProgressVisible(Context context, boolean visible) {
        if (!visible) {
            hideIt();
            return;
        }
        Activity activity = activityOf(context);
        if ((dialog != null && dialog.isShowing()) || activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void hideIt() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window went away with a finished activity
            }
        }
        dialog = null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }
}
