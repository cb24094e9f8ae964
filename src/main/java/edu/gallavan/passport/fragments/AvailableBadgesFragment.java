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
import edu.gallavan.passport.viewmodels.AvailableBadgesModel;
import edu.gallavan.passport.views.AvailableBadgesView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the badges that can still be started. The list is cached in the shared
 * AvailableBadgesModel, so returning to this screen reuses it instead of querying the server
 * again.
 */
public class AvailableBadgesFragment extends StudioKitListFragment
{
	// Debug Variables
	public static final String							TAG						= AvailableBadgesFragment.class.getSimpleName();

	// Receives the badge item clicks from this fragment.
	private AvailableBadgesFragmentListener				mListener;

	// Controller Variables
	protected PassportApplication						mApplication;
	private HomeController								mActivity;

	// Model Variables
	private AvailableBadgesModel						mModel;
	/**
	 * Null means the badges have not been loaded yet; onResume fetches them only in that case.
	 */
	private List<Badge>									mList;
	private AvailableBadgesView.AvailableBadgesAdapter	mAdapter;

	// View Variables
	private AvailableBadgesView							mView;

	/**
	 * A callback interface that allows the owner of this fragment to be
	 * notified of item selections.
	 */
	public interface AvailableBadgesFragmentListener
	{
		/**
		 * Callback for when an item has been selected.
		 * 
		 * @param value
		 *            The selected badge.
		 */
		public void onBadgeItemClick(Badge value);
	}

	public void setListener(AvailableBadgesFragmentListener l)
	{
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = (AvailableBadgesView) View.inflate(getActivity(), R.layout.availablebadges_fragment, null);
		// Pull-to-refresh and item taps from the view are sent to mViewListener below.
		mView.setViewListener(mViewListener);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Initialize the controller, model, and view.
		mActivity = (HomeController) getActivity();
		mApplication = (PassportApplication) mActivity.getApplication();
	}

	@Override
	public void onResume()
	{
		// The adapter must exist before setDefaults runs, which can happen later in this same
		// method.
		setAdapter();
		super.onResume();

		// Initialize the controller, model, and view.
		mModel = AvailableBadgesModel.getInstance();
		PassportApplication.setSupportActionBarTitle(getActivity(), "Available Badges");

		// Get Badges if needed.
		mList = mModel.getBadges();
		// When the model already holds badges from an earlier load, they are shown without a
		// network call.
		if (mList == null)
			doGetAvailableBadges(false);
		else
			setDefaults();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mView != null)
			mView.destroy();

		// Release references.
		mList = null;
		// Cleared so that a recreated view gets a new adapter from setAdapter.
		mAdapter = null;
	}

	// /////////////////////////////////////////////////////////////
	// Private Methods
	// /////////////////////////////////////////////////////////////
	/**
	 * Set defaults for the controller, model, and view.
	 */
	private void setDefaults()
	{
		mAdapter.clear();
		// Sorts the shared list in place, so the model's cached copy is sorted as well.
		Collections.sort(mList);
		// addAll is only available on Honeycomb and later; older platforms add the items one at a
		// time.
		if (StudioKit.IS_HONEYCOMB)
			mAdapter.addAll(mList);
		else
			for (Badge a : mList)
				mAdapter.add(a);
	}

	/**
	 * Interacts with the controller to retrieve the available badges from the
	 * server.
	 * 
	 * @param forceRefresh
	 */
	private void doGetAvailableBadges(Boolean forceRefresh)
	{
		// Setup request.
		mModel.setRefreshStarted();

		// Check if we have all the available badges already retrieved.
		if (!forceRefresh && mList != null)
			return;

		// Query the server for data.
		GsonRequest<Badges> r = new GsonRequest<Badges>(Request.Method.GET, PassportApplication.API_ROOT
				+ "/badges/?unstarted=true&slim=true", Badges.class, getRequestSuccessListener(),
				getRequestErrorListener());

		// Add request to queue.
		boolean isQueued = PassportVolley.addToSecureQueue(r);
		// If the request could not be queued, no response will ever arrive, so the refresh is
		// marked complete here to stop the refresh state from hanging.
		if (isQueued)
		{
			// Show progress loader.
			mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo);
		}
		else
		{
			// Request was not queued. Update model immediately.
			mModel.setRefreshComplete();
		}
	}

	/**
	 * Creates a new volley listener for when the GET request is completed.
	 * 
	 * @return
	 */
	private Response.Listener<Badges> getRequestSuccessListener()
	{
		return new Response.Listener<Badges>()
		{
			@Override
			public void onResponse(Badges response)
			{
				// Add data to the model.
				mList = new ArrayList<Badge>(response.getValues());
				// Stored in the model so that later visits to this screen skip the request.
				mModel.setBadges(mList);

				// Set defaults and flag that we are done refreshing.
				setDefaults();
				mModel.setRefreshComplete();

				// Dismiss Progress loader.
				mApplication.dismissProgressLoader();
			}
		};
	}

	/**
	 * Creates a new volley error listener for when the GET request is
	 * completed.
	 * 
	 * @return
	 */
	private Response.ErrorListener getRequestErrorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Dismiss progress loader.
				mApplication.dismissProgressLoader();

				// Notify user of error.
				StudioKit.errorLog(TAG, error.getMessage());
				// Any badges already shown stay in the list; the user only sees a retry message.
				StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry),
						PassportApplication.STYLE_ALERT, getActivity());
				mModel.setRefreshComplete();
			}
		};
	}

	public void setAdapter()
	{
		if (mAdapter == null)
		{
			// The adapter is created through the inflated view instance, so mView must already
			// exist; the null check keeps the adapter from being replaced on every resume.
			mAdapter = mView.new AvailableBadgesAdapter(mActivity);
			setListAdapter(mAdapter);
		}
	}

	// /////////////////////////////////////////////////////////////
	// View Listener
	// /////////////////////////////////////////////////////////////
	private final AvailableBadgesView.ViewListener	mViewListener	= new AvailableBadgesView.ViewListener()
												{

													@Override
													public void onListViewRefresh()
													{
														doGetAvailableBadges(true);
													}

													@Override
													public void onBadgeItemClick(Badge value)
													{
														// This throws if setListener was never called.
														mListener.onBadgeItemClick(value);
													}

												};
}
