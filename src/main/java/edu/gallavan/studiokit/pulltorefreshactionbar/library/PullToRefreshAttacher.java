package edu.gallavan.studiokit.pulltorefreshactionbar.library;

import android.view.View;

/**
 * Pull-to-refresh from the action bar: a delegate tells, for each kind of view, whether it can be
 * pulled.
 */
public class PullToRefreshAttacher {

    public static abstract class ViewDelegate {
        /**
         * Whether the view is at a place where a pull at x, y starts a refresh.
         */
        public abstract boolean isReadyForPull(View view, float x, float y);
    }
}
