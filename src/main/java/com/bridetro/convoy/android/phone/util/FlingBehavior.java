/*
 * An AppBarLayout behavior that changes how a nested fling is reported before the base class
 * handles it. The two-argument constructor lets a layout file attach it.
 */
package com.bridetro.convoy.android.phone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {
    public FlingBehavior() {
    }

    public FlingBehavior(final Context context,
                         final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout child,
                                 final View target,
                                 final float velocityX,
                                 final float velocityY,
                                 boolean consumed) {
        if (target instanceof ScrollingView) {
            final ScrollingView scrollingView = (ScrollingView) target;
            // The fling counts as consumed when velocityY is positive or when the content is
            // already scrolled away from its top. It stays unconsumed only when velocityY is 0 or
            // less and the offset is 0. Targets that are not a ScrollingView keep the caller's
            // flag.
            consumed = velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
