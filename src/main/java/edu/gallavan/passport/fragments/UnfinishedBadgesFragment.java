/*
 * Shows the user's unfinished badges in a sorted list. Each resume makes the adapter if needed and
 * takes the shared UnfinishedBadgesModel. If the model already holds badges they are shown
 * directly; otherwise a GET for unfinished badges is queued. A successful answer is stored in the
 * model and sorted into the adapter, and pull-to-refresh forces a new request. The model's refresh
 * flags are started before a request and completed on success, on error, or when the request can't
 * be queued. The host activity must be a HomeController.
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
import edu.gallavan.passport.viewmodels.UnfinishedBadgesModel;
import edu.gallavan.passport.views.UnfinishedBadgesView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unfinished Badges Fragment - allow the user to see a list of the badges they have not yet
 * finished.
 */
public class UnfinishedBadgesFragment extends StudioKitListFragment {
	public static final String TAG = UnfinishedBadgesFragment.class.getSimpleName();

	private HomeController mActivity;
	protected PassportApplication mApplication;

	private UnfinishedBadgesModel mModel;
	private UnfinishedBadgesView mView;

	private UnfinishedBadgesFragmentListener mListener;

	public interface UnfinishedBadgesFragmentListener {
		void onBadgeItemClick(Badge badge);
	}

	public void setListener(UnfinishedBadgesFragmentListener listener) {
		this.mListener = listener;
	}

	private final UnfinishedBadgesView.ViewListener mViewListener = new UnfinishedBadgesView.ViewListener() {

		@Override
		public void onListViewRefresh() {
			// Passes true so a refresh asks the server even when a list is already loaded.
			doGetAvailableBadges(true);
		}

		@Override
		public void onBadgeItemClick(Badge badge) {
			mListener.onBadgeItemClick(badge);

		}
	};
	private List<Badge> mList;

	private UnfinishedBadgesView.UnfinishedBadgesAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = (UnfinishedBadgesView) View.inflate(getActivity(), R.layout.unfinishedbadges_fragment, null);
		mView.setViewListener(mViewListener);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (HomeController) getActivity();
		mApplication = (PassportApplication) mActivity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();

		setAdapter();

		// Grab a reference to the model
		mModel = UnfinishedBadgesModel.getInstance();

		PassportApplication.setSupportActionBarTitle(getActivity(), "Badges In Progress");
		// Get the list of all badges only if list has not been retrieved
		mList = mModel.getBadges();
		if (mList == null) {
			doGetAvailableBadges(false);
		} else {
			setDefaults();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			mView.destroy();
		}
		// Dropping the adapter means the next onResume builds a new one against the current view,
		// since setAdapter only creates one when none exists.
		mList = null;
		mAdapter = null;
	}

	/**
	 * Rebuilds the adapter contents from mList, sorted by the Badge natural ordering.
	 */
	private void setDefaults() {

		mAdapter.clear();

		Collections.sort(mList);

		// addAll is used only when that flag is set; otherwise badges are added one at a time.
		if (StudioKit.IS_HONEYCOMB) {
			mAdapter.addAll(mList);
		} else {
			for (Badge badge : mList) {
				mAdapter.add(badge);
			}
		}
	}

	private void doGetAvailableBadges(Boolean doRefresh) {
		mModel.setRefreshStarted();
		// Without a forced refresh, an already loaded list means no request is sent.
		if (!doRefresh && mList != null) {
			return;
		}
		// If the request can't be queued, no loader is shown and the refresh is marked complete at
		// once.
		if (PassportVolley.addToSecureQueue(new GsonRequest<Badges>(Request.Method.GET,
				PassportApplication.API_ROOT + "/badges/?unfinished=true", Badges.class, getRequestSuccessListener(),
				getRequestErrorListener())))
			mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo);
		else
			mModel.setRefreshComplete();
	}

	private Response.Listener<Badges> getRequestSuccessListener() {
		return new Response.Listener<Badges>() {
			@Override
			public void onResponse(Badges badges) {
				// Copies the response values into a new list, which becomes both the shown list
				// and the model's list.
				mList = new ArrayList<Badge>(badges.getValues());
				mModel.setBadges(mList);
				// The screen may have gone before the answer came; the model still takes it.
				if (mAdapter != null) {
					setDefaults();
				}
				mModel.setRefreshComplete();
				mApplication.dismissProgressLoader();
			}
		};
	}

	private Response.ErrorListener getRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the loader is closed, an alert asks the user to retry, and the
				// refresh is ended so the list's spinner stops.
				mApplication.dismissProgressLoader();
				StudioKit.errorLog(TAG, error.getMessage());
				StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry),
						PassportApplication.STYLE_ALERT, getActivity());
				mModel.setRefreshComplete();
			}
		};
	}

	/**
	 * Creates the adapter once and attaches it to the list; later calls keep the existing one.
	 */
	public void setAdapter() {
		if (mAdapter == null) {
			mAdapter = mView.new UnfinishedBadgesAdapter(mActivity);
			setListAdapter(mAdapter);
		}
	}

}
