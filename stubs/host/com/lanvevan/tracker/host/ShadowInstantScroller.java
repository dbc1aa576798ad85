package com.lanvevan.tracker.host;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Scroll animations end at once, as on a phone with animations switched off: the pull-to-refresh frame
 * (PtrFrameLayout's ScrollChecker) re-posts itself until its Scroller's time is up, which never comes while
 * the paused main looper runs what is due.
 */
@Implements(Scroller.class)
public class ShadowInstantScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) return false;
        real.abortAnimation();
        return true;
    }
}
