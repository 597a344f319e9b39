// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (target-tooltip-library), which no
// registry serves: the builder setters the app calls and a tooltip shown in a PopupWindow,
// written from its callers.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text shown above its anchor view, after the show delay, until the close policy's timeout
 * passes or a touch the policy names (inside the text, outside it) closes it.
 */
public class Tooltip {

    public enum Gravity { TOP }

    /** Whether a touch inside or outside the tooltip closes it (the first flag of each policy). */
    public static class ClosePolicy {
        private boolean inside;
        private boolean outside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    /** The floating animation's settings; the stand-in keeps them and does not animate. */
    public static class AnimationBuilder {
        private long duration;
        private int radius;

        public AnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public AnimationBuilder build() {
            return this;
        }
    }

    /** The tooltip's settings. The arrow, overlay, style, animation and activate delay are kept only. */
    public static class Builder {
        private final int id;
        private View anchor;
        private Gravity gravity;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;
        private boolean withArrow;
        private boolean withOverlay;
        private int styleId;
        private AnimationBuilder floatingAnimation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** How the tooltip closes, and after how many milliseconds it closes by itself. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            closeTimeout = timeout;
            return this;
        }

        public Builder activateDelay(long delay) {
            activateDelay = delay;
            return this;
        }

        public Builder showDelay(long delay) {
            showDelay = delay;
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

        public Builder withArrow(boolean arrow) {
            withArrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            withOverlay = overlay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            floatingAnimation = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static Tooltip make(Context context, Builder builder) {
        return new Tooltip(context, builder);
    }

    private final Context context;
    private final Builder builder;

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    /** Shows the text above the anchor once the show delay has passed. */
    public void show() {
        final View anchor = builder.anchor;
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView text = new TextView(context);
                text.setText(builder.text);
                text.setMaxWidth(builder.maxWidth);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(Color.DKGRAY);
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.measure(View.MeasureSpec.makeMeasureSpec(builder.maxWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                final PopupWindow popup = new PopupWindow(text,
                        text.getMeasuredWidth(), text.getMeasuredHeight());
                popup.setOutsideTouchable(builder.closePolicy.outside);
                if (builder.closePolicy.inside) {
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                }
                popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + text.getMeasuredHeight()));
                if (builder.closeTimeout > 0) {
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    }, builder.closeTimeout);
                }
            }
        }, builder.showDelay);
    }
}
