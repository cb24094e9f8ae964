package edu.gallavan.studiokit.util.webkit;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that shows the page's loading progress in its activity.
 */
public class StudioKitWebChromeClient extends WebChromeClient {

    private final Activity mActivity;

    public StudioKitWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mActivity.setProgress(newProgress * 100);
    }
}
