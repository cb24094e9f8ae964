/*
 * Shows a list of notifications fetched from the API through the secure Volley queue and sorted
 * before display. onResume fetches only while no list has been loaded; pull-to-refresh from the
 * view always sends a new request. A successful response replaces mList, refills the adapter
 * created in onActivityCreated, and ends the model's refresh state. The notification count and
 * clicked items are passed to an optional NotificationsListener set by the host.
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
import edu.gallavan.passport.models.bll.Notification;
import edu.gallavan.passport.models.bll.Notifications;
import edu.gallavan.passport.viewmodels.NotificationsModel;
import edu.gallavan.passport.views.NotificationsView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsFragment extends StudioKitListFragment {

	public static final String TAG = NotificationsFragment.class.getSimpleName();

	private NotificationsModel mModel;
	
	private NotificationsView.NotificationsAdapter mAdapter;
	private NotificationsView mView;
	/**
	 * Null until the first successful response. onResume and doGetNotifications treat a non-null
	 * value as already loaded.
	 */
	private List<Notification> mList;
    private NotificationsListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Load the view and it's listener.
		mView = (NotificationsView) View.inflate(getActivity(), R.layout.notifications_fragment, null);
		mView.setViewListener(mViewListener);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mModel = NotificationsModel.getInstance();
		setAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		PassportApplication.setSupportActionBarTitle(getActivity(), "Notifications");
		// Only load once, as API requests are time consuming.
		if(mList == null) {
			doGetNotifications(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mView != null) {
			mView.destroy();
		}
		// With the adapter cleared, a response that arrives after destruction skips refilling the
		// adapter.
		mList = null;
		mAdapter = null;
	}
	
	/**
	 * Sorts mList in place by Notification's natural ordering, then replaces the adapter contents.
	 * Both mAdapter and mList must be non-null.
	 */
	private void setDefaults() {
        mAdapter.clear();
        Collections.sort(mList);
		// Adds the items in one addAll call only when StudioKit.IS_HONEYCOMB is set, and one at a
		// time otherwise. Either way the sorted order is kept.
		if (StudioKit.IS_HONEYCOMB) {
			mAdapter.addAll(mList);
		} else {
            for(Notification group : mList) {
                mAdapter.add(group);
            }
		}
	}
	
	private void doGetNotifications(Boolean forceCheck) {
		mModel.setRefreshStarted();

		// Only update the mList when something additional should be done.
		if(!forceCheck && mList != null) {
			// Neither caller ever reaches this: onResume calls only while mList is null, and
			// refresh passes true.
			return;
		}

		GsonRequest<Notifications> labsRequest = new GsonRequest<>(Request.Method.GET,
				PassportApplication.API_ROOT + "/notifications", Notifications.class,
				getGroupsRequestSuccessListener(), getGroupsRequestErrorListener());

		// The loader is shown only if the request was queued. Otherwise the model's refresh state
		// is ended here rather than in a listener.
		final Boolean success = PassportVolley.addToSecureQueue(labsRequest);
		if(success) {
			mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
		} else {
			mModel.setRefreshComplete();
		}
	}


	/**
	 * Listener for a successful Notifications request.
	 * @return The Listener.
	 */
	private Response.Listener<Notifications> getGroupsRequestSuccessListener() {

		return new Response.Listener<Notifications>() {

			@Override
			public void onResponse(Notifications response) {
				// Parse the items.
				mList = new ArrayList<>(response.getValues());

                // The count is the size of the whole response. The listener is optional and may be
                // null.
                if(mListener != null) {
                    mListener.onNotificationCountReceived(mList.size());
                }

				// Fill the adapter with the sorted items, unless the screen has gone meanwhile.
				if (mAdapter != null) {
					setDefaults();
				}
				mModel.setRefreshComplete();
				mApplication.dismissProgressLoader();
			}
		};
	}

	/**
	 * Listener for an errant Notifications request.
	 * @return The ErrorListener.
	 */
	private Response.ErrorListener getGroupsRequestErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure leaves mList unchanged. If the first load fails, the list stays null
				// and the next onResume tries again.
				StudioKit.errorLog(TAG, error.getMessage());
				StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry), PassportApplication.STYLE_ALERT, getActivity());
				mModel.setRefreshComplete();
				mApplication.dismissProgressLoader();
			}
		};
	}

	/**
	 * Listener for events from the view.
	 */
	private final NotificationsView.ViewListener mViewListener = new NotificationsView.ViewListener() {

		@Override
		public void onListViewRefresh() {

			// Forces a new request even when a list is already loaded.
			doGetNotifications(true);
		}

		@Override
		public void onNotificationsItemClick(Notification item) {
            if(mListener != null) {
			    mListener.onNotificationsItemClick(item);
            }
		}
	};

	public void setListener(NotificationsListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Creates the adapter only once per fragment instance. It needs mView, so it must run after
	 * onCreateView, which onActivityCreated does.
	 */
	public void setAdapter(){
		if(mAdapter == null){
			// NotificationsAdapter is an inner class of NotificationsView, so it is created
			// through the view instance.
			mAdapter = mView.new NotificationsAdapter(getActivity());
			this.setListAdapter(mAdapter);
		}		
	}

    // Interface required to handle when notifications are received.
    public interface NotificationsListener {
        void onNotificationCountReceived(Integer count);
        void onNotificationsItemClick(Notification item);
    }
}
