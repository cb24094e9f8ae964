/*
 * Treats any view as ready for pull-to-refresh once its vertical scroll offset is zero or less.
 */
package edu.gallavan.studiokit.pulltorefreshactionbar.library.viewdelegates;

import android.view.View;

import edu.gallavan.studiokit.pulltorefreshactionbar.library.PullToRefreshAttacher;

public class ScrollYDelegate extends PullToRefreshAttacher.ViewDelegate {

	@Override
    public boolean isReadyForPull(View view, float x, float y) {
        // The touch position is ignored, and a negative offset also counts as ready.
        return view.getScrollY() <= 0;
    }
}
