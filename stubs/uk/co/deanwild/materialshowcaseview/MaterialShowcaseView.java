// Stand-in for MaterialShowcaseView (not served here): a dimmed overlay over the activity with the
// content text and a dismiss button next to the target view, shown once per single-use id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {
    private static final String PREFS = "material_showcaseview_prefs";

    private View target;
    private String singleUseId;
    private boolean dismissOnTouch;
    private final TextView content;
    private final Button dismiss;

    MaterialShowcaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        content = new TextView(context);
        content.setTextColor(0xFFFFFFFF);
        dismiss = new Button(context);
        addView(content);
        addView(dismiss);
        dismiss.setOnClickListener(v -> hide());
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                hide();
            }
        });
    }

    void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (singleUseId != null) {
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(singleUseId, true).apply();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.content.setText(text);
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            return this;
        }

        public Builder renderOverNavigationBar() {
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setMaskColour(int colour) {
            return this;
        }

        public MaterialShowcaseView show() {
            boolean shownBefore = view.singleUseId != null
                    && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(view.singleUseId, false);
            if (!shownBefore && !activity.isFinishing()) {
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (view.target != null) {
                    int[] at = new int[2];
                    view.target.getLocationInWindow(at);
                    view.setPadding(at[0], at[1] + view.target.getHeight(), 0, 0);
                }
            }
            return view;
        }
    }
}
