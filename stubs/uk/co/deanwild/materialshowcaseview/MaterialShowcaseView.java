// Stand-in for MaterialShowcaseView (not served here): a dimmed overlay over the activity with the
// content text and a dismiss button across the screen's width, below the target view (above it when
// the target is in the lower half), shown once per single-use id. It is drawn only while its target
// is shown and no overlay added before it is drawn.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Draws a translucent black overlay over the activity's decor view, with the content text and the
 * dismiss button padded to sit below the target, or above it when the target's centre is in the
 * lower half. It draws and takes touches only while its target is visible and no earlier overlay
 * sibling is drawn. hide() removes it and records the single-use id, which show() checks before
 * adding it again.
 */
public class MaterialShowcaseView extends LinearLayout {
    private static final String PREFS = "material_showcaseview_prefs";

    private View target;
    private String singleUseId;
    private boolean dismissOnTouch;
    private final TextView content;
    private final Button dismiss;
    private boolean wasDrawn;
    private int[] targetAt = new int[2];
    // follows the target: lays the overlay out again when the target moves, is hidden or shows
    private final ViewTreeObserver.OnPreDrawListener follow = () -> {
        boolean now = drawn();
        int[] at = targetAt();
        if (now != wasDrawn || !Arrays.equals(at, targetAt)) {
            wasDrawn = now;
            targetAt = at;
            requestLayout();
            invalidate();
        }
        return true;
    };

    MaterialShowcaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        content = new TextView(context);
        content.setTextColor(0xFFFFFFFF);
        dismiss = new Button(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(dismiss, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dismiss.setOnClickListener(v -> hide());
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                hide();
            }
        });
    }

    private int[] targetAt() {
        int[] at = new int[2];
        if (target != null) {
            target.getLocationInWindow(at);
        }
        return at;
    }

    /** Drawn while its target is shown on the screen and no overlay added before it is drawn. */
    private boolean drawn() {
        if (target != null && !(target.isShown() && target.getGlobalVisibleRect(new Rect()))) {
            return false;
        }
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.indexOfChild(this); i++) {
                if (parent.getChildAt(i) instanceof MaterialShowcaseView && ((MaterialShowcaseView) parent.getChildAt(i)).drawn()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int side = (int) (16 * getResources().getDisplayMetrics().density);
        int height = MeasureSpec.getSize(heightSpec);
        targetAt = targetAt();
        int targetHeight = target != null ? target.getHeight() : 0;
        boolean below = targetAt[1] + targetHeight / 2 < height / 2;
        setGravity(below ? Gravity.TOP : Gravity.BOTTOM);
        setPadding(side, below ? targetAt[1] + targetHeight + side : side, side, below ? side : height - targetAt[1] + side);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        wasDrawn = drawn();
        getViewTreeObserver().addOnPreDrawListener(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(follow);
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawn()) {
            super.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return drawn() && super.dispatchTouchEvent(event);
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

        /**
         * The flag is ignored here, so touching the target does not dismiss the overlay, unlike
         * the library, where true makes a touch on the target dismiss it.
         */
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

        /**
         * The colour is ignored and the overlay keeps the fixed 0xCC000000 set in the constructor,
         * whereas the library's setMaskColour changes the mask colour.
         */
        public Builder setMaskColour(int colour) {
            return this;
        }

        public MaterialShowcaseView show() {
            boolean shownBefore = view.singleUseId != null
                    && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(view.singleUseId, false);
            if (!shownBefore && !activity.isFinishing()) {
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return view;
        }
    }
}
