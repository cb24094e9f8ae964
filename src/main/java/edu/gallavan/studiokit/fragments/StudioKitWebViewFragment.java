/*
 * Shows a web page in a WebView, with back and forward action bar items that follow its history.
 * Callers set the URL, activity and listener before the view is built, because onCreateView loads
 * mUrl, builds the progress dialog on mActivity and wires clients that call the listener. A
 * progress dialog covers each page load. When a page finishes and the listener asks for it, the
 * page's HTML is written to the JavaScript console, and the chrome client hands every console
 * message to the listener's onResponse. Pause and resume are passed on to the listener.
 */
package edu.gallavan.studiokit.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.util.webkit.StudioKitWebChromeClient;
import edu.gallavan.studiokit.util.webkit.StudioKitWebViewClient;

public class StudioKitWebViewFragment extends StudioKitFragment {

    public static String TAG = StudioKitWebViewFragment.class.getSimpleName();

    protected WebView mWebView;

    /**
     * Set through setActivity rather than taken from the lifecycle; it owns the progress dialog
     * and is asked to redraw the menu.
     */
    private AppCompatActivity           mActivity;
    private String                      mUrl;
    private WebViewListener             mWebViewListener;
    private StudioKitWebViewClient      mStudioKitWebViewClient;
    private MenuItem                    mBackControl, mForwardControl;
    private ProgressDialog              mProgressDialog;

    /**
     * Read only in onCreateView, so setting it afterwards does not reload the current view.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void setActivity(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back and forward items go in the action bar.
        setHasOptionsMenu(true);
        View rootView = View.inflate(getActivity(), R.layout.web_view, null);

        // Set up the web content
        mWebView = rootView.findViewById(R.id.webViewContent);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (StudioKit.IS_FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        if (StudioKit.IS_JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mWebView.loadUrl(mUrl);
        // The double braces make an anonymous subclass whose initializer sets the message once.
        mProgressDialog = new ProgressDialog(mActivity) {{
            setMessage("Loading...");
        }};
        // Every page start, including one from back or forward, shows the dialog again, and every
        // finish hides it.
        mStudioKitWebViewClient = new StudioKitWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        };

        // On a finished page the menu items take the web view's current history state.
        mStudioKitWebViewClient.setActionListener(new StudioKitWebViewClient.ActionListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //Sync the back and forward menu items with the state of the web view
                if (mBackControl != null) {
                    mBackControl.setEnabled(mWebView.canGoBack());
                }
                if (mForwardControl != null) {
                    mForwardControl.setEnabled(mWebView.canGoForward());
                }
                // Invalidating makes onPrepareOptionsMenu run again, which reapplies the enabled
                // state and the grey icons.
                mActivity.supportInvalidateOptionsMenu();

                //Dump the page's HTML to the console so the listener receives it in onResponse
                if (mWebViewListener.shouldShowResponse(url)) {
                    // The script wraps the html element's inner HTML in html tags and logs it, so
                    // the text reaches onConsoleMessage below.
                    mWebView.loadUrl("javascript:console.log('<html>'+document.getElementsByTagName('html')[0].innerHTML" +
                            "+'</html>');");
                }
            }
        });

        mWebView.setWebViewClient(mStudioKitWebViewClient);
        mWebView.setWebChromeClient(new StudioKitWebChromeClient(getActivity()) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is passed on, including the page's own logging, not only
                // the dumped HTML.
                mWebViewListener.onResponse(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A page still loading leaves the dialog showing; it goes with the view.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Callback
        mWebViewListener.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Callback
        mWebViewListener.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu
        inflater.inflate(R.menu.web_view_menu, menu);
        // Depends on the order in web_view_menu: back is item 0 and forward is item 1.
        mBackControl = menu.getItem(0);
        mForwardControl = menu.getItem(1);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // New drawables are loaded on each call, and mutate keeps the grey filter off other users
        // of the same resource.
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_menu_previous);
        Drawable forwardIcon = getResources().getDrawable(R.drawable.ic_menu_next);
        // Invalidating the menu builds new items, so they take the web view's state here.
        mBackControl.setEnabled(mWebView.canGoBack());
        mForwardControl.setEnabled(mWebView.canGoForward());

        //Darken the colors of the drawables if disabled
        if (!mBackControl.isEnabled()) {
            backIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        mBackControl.setIcon(backIcon);

        if (!mForwardControl.isEnabled()) {
            forwardIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        mForwardControl.setIcon(forwardIcon);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle button clicks
        int itemId = item.getItemId();
        // The click is consumed even when there is no history to move through.
        if (itemId == R.id.menu_previous) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            return true;
        }
        if (itemId == R.id.menu_next) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.mWebViewListener = webViewListener;
    }

    /**
     * shouldShowResponse decides per finished URL whether its HTML is dumped, onResponse receives
     * each console message, and onPause and onResume mirror the fragment's own calls.
     */
    public interface WebViewListener {
        Boolean shouldShowResponse(String url);
        void onResponse(String message);
        void onPause();
        void onResume();
    }
}
