package com.garvivex.renie.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Shows and hides a row's details: a collapsed view ends GONE and an expanded one VISIBLE. The
 * animated methods return their duration in ms, for animations that run beside them.
 */
public class AnimationUtil {
    /**
     * This is the length of every animation in ms, and it is also what the animated methods
     * return.
     */
    private static final int DURATION = 300;

    /**
     * Resetting to WRAP_CONTENT undoes the fixed pixel heights set during an animation, so the
     * view can follow later content changes.
     */
    public static void expandInstant(View view) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setVisibility(View.VISIBLE);
    }

    public static void collapseInstant(View view) {
        view.setVisibility(View.GONE);
    }

    /** Grows the view to its full height; for the last visible row the list follows it into view. */
    public static int expand(final View view, final ViewGroup list, final boolean isLastVisible, final int position) {
        // The view is measured at the list's exact width with an unbounded height to find its full
        // height before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The view starts at height 0 but is visible, so it grows from nothing.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
            // When isLastVisible is true, the list must be a ListView, or this cast throws.
            if (isLastVisible) {
                ((ListView) list).setSelection(position);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation ends at WRAP_CONTENT rather than at the measured pixel height.
                expandInstant(view);
            }
        });
        animator.setDuration(DURATION).start();
        return DURATION;
    }

    public static int collapse(final View view) {
        // The animation starts from the current drawn height.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height is left at 0, and expandInstant() or expand() sets it again.
                collapseInstant(view);
            }
        });
        animator.setDuration(DURATION).start();
        return DURATION;
    }
}
