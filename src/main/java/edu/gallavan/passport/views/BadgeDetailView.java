/*
 * Displays one badge from the shared BadgeModel: its name in a TextView and its detail HTML in a
 * WebView inside a pull-to-refresh scroll view. Each "badgeSet" event from the model reloads both,
 * and taps on links in the HTML are routed to ViewListener according to their URL. Pull-to-refresh
 * is forwarded to the listener as well. onDestroy undoes the subscription and removes the WebView.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.BadgePrerequisite;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshScrollView;
import edu.gallavan.studiokit.util.webkit.StudioKitWebView;
import edu.gallavan.studiokit.util.webkit.StudioKitWebViewClient;

/**
 * View responsible for displaying information about a {@code Badge}.
 */
public class BadgeDetailView extends LinearLayout {
    // ViewModel
    private BadgeModel mModel;
    
    // Properties
    private TextView mBadgeName;
    private StudioKitWebView mBadgeDescription;
    private LinearLayout mWebViewHolder;
    private ViewListener mViewListener;
    private PullToRefreshScrollView mPtrScrollView;
    
    // Listeners
    private final EventListener badgeSetListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Expects the model's badge to be non-null whenever badgeSet fires.
            mBadgeName.setText(mModel.getBadge().getName());
            String content = mModel.getBadge().getBadgeDetailHtmlString();
            // The link lookups below call mModel.getBadge() at tap time, so they search whichever
            // badge the model holds at that moment.
            mBadgeDescription.setWebViewClient(new StudioKitWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("passport://resource/")) {
                        Uri uri = Uri.parse(url);
                        String id = uri.getLastPathSegment();
                        for (Resource resource : mModel.getBadge().getResources().getValues()) {
                            if (resource.getIdInteger().equals(Integer.valueOf(id))) {
                                mViewListener.onAttachedResourcePress(resource);
                                break;
                            }
                        }
                        return true;
                    }
                    else if (url.startsWith("passport://badge/")) {
                        Uri uri = Uri.parse(url);
                        String id = uri.getLastPathSegment();
                        for (BadgePrerequisite badgePrerequisite : mModel.getBadge()
                                .getBadgePrerequisites().getValues()) {
                            // Prerequisite links work the same way, but they match the required
                            // badge id and pass that required Badge to the listener.
                            if (badgePrerequisite.getRequiredBadgeId().equals(Integer.valueOf(id))) {
                                mViewListener
                                        .onBadgePrerequisitePress(
                                                badgePrerequisite.getRequiredBadge()
                                        );
                                break;
                            }
                        }
                        return true;
                    }
                    else if (!url.contains("youtube.com/embed/")) {
                        mViewListener.onLinkInTextPress(url);
                        return true;
                    }
    
                    return false;
                }
            });
            
            // The asset base URL lets relative references in the HTML resolve to files bundled in
            // the app's assets folder.
            mBadgeDescription
                    .loadDataWithBaseURL("file:///android_asset/",
                            content, "text/html", "UTF-8", null);
            
        }
    };
    
    // region Listener Interface
    
    public interface ViewListener {
        void onLinkInTextPress(String url);
        void onAttachedResourcePress(Resource r);
        void onBadgePrerequisitePress(Badge b);
        void onListViewRefresh();
    }
    
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }
    
    // endregion Listener interface
    
    // region Constructor & Lifecycle Methods
    
    /* Constructor for the badge detail view */
    public BadgeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mModel = BadgeModel.getInstance();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Badge Name
        mBadgeName = (TextView) findViewById(R.id.badgeName);
        mBadgeName.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        // Registered without a hasListeners check and removed individually in onDestroy, so
        // several detail views can listen at the same time.
        mModel.addListener("badgeSet", badgeSetListener);
    
        // Holder of the description WebView and the scroll view around it
        mWebViewHolder = (LinearLayout) findViewById(R.id.badgeDescriptionHolder);
        mPtrScrollView = (PullToRefreshScrollView) findViewById(R.id.ptrScrollView);
        ScrollView scrollView = mPtrScrollView.getRefreshableView();
        // Fill-viewport stretches the scroll content to at least the visible height, so a short
        // description still fills the area.
        scrollView.setFillViewport(true);
        
        // Create the badge description web view
        mBadgeDescription = new StudioKitWebView(this.getContext());
        mPtrScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mViewListener.onListViewRefresh();
            }
        });
        
        
        // Wrap-content height lets the WebView grow to the full height of its HTML, so the outer
        // scroll view does the scrolling.
        LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mWebViewHolder.addView(mBadgeDescription, webLayoutParams);
    }
    
    public void onDestroy() {
        mModel.removeListener("badgeSet", badgeSetListener);
        // The listener is removed before the WebView is detached, so later badgeSet events no
        // longer reach this view.
        mWebViewHolder.removeAllViews();
    }
    
    // endregion Constructor & Lifecycle Methods

    public PullToRefreshScrollView getPtrScrollView() {
        return mPtrScrollView;
    }
}
