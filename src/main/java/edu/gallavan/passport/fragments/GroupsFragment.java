package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.Group;
import edu.gallavan.passport.models.bll.GroupInvite;
import edu.gallavan.passport.models.bll.Groups;
import edu.gallavan.passport.viewmodels.GroupsModel;
import edu.gallavan.passport.views.GroupsView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the user's groups and handles invite answers. The groups list is cached in the shared
 * GroupsModel, so returning to this screen reuses it instead of refetching.
 */
public class GroupsFragment extends StudioKitListFragment {
	
	public static final String TAG = GroupsFragment.class.getSimpleName();
	
	// Variables
	private FragmentManager mSupportFragmentManager;
	private GroupsFragmentListener mGroupsFragmentListener;
	private HomeController mActivity;
	private GroupsView.GroupsAdapter mAdapter;
	private List<Group> mList;
	private GroupsView mView;
	private GroupsModel mModel;
	
	/**
	 * Listen to GroupsView actions
	 */
	private final GroupsView.ViewListener mViewListener = new GroupsView.ViewListener() {
		
		@Override
		public void onListViewRefresh() {
			doGetGroups(true);
		}
		
		@Override
		public void onGroupsItemClick(Group group, Boolean requiresAcceptance) {
			// Clicks do nothing until a listener is set, and that includes invites needing
			// acceptance.
			if (mGroupsFragmentListener != null) {
				if (requiresAcceptance) {
					doAlertForAcceptance(group);
				} else {
					mGroupsFragmentListener.onGroupClick(group);
				}
			}
		}
		
	};
	
	/**
	 * Alerts the user asking whether they want to join {@code group} or not
	 * @param group
	 */
	private void doAlertForAcceptance(final Group group) {
		// The dialog tag reuses the join label. Accept and deny both send the same invite object,
		// which only differs in status.
		final OfferAcceptanceFragment oaFrag = OfferAcceptanceFragment.newInstance(getString(R.string.joinGroupLabel), true);
		final GroupInvite groupInvite = group.getInviteForCurrentUser();
		oaFrag.setConfirmListener(new OfferAcceptanceFragment.ConfirmListener() {
			@Override
			public void doAcceptClick() {	
				// Status 1 marks acceptance and 2 marks decline. The success listener below
				// branches on these same values, so both places must change together.
				groupInvite.setStatus(1);
				notifyServerOfResponse(groupInvite, group);
			}
			@Override
			public void doDenyClick() {	
				groupInvite.setStatus(2);
				notifyServerOfResponse(groupInvite, group);
			}
		});
		oaFrag.show(mSupportFragmentManager, getString(R.string.joinGroupLabel));
	}
	
