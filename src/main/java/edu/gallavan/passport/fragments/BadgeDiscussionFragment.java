package edu.gallavan.passport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.BadgePost;
import edu.gallavan.passport.models.bll.BadgePosts;
import edu.gallavan.passport.viewmodels.BadgeDiscussionModel;
import edu.gallavan.passport.views.BadgeDiscussionView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dialog that lists a badge's discussion posts and lets the user add one. setBadge must be called
 * before onActivityCreated, because the request URLs are built from the model's badge.
 */
public class BadgeDiscussionFragment extends DialogFragment
{
	// Debug Variables
	public static final String			TAG							= BadgeDiscussionFragment.class.getSimpleName();

	// Controller Variables
	protected PassportApplication	mApplication;
	private HomeController			mActivity;

	// Model
	private BadgeDiscussionModel	mModel;
	private Badge					mBadge;
	/**
	 * Null until the first successful load. The posts live only in this fragment, so each new
	 * instance loads them again.
	 */
	private List<BadgePost>				mList;
	private BadgeDiscussionView.BadgeDiscussionAdapter	mAdapter;

	// Views
	private BadgeDiscussionView		mView;

	// /////////////////////////////////////////////////////////////
	// Fragment Methods
	// /////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = (BadgeDiscussionView) View.inflate(getActivity(), R.layout.badgediscussion_fragment, null);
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
		
		mModel = BadgeDiscussionModel.getInstance();
		// Puts this dialog's badge into the shared model, where the request URLs read it. A dialog
		// that the system recreates has had no setBadge call, so it keeps the model's badge.
		if (mBadge != null)
			mModel.setBadge(mBadge);

		// Must run after onCreateView because the adapter is built from mView.
		setAdapter();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Get the badge posts from server if needed.
		if (mList == null)
			doGetBadgeDiscussion(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mView != null)
			mView.destroy();

		// Release references.
		mList = null;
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
		// Sorts the posts in the order defined by BadgePost's compareTo.
		Collections.sort(mList);

		// addAll is only available on Honeycomb and later.
		if (StudioKit.IS_HONEYCOMB)
			mAdapter.addAll(mList);
		else
			for (BadgePost a : mList)
				mAdapter.add(a);
	}

	/**
	 * Interacts with the controller to retrieve the available badge posts from
	 * the server for the defined badge.
	 * 
	 * @param forceRefresh
	 */
	private void doGetBadgeDiscussion(Boolean forceRefresh)
	{
		// Setup request.
		mModel.setRefreshStarted();

		// Check if we have all the available badge posts already retrieved.
		if (!forceRefresh && mList != null)
			return;

		// Query the server for data.
		GsonRequest<BadgePosts> r = new GsonRequest<BadgePosts>(Request.Method.GET, PassportApplication.API_ROOT + "/badges/"
				+ mModel.getBadge().getId() + "/posts", BadgePosts.class, getRequestSuccessListener(),
				getRequestErrorListener());

		// Add request to queue.
		boolean isQueued = PassportVolley.addToSecureQueue(r);
		// If the request could not be queued, nothing sets the refresh complete here, unlike in
		// AvailableBadgesFragment.
		if (isQueued)
			mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo);
	}

	/**
	 * Creates a new volley listener for when the GET request is completed.
	 * 
	 * @return
	 */
	private Response.Listener<BadgePosts> getRequestSuccessListener()
	{
		return new Response.Listener<BadgePosts>()
		{
			@Override
			public void onResponse(BadgePosts response)
			{
				// Add data to the model.
				mList = new ArrayList<BadgePost>(response.getValues());

				// Set defaults, unless the dialog has closed meanwhile, and flag that we are done
				// refreshing.
				if (mAdapter != null)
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
				// Notify user of error.
				StudioKit.errorLog(TAG, error.getMessage());
				StudioKitApplication.sendCroutonBroadcast(mApplication.getString(R.string.errorPleaseRetry),
						PassportApplication.STYLE_ALERT, mApplication);
				mModel.setRefreshComplete();
				// Dismiss Progress loader.
				mApplication.dismissProgressLoader();
			}
		};
	}

	/**
	 * This method will add a new comment. That comment will be sent to the
	 * server and displayed on the list if successfully posted.
	 * 
	 * @param postText
	 */
	private void doCreatePost(String postText)
	{
		// Setup request.
		mModel.setCreatePostStarted();

		// The post goes to the same posts URL as the list request, with the text sent as the
		// "Text" form parameter.
		GsonRequest<BadgePost> r = new GsonRequest<BadgePost>(Request.Method.POST, PassportApplication.API_ROOT + "/badges/"
				+ mModel.getBadge().getId() + "/posts", BadgePost.class, getCreatePostRequestSuccessListener(),
				getCreatePostRequestErrorListener());

		// Create params.
		AbstractMap<String, String> params = new LinkedHashMap<String, String>(10);
		params.put("Text", postText);
		r.setParams(params);

		// Add request to queue.
		PassportVolley.addToSecureQueue(r);
	}

	/**
	 * Creates a new volley listener for when the POST request is completed.
	 * 
	 * @return
	 */
	private Response.Listener<BadgePost> getCreatePostRequestSuccessListener()
	{
		return new Response.Listener<BadgePost>()
		{
			@Override
			public void onResponse(BadgePost response)
			{
				// Hide the keyboard.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard belongs to this dialog's window, where the comment was typed.
				imm.hideSoftInputFromWindow(mView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Add data to adapter, unless the dialog has closed meanwhile, and model.
				if (mAdapter != null)
					mAdapter.insert(response, 0);
				mModel.setCreatePostComplete();
			}
		};
	}

	/**
	 * Creates a new volley error listener for when the POST request is
	 * completed.
	 * 
	 * @return
	 */
	private Response.ErrorListener getCreatePostRequestErrorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Notify user of error.
				StudioKit.errorLog(TAG, error.getMessage());
				StudioKitApplication.sendCroutonBroadcast(mApplication.getString(R.string.errorPleaseRetry),
						PassportApplication.STYLE_ALERT, mApplication);
				// The typed text is not cleared here, so the user can try posting again.
				mModel.setCreatePostComplete();
			}
		};
	}

	// /////////////////////////////////////////////////////////////
	// View Methods
	// /////////////////////////////////////////////////////////////
	/**
	 * Sets the adapter for the view.
	 */
	public void setAdapter()
	{
		if (mAdapter == null)
		{
			mAdapter = mView.new BadgeDiscussionAdapter(mActivity);
			// The adapter is set on the view's own ListView because this is a DialogFragment, not
			// a list fragment.
			mView.getListView().setAdapter(mAdapter);
		}
	}

	// /////////////////////////////////////////////////////////////
	// View Listener
	// /////////////////////////////////////////////////////////////
	private final BadgeDiscussionView.ViewListener	mViewListener	= new BadgeDiscussionView.ViewListener()
												{
													@Override
													public void onListViewRefresh()
													{
														doGetBadgeDiscussion(true);
													}

													@Override
													public void onCreatePost(String s)
													{
														doCreatePost(s);
													}

													@Override
													public void onDialogClosed()
													{
														// Closing the dialog from the view dismisses the
														// fragment.
														dismiss();
													}
												};

	public void setBadge(Badge badge)
	{
		mBadge = badge;
	}
}
