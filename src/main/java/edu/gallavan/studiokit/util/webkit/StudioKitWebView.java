package edu.gallavan.studiokit.util.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView for StudioKit content: JavaScript on, pages fitted to the view's width.
 */
public class StudioKitWebView extends WebView {

    public StudioKitWebView(Context context) {
        this(context, null);
    }

    public StudioKitWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
    }
}
