// Stand-in for the sephiroth tooltip library (not served here): a text view across the window's
// width, below (or at) an anchor view in the anchor's window, gone when removed, touched (per its
// close policy) or timed out.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class Tooltip {
    private static final Map<Integer, TooltipView> SHOWN = new HashMap<>();

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static class ClosePolicy {
        boolean inside;
        boolean outside;

        /**
         * The consume flag is ignored, while the library uses it to decide whether the closing
         * touch is consumed.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        /**
         * The outside flag is never read here, so outside touches never close this tooltip, unlike
         * the library when close is true.
         */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        int maxWidth;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int width) {
            maxWidth = width;
            return this;
        }

        /**
         * This and the next three setters do nothing here, while the library draws the arrow,
         * shows the overlay, applies the style and runs the animation.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView extends TextView {
        private final Builder builder;

        TooltipView(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            setText(builder.text);
            setBackgroundColor(0xEE333333);
            setTextColor(0xFFFFFFFF);
            setPadding(16, 8, 16, 8);
            if (builder.maxWidth > 0) {
                setMaxWidth(builder.maxWidth);
            }
            setOnClickListener(v -> {
                if (builder.closePolicy.inside) {
                    hide();
                }
            });
        }

        public void show() {
            View anchor = builder.anchor;
            if (anchor == null || !(anchor.getRootView() instanceof ViewGroup)) {
                return;
            }
            int[] at = new int[2];
            anchor.getLocationInWindow(at);
            // across the window's width, so that its words are not broken into a narrow column
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = at[1] + (builder.gravity == Gravity.BOTTOM ? anchor.getHeight() : 0);
            ((ViewGroup) anchor.getRootView()).addView(this, params);
            SHOWN.put(builder.id, this);
            if (builder.showDuration > 0) {
                postDelayed(this::hide, builder.showDuration);
            }
        }

        void hide() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            SHOWN.remove(builder.id);
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context instanceof Activity ? context : builder.anchor.getContext(), builder);
    }

    public static boolean remove(Context context, int id) {
        TooltipView view = SHOWN.get(id);
        if (view == null) {
            return false;
        }
        view.hide();
        return true;
    }
}
