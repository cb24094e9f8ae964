/*
 * Pull-to-refresh readiness check tied to WebView: the view is ready when its vertical scroll
 * offset is zero or less, wherever the touch lands.
 */
package edu.gallavan.studiokit.pulltorefreshactionbar.library.viewdelegates;

import android.view.View;
import android.webkit.WebView;

import edu.gallavan.studiokit.pulltorefreshactionbar.library.PullToRefreshAttacher;

public class WebViewDelegate extends PullToRefreshAttacher.ViewDelegate {

    /**
     * Names the view class this check is meant for; it is a raw Class, which is why the warning is
     * suppressed.
     */
    @SuppressWarnings("rawtypes")
    public static final Class SUPPORTED_VIEW_CLASS = WebView.class;

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        return view.getScrollY() <= 0;
    }
}