	/**
	 * Perform the push volley request (PUT request) 
	 * Inform the server of the response to the group invite
	 * @param groupInvite
	 * @param group
	 */
	private void notifyServerOfResponse(GroupInvite groupInvite, Group group) {
		
		// The row position is captured now, when the request is sent. The success listener looks
		// the group up by this index, so the list must not be reordered or shrunk while the
		// request is pending.
		int position = mAdapter.getPosition(group);
		
        final Boolean requestAdded = PassportVolley.addToSecureQueue(
        		new GsonRequest<GroupInvite>(Request.Method.PUT,
                		PassportApplication.API_ROOT + "/groupinvites", 
                		GroupInvite.class, putRequestSuccessListener(position), getRequestErrorListener(), groupInvite));
        
        if(requestAdded) { 
        	mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo); 
        } else {
        	mModel.setRefreshComplete();
        }
		
	}
	
	/**
	 * Successful server push notify
	 * if accepted, clears the invite of the group; if declined, removes the group from the list
	 * @param position
	 * @return
	 */
	private Response.Listener<GroupInvite> putRequestSuccessListener(final int position) {
        return new Response.Listener<GroupInvite>() {
            @Override
            public void onResponse(GroupInvite response) {
            	
        		// Update the particular Group Row in list
        		Group group = mAdapter.getItem(position);
        		// The status is read from the server response rather than from the value sent, so
        		// the row reflects what the server stored.
        		if(response.getStatus().intValue() == 1) {	// accepted
        			// Clearing the invite makes later clicks on this row open the group instead of
        			// the dialog again. The data change has to be announced manually because only
        			// a field changed.
        			group.setInviteForCurrentUser(null);
        			mAdapter.notifyDataSetChanged();
        		} else if(response.getStatus().intValue() == 2) { // declined
        			// Removing the group from the adapter also triggers a redraw, so no separate
        			// notify is needed. The cached list loses it too, so a resume does not bring it back.
        			mList.remove(group);
        			mAdapter.remove(group);
        		}
        		
        		mApplication.dismissProgressLoader();
            }
        };
    }
	
	/**
	 * @return VolleyError listener for the group invite request
	 */
	private Response.ErrorListener getRequestErrorListener() {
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
	 * Listener notified when a group is clicked
	 */
	public interface GroupsFragmentListener {
		public void onGroupClick(Group group);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (GroupsView) View.inflate(getActivity(), R.layout.groups_fragment, null);
		mView.setViewListener(mViewListener);
		return mView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (HomeController) getActivity();
		setAdapter();
		// Kept for showing the acceptance dialog. It comes from the hosting activity, so the
		// activity must be a support FragmentActivity.
		mSupportFragmentManager = getActivity().getSupportFragmentManager();
	}
	
	@Override
	public void onResume() {
        super.onResume();
		// The model is fetched here rather than at creation, so doGetGroups and the listeners
		// depend on onResume having run first.
		mModel = GroupsModel.getInstance();
        PassportApplication.setSupportActionBarTitle(getActivity(), "Groups");
        
        // A null result from the shared model means no group list has been loaded yet in this app
        // session.
        mList = mModel.getGroups();
        if (mList == null){
        	doGetGroups(false);
        }else{
        	setDefaults();
        }
        
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mView != null) {
			mView.destroy();
		}
        mList = null;
        mAdapter = null;
	}
    
    /**
	 * Applies settings to the ListView that will show the groups, and adds data to the ListView
	 */
	private void setDefaults(){
		// Clear old data
		mAdapter.clear();
		// Sorts mList in place using Group's natural ordering before it is shown. Group therefore
		// must implement Comparable.
		Collections.sort(mList);
		if (StudioKit.IS_HONEYCOMB) {
			mAdapter.addAll(mList);
		} else {
			for (Group group : mList) {
				mAdapter.add(group);
			}
		}
		
	}
	
	/**
	 * Performs request to server
	 * Only refreshes if requested by force, or if groups list is null
	 * @param force
	 */
	private void doGetGroups(Boolean force) {
		mModel.setRefreshStarted();
        if (!force) if (mList != null) return;
        // The slim flag asks the server for a reduced group payload. Badge details are fetched per
        // group on the group screen.
        String tempUrl = PassportApplication.API_ROOT + "/groups/?slim=true";
        Boolean requestAdded = PassportVolley.addToSecureQueue(
        		new GsonRequest<Groups>(Request.Method.GET, tempUrl, Groups.class, 
        			getGroupsRequestSuccessListener(), getGroupsRequestErrorListener()));
        if(requestAdded) { 
        	mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo); 
        } else {
        	mModel.setRefreshComplete();
        }
    }
	
	private Response.Listener<Groups> getGroupsRequestSuccessListener() {
        return new Response.Listener<Groups>() {
            @Override
            public void onResponse(Groups groups) {
        		// Copying lets the model and adapter hold a list independent of the parsed
        		// response. The model is updated before display so a later resume finds the cached
        		// groups.
        		mList = new ArrayList<Group>(groups.getValues());
        		mModel.setGroups(mList);
            	setDefaults();
            	mModel.setRefreshComplete();
                mApplication.dismissProgressLoader();
            }
        };
    }
    
    private Response.ErrorListener getGroupsRequestErrorListener() {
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
	        	// GroupsAdapter is an inner class of GroupsView, so mView from onCreateView must
	        	// already exist.
	        	mAdapter = mView.new GroupsAdapter(mActivity);
	        	setListAdapter(mAdapter); 
	        }
	}

	public void setGroupsFragmentListener(GroupsFragmentListener groupsFragmentListener) {
		mGroupsFragmentListener = groupsFragmentListener;
	}
	
}
