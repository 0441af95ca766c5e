/*
 * Animates a view's height open or closed by changing its layout height on each animation frame.
 * Both methods measure the view's natural height with no constraints, build an Animation that
 * writes an interpolated height into the layout params and requests layout, and set its duration
 * to about one millisecond per dp of travel. expand ends by restoring wrap_content, and collapse
 * ends by hiding the view with GONE.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ExpandCollapseAnimator {
    public static long animationDuration = 100;

    public static void expand(final View view, final Animation.AnimationListener listener) {
        if (view == null)
            return;

        view.setVisibility(View.VISIBLE);

        // UNSPECIFIED on both axes asks for the view's natural height. The view is made visible
        // first so it can be measured.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);

        final int start = 0;
        final int end = view.getMeasuredHeight();

        // Starting from height 0 avoids a one-frame flash of the fully expanded view before the
        // first animation frame.
        view.getLayoutParams().height = 0;

        final Animation a = new Animation() {
            private float previousTime = -1;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Skips repeated calls for the same time, avoiding a redundant requestLayout.
                if (previousTime == interpolatedTime)
                    return;

                previousTime = interpolatedTime;

                int newHeight = (int) ((end - start) * interpolatedTime + start);
                newHeight = (newHeight > end ? end : newHeight);

                // At the end, the fixed pixel height is replaced with WRAP_CONTENT so the view can
                // still resize to later content changes.
                if (interpolatedTime == 1)
                    newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(listener);

        // 1dp/ms
        final float density = view.getContext().getResources().getDisplayMetrics().density;
        a.setInterpolator(new DecelerateInterpolator());
        // Dividing pixels by density gives dp, so the animation runs about 1 ms per dp. For
        // example, 300 px at density 3.0 gives 100 ms. A view with a measured height of 0 gets a
        // duration of 0.
        a.setDuration((int) ((end - start) / density));

        view.clearAnimation();
        view.startAnimation(a);
    }

    public static void collapse(final View view, final Animation.AnimationListener listener) {
        if (view == null)
            return;

        view.setVisibility(View.VISIBLE);

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);

        final int start = view.getMeasuredHeight();
        final int end = 0;

        Animation a = new Animation() {
            private float previousTime = -1;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (previousTime == interpolatedTime)
                    return;

                previousTime = interpolatedTime;

                // Height shrinks linearly from the measured start. For example, start 300 at time
                // 0.5 gives 150, and the value is clamped so it never drops below 0.
                int newHeight = (int) (start - start * interpolatedTime);
                newHeight = (newHeight < end ? end : newHeight);

                view.getLayoutParams().height = newHeight;
                view.requestLayout();

                // The view is hidden only after the last frame. Its layout height stays at 0 until
                // something resets it.
                if (interpolatedTime == 1)
                    view.setVisibility(View.GONE);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(listener);

        // 1dp/ms
        final float density = view.getContext().getResources().getDisplayMetrics().density;
        a.setInterpolator(new DecelerateInterpolator());
        // Same 1 ms per dp rule as expand, based on the height being collapsed.
        a.setDuration((int) (start / density));

        view.clearAnimation();
        view.startAnimation(a);
    }
}
