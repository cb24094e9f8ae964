package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.passport.views.BadgeDetailView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

/**
 * Shows the badge currently selected in the shared BadgeModel. Taps, links and refreshes are
 * passed to the BadgeListener, if one has been set.
 */
public class BadgeDetailFragment extends StudioKitFragment
{
	// Debug Variables
	public static final String	TAG				= BadgeDetailFragment.class.getSimpleName();

	private BadgeModel			mModel;
	private Badge				mBadge;
	private BadgeListener		mBadgeListener;
	private NetworkImageView	mBadgeImage;

	// View Variables
	private BadgeDetailView		mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		mView = (BadgeDetailView) View.inflate(getActivity(), R.layout.badge_detail_fragment, null);
		mView.setViewListener(new BadgeDetailView.ViewListener()
		{

			@Override
			public void onListViewRefresh()
			{
				// A refresh asks the owner to reload the same badge by its id; with no badge there is
				// nothing to reload.
				if (mBadge == null)
					mView.getPtrScrollView().onRefreshComplete();
				else if (mBadgeListener != null)
					mBadgeListener.onBadgeRequest(mBadge.getIdInteger(), true);
			}

			@Override
			public void onAttachedResourcePress(Resource r)
			{
				if (mBadgeListener != null)
					mBadgeListener.onAttachedResourcePress(r);
			}

			@Override
			public void onBadgePrerequisitePress(Badge badge)
			{
				// Tapping a prerequisite requests that badge, which the owner can then show in
				// place of this one.
				if (mBadgeListener != null)
					mBadgeListener.onBadgeRequest(badge.getIdInteger(), true);
			}

			@Override
			public void onLinkInTextPress(String value)
			{
				if (mBadgeListener != null)
					mBadgeListener.onLinkInTextPress(value);
			}
		});

		// set image
		mBadgeImage = (NetworkImageView) mView.findViewById(R.id.badgeImage);
		// The default icon appears while the image is loading and again if the load fails.
		mBadgeImage.setDefaultImageResId(R.drawable.ic_default_badge);
		mBadgeImage.setErrorImageResId(R.drawable.ic_default_badge);

		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Load in model and add a listener for refresh complete.
		mModel = BadgeModel.getInstance();
		// Added on every resume and removed in onDestroyView, so the two calls have to stay
		// paired.
		mModel.addListener("refreshComplete", refreshCompleteListener);

		// Set Defaults.
		mModel.setBadge(mModel.getBadge());
		// When no badge is selected, mBadge is null and the image is left unset.
		mBadge = mModel.getBadge();

		if (mBadge != null)
			mBadgeImage.setImageUrl(TextUtils.concat(PassportApplication.DOMAIN_ROOT, "/BadgeImage/?id=",
					String.valueOf(mBadge.getId()), "&size=150").toString(), PassportVolley.getImageLoader());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// View destruction.
		if (mView != null)
			mView.onDestroy();

		// Model listener removal.
		mModel.removeListener("refreshComplete", refreshCompleteListener);
	}

	/* ---------- Private classes & Methods ---------- */
	private final EventListener	refreshCompleteListener	= new EventListener()
														{
															@Override
															public void onEvent(Event value)
															{
																// Stops the pull-to-refresh spinner once the model
																// reports that loading has finished.
																mView.getPtrScrollView().onRefreshComplete();
															}
														};

	/* ---------- Web Classes & Methods ---------- */

	/**
	 * Use this method to set the listener for this fragment.
	 * 
	 * @param listener
	 */
	public void setBadgeListener(BadgeListener listener)
	{
		mBadgeListener = listener;
	}

	/**
	 * Used by listeners to listen for activity based events
	 */
	public interface BadgeListener
	{
		/**
		 * refreshPopup is passed as true for both refresh and prerequisite requests.
		 */
		public void onBadgeRequest(Integer id, Boolean refreshPopup);

		public void onAttachedResourcePress(Resource r);

		public void onLinkInTextPress(String value);
	}

}
