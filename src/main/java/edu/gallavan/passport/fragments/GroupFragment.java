/*
 * Shows one group's badges in a pull-to-refresh list, with the group's HTML description in a
 * WebView added as the list header. setGroup must be called before onResume, which reads the
 * badges already held by the group, or requests them from the server when there are none.
 * setDefaults rebuilds the adapter from mList, both on resume and when a request succeeds. A
 * pull-to-refresh from GroupView forces a new request, and a badge tap is passed on to the
 * GroupFragmentListener. Refresh start and end are reported to the shared GroupModel singleton,
 * and the application's progress loader stays up while a request is queued.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Badges;
import edu.gallavan.passport.models.bll.Group;
import edu.gallavan.passport.viewmodels.GroupModel;
import edu.gallavan.passport.views.GroupView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;
import edu.gallavan.studiokit.util.webkit.StudioKitWebView;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends StudioKitListFragment {
	
	public static final String TAG = GroupFragment.class.getSimpleName();
	
	// Variables
	private HomeController mActivity;
	private PullToRefreshListView mPullToRefreshListView;
	private StudioKitWebView mSkWebview;
	private GroupFragmentListener mGroupFragmentListener;
	protected PassportApplication mApplication;
	private GroupView.GroupAdapter mAdapter;
	/**
	 * Badges currently shown; null means none have been loaded, which makes onResume request them.
	 */
	private List<Badge> mList;
	private Group mGroup;
	private GroupView mView;
	private GroupModel mModel;
	
	/**
	 * Listen to GroupView actions
	 */
	private final GroupView.ViewListener mViewListener = new GroupView.ViewListener() {
		
		@Override
		public void onListViewRefresh() {
			doGroupRefresh(true);
		}
		
		@Override
		public void onBadgeItemClick(Badge badge) {
			// No null check here, so setGroupFragmentListener must have been called before any
			// badge can be tapped.
			mGroupFragmentListener.onBadgePress(badge);
		}
		
	};
	
	/**
	 * Listener notified when a badge of the group is pressed
	 */
	public interface GroupFragmentListener {
		public void onBadgePress(Badge badge);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The layout's root must be a GroupView, or this cast fails.
		mView = (GroupView) View.inflate(getActivity(), R.layout.group_fragment, null);
		mView.setViewListener(mViewListener);
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_to_refresh_listview);
		return mView;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (HomeController) getActivity();
		mApplication = (PassportApplication) mActivity.getApplication();
		mModel = GroupModel.getInstance();
		mSkWebview = new StudioKitWebView(mActivity);
		// Relies on mView from onCreateView, which runs before onActivityCreated.
		setAdapter();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // When the group holds no badges, mList keeps its previous value, and on a first resume
        // that null leads to a server request below.
        if(mGroup.getBadges() != null) {
        	mList = new ArrayList<Badge>(mGroup.getBadges().getValues());
        }
		PassportApplication.setSupportActionBarTitle(getActivity(), mGroup.getName());

		String styledGroupDescription = mGroup.getDescription();
		// The description sits between the styling prefix and the sAppendWebView suffix, and the
		// asset base URL lets relative references in that HTML load from the app's assets.
		mSkWebview.loadDataWithBaseURL("file:///android_asset/", 
				PassportApplication.getGroupWebViewStyling(getResources().getDimensionPixelSize(R.dimen.groupWebViewFontSize)) + 
				styledGroupDescription + PassportApplication.sAppendWebView, "text/html", "UTF-8", null);
        
        if (mList == null) {
        	doGroupRefresh(false);
        } else {
        	setDefaults();
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mView != null) {
			mView.destroy();
		}
        // With mList cleared, a later resume requests badges again unless the group supplies them,
        // and with mAdapter cleared, setAdapter builds a new adapter.
        mList = null;
        mAdapter = null;
	}
	
	/**
	 * Applies settings to the ListView that will show the group's badges, and adds data to the ListView
	 */
	private void setDefaults(){
		
		// Clear old data
		mAdapter.clear();
		
		// add the group description WebView to the ListView, 
		// unless it is there already, as on a refresh or when the screen resumes
		if (mPullToRefreshListView.getRefreshableView().getHeaderViewsCount() == 0) 
			mPullToRefreshListView.getRefreshableView().addHeaderView(mSkWebview);
		
		// Add Data
		if (StudioKit.IS_HONEYCOMB) {
			// With StudioKit.IS_HONEYCOMB set, the whole list goes in one call, and otherwise each
			// badge is added in turn.
			mAdapter.addAll(mList);
		} else {
			for (Badge badge : mList) {
				mAdapter.add(badge);
			}
		}
	}
	
	/**
	 * Performs request to server
	 * Only refreshes if requested by force, or if badges list is null
	 * @param force
	 */
	private void doGroupRefresh(Boolean force) {
		mModel.setRefreshStarted();
        // A non-forced call with badges already loaded sends no request, but setRefreshStarted has
        // already run above.
        if (!force) if (mList != null) return;
        String tempUrl = PassportApplication.API_ROOT + "/groups/" + mGroup.getId() + "/badges/";
        Boolean requestAdded = PassportVolley.addToSecureQueue(
        		new GsonRequest<Badges>(Request.Method.GET, tempUrl, Badges.class, 
        			getBadgesRequestSuccessListener(), getBadgesRequestErrorListener()));
        // When queueing fails, no loader is shown and the refresh is marked complete right away,
        // so the model is not left in a refreshing state.
        if(requestAdded) { 
        	mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo); 
        } else {
        	mModel.setRefreshComplete();
        }
    }
	
	private Response.Listener<Badges> getBadgesRequestSuccessListener() {
        return new Response.Listener<Badges>() {
            @Override
            public void onResponse(Badges badges) {
        		// The badges are copied into a new list, and then setDefaults replaces the
        		// adapter's contents with it.
        		mList = new ArrayList<Badge>(badges.getValues());
            	setDefaults();
        		mModel.setRefreshComplete();
        		mApplication.dismissProgressLoader();
            }
        };
    }
    
    private Response.ErrorListener getBadgesRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StudioKit.errorLog(TAG, error.getMessage());
                StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry), 
					PassportApplication.STYLE_ALERT, getActivity());
        		mModel.setRefreshComplete();
        		mApplication.dismissProgressLoader();
            }
        };
    }
		
	/**
	 * Sets the adapter to the {@code ListView}.
	 * If the adapter is <code>null</code>, create it one time.
	 */
	public void setAdapter() {
	        if(mAdapter == null) { 
	        	// GroupAdapter is an inner class of GroupView, so it is built on the mView
	        	// instance.
	        	mAdapter = mView.new GroupAdapter(mActivity);
	        	setListAdapter(mAdapter); 
	        }
	}
	
	/**
	 * Must be called before onResume, which reads this group's badges, name and description
	 * without a null check.
	 */
	public void setGroup(Group group) {
		mGroup = group;
	}
	
	public void setGroupFragmentListener(GroupFragmentListener groupFragmentListener) {
		mGroupFragmentListener = groupFragmentListener;
	}
	
}
