package edu.gallavan.studiokit.util.webkit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that tells its ActionListener when a page has finished loading.
 */
public class StudioKitWebViewClient extends WebViewClient {

    public interface ActionListener {
        void onPageFinished(WebView view, String url);
    }

    private ActionListener mActionListener;

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mActionListener != null) {
            mActionListener.onPageFinished(view, url);
        }
    }
}
