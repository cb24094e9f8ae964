/*
 * Shows one badge as a set of swipeable pages: a BadgeDetailFragment first, then one
 * ChallengeDetailFragment for each challenge. The page list lives in the shared BadgeModel, so a
 * recreated view can rebuild its pager from that list without another request. A badge comes
 * either from setBadge, used directly when it already has challenges, or from a GET request by id.
 * A successful response clears the page list and rebuilds it. Child pages report presses through
 * listeners that this class passes on to its BadgeFragmentListener, and their refresh requests
 * come back into requestBadge.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.adapters.BadgePagerAdapter;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Resources;
import edu.gallavan.passport.models.bll.Rubric;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.passport.views.BadgeView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonError;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class BadgeFragment extends StudioKitFragment implements ViewPager.OnPageChangeListener {

	// <editor-fold desc="Private Members">
	//
	// Constants
	public static final String TAG = BadgeFragment.class.getSimpleName(); // Returns just the name of the BadgeFragment class.
	/**
	 * Bundle key for the pager's current item, written in onSaveInstanceState and read in
	 * onActivityCreated.
	 */
	private static final String VIEW_PAGER_ITEM_KEY = "viewpagerItemKey";

	// View
	private BadgeView mView;
	/**
	 * Stays null until initializeViewPager runs, which happens only after a badge has been handled
	 * or when pages already exist in the model.
	 */
	private ViewPager mViewPager;

	// Model
	private BadgeModel model;

	// Fields
	private BadgeFragmentListener mBadgeFragmentListener;
	/**
	 * Holds the tag of the newest badge request; onStop cancels by it, and the null-response
	 * branch looks up the stored error under it.
	 */
	private String mBadgeRequestTag;
	/**
	 * Id for the next request; it is set by setBadgeId, taken from mBadge, or replaced by each
	 * requestBadge call.
	 */
	private Integer mBadgeId;
	private Badge mBadge;
	/**
	 * Set by a refresh request and cleared once handleBadge restores the page, so a refreshed
	 * pager reopens on the page the user was viewing.
	 */
	private Boolean mRefreshInitiated = false;
	private Boolean mScrollHandled = false;

	// Fragments
	private BadgePagerAdapter mPagerAdapter;
	/**
	 * A child manager, so the page fragments belong to this fragment rather than to the activity.
	 */
	private FragmentManager mSupportFragmentManager;
	private BadgeDetailFragment mBadgeDetailFragment;

	// </editor-fold desc="Private Members">


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSupportFragmentManager = getChildFragmentManager();
		mView = (BadgeView) View.inflate(getActivity(), R.layout.badge_fragment, null);
		mView.setViewListener(badgeListener);
		// The page list, badge and current page are kept in this model rather than in the
		// fragment, which lets a recreated fragment reuse them.
		model = BadgeModel.getInstance(true);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// An empty page list means nothing has been built yet, so a loader is shown until a
		// response is handled.
		if (model.getFragmentList().size() < 1) {
			mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
			// A supplied badge without challenges is fetched again by its id, because the pages
			// are built from the challenges.
			if (mBadge == null) {
				requestBadge(mBadgeId, false);
			} else {
				mBadgeId = mBadge.getIdInteger();
				if (mBadge.getChallenges() != null) {
					handleBadge(mBadge);
				} else {
					requestBadge(mBadgeId, false);
				}
			}
		} else if (mViewPager != mView.findViewById(R.id.viewPager)) {
			// The pages exist but this view's pager is not set up yet, as after the view is
			// recreated. The pager is rebuilt from the model's list without a request.
			initializeViewPager();
		}

		// restore last page selected.
		// If no page is selected to be highlighted in the bottom navigation, start on the detail fragment.
		if (savedInstanceState != null && savedInstanceState.getInt(VIEW_PAGER_ITEM_KEY) > -1) {
			// Bundle.getInt returns 0 for an absent key, so saved state without the key reopens on
			// the first page; if the first request is still pending the pager is null and nothing
			// is restored.
			if (mViewPager != null) {
				mViewPager.setCurrentItem(savedInstanceState.getInt(VIEW_PAGER_ITEM_KEY), true);
			}
		} else {
			model.triggerScrollToBadgeDetail();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The item is saved only once a pager exists.
		if (mViewPager != null) {
			outState.putInt(VIEW_PAGER_ITEM_KEY, mViewPager.getCurrentItem());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mBadgeRequestTag != null) {
			// Cancelling by tag stops Volley from delivering the response, so callbacks that touch
			// the view and activity do not run after the fragment stops.
			PassportVolley.getRequestQueue().cancelAll(mBadgeRequestTag);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (model != null) {
			// Resets the shared model's page so the next badge opened starts on page zero.
			model.setCurrentPage(0);
		}
		if (mView != null) {
			mView.destroy();
		}
	}

	/**
	 * Loads a badge by id. With refresh true, the current page is kept when the pages are rebuilt.
	 */
	public void requestBadge(Integer badgeId, Boolean refresh) {
		// Later requests and resource callbacks use the id of the badge that is loaded, which a
		// prerequisite link changes.
		mBadgeId = badgeId;
		if (refresh) {
			mRefreshInitiated = true;
		}

		// Badge Request
		final GsonRequest<Badge> request = new GsonRequest<>(
				Request.Method.GET, PassportApplication.API_ROOT + "/badges/" + badgeId, Badge.class,
				badgeRequestSuccessListener(), badgeRequestErrorListener());
		// Each request is tagged with TAG plus its own hash code, and the field keeps only the
		// newest tag, so onStop cancels that request.
		request.setTag(mBadgeRequestTag = TAG + request.hashCode());
		request.setPriority(Request.Priority.IMMEDIATE);
		// With caching off, a refresh is not answered from Volley's cache.
		request.setShouldCache(false);
		// The loader is shown only for a refresh that was queued; in every other case, including a
		// first load that was queued, the model is told at once that refreshing is over.
		if (PassportVolley.addToSecureQueue(request) && refresh) {
			mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
		} else {
			model.signalRefreshComplete();
		}
	}

	private Response.Listener<Badge> badgeRequestSuccessListener() {
		return new Response.Listener<Badge>() {
			@Override
			public void onResponse(Badge response) {
				if (response != null) {
					// Clearing the list first keeps handleBadge from appending a second set of
					// pages after the old ones.
					model.setFragmentList(null);
					handleBadge(response);
				} else {
					mApplication.dismissProgressLoader();
					// A null body counts as a failure, and the error stored under this request's
					// tag gives the text that is logged.
					GsonError error = PassportVolley.getErrorFromList(mBadgeRequestTag);
					StudioKit.errorLog(TAG, String.format("%1$s : %2$s", error.getError(), error.getErrorDescription()));

					StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry), PassportApplication.STYLE_ALERT, getActivity());
				}
			}
		};
	}

	private void handleBadge(final Badge badge) {
		Collection<Challenge> challenges = badge.getChallenges().getValues();
		Integer totalCompletedChallenges = badge.getCompletedChallengeCount();
		Integer totalChallenges = badge.getChallengeCount();
		// Stores the completed and total challenge counts, for example 3 done out of 5.
		model.setProgressPair(totalCompletedChallenges, totalChallenges);
		model.setBadge(badge);

		PassportApplication.setSupportActionBarTitle(getActivity(), badge.getName());
		// The detail page is added first, so pager position 0 is the badge and position n is the
		// nth challenge in the collection's iteration order.
		mBadgeDetailFragment = new BadgeDetailFragment();
		mBadgeDetailFragment.setBadgeListener(new BadgeDetailFragment.BadgeListener() {
			@Override
			public void onBadgeRequest(Integer badgeId, Boolean refreshing) {
				// Refreshes and badge changes started from the detail page go through the same
				// request path.
				requestBadge(badgeId, refreshing);
			}

			@Override
			public void onAttachedResourcePress(Resource resource) {
				if (mBadgeFragmentListener != null) {
					mBadgeFragmentListener.onBadgeAttachedResourcePress(resource, mBadgeId);
				}
			}

			@Override
			public void onLinkInTextPress(String url) {
				if (mBadgeFragmentListener != null) {
					mBadgeFragmentListener.onLinkInTextPress(url);
				}
			}
		});
		model.addToFragmentList(mBadgeDetailFragment);

		LinkedList<Fragment> challengeFragments = generateFragments(new ArrayList<>(challenges));
		model.addToFragmentList(challengeFragments);

		// On a refresh, keep the page that was showing before the pager is rebuilt
		if (challengeFragments.isEmpty()) {
			// With no challenge pages only the detail page exists, so there is no earlier page to
			// return to.
			initializeViewPager();
		} else if (mRefreshInitiated) {
			// The current item is read before the adapter is replaced, because setting a new
			// adapter resets the pager's position.
			Integer currentPage = mViewPager.getCurrentItem();
			initializeViewPager();
			mViewPager.setCurrentItem(currentPage, true);
			mRefreshInitiated = false;
		} else {
			initializeViewPager();
		}

		mApplication.dismissProgressLoader();
	}

	/**
	 * Builds one page per challenge, in list order, each wired to pass its presses to this
	 * fragment's listener; a null or empty list gives an empty result.
	 */
	private LinkedList<Fragment> generateFragments(List<Challenge> challenges) {
		// generate fragments for each Challenge to be added to the ViewPager
		LinkedList<Fragment> challengeFragmentList = new LinkedList<>();
		if (challenges != null && !challenges.isEmpty()) {
			for (Challenge challenge : challenges) {
				ChallengeDetailFragment challengeDetailFragment = new ChallengeDetailFragment();
				// The challenge must be set before the page's view exists, because
				// ChallengeDetailFragment reads it in onCreateView.
				challengeDetailFragment.setChallenge(challenge);
				challengeDetailFragment.setChallengeDetailFragmentListener(new ChallengeDetailFragment.ChallengeDetailFragmentListener() {
					@Override
					public void onSubmissionPress(Challenge challenge) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onSubmissionPress(challenge);
						}
					}

					@Override
					public void onRubricPress(final Long challengeId, final boolean selected, final boolean editable) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onRubricPress(challengeId, selected, editable);
						}
					}

					@Override
					public void onRubricPress(final Rubric rubric, final boolean selected, final boolean editable) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onRubricPress(rubric, selected, editable);
						}
					}

					@Override
					public void onBadgeRequest(Integer badgeId, Boolean force) {
						// Unlike the other callbacks, this one needs no host listener; a
						// pull-to-refresh on a challenge page calls it with true, which keeps the
						// current page.
						requestBadge(badgeId, force);
					}

					@Override
					public void onChallengeInfoPress(String description, Integer index, Resources attachedResources, Resource.Context resourceContext) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onChallengeInfoPress(description, index, attachedResources, resourceContext);
						}
					}

					@Override
					public void onChallengeAttachedResourcePress(Resource resource, Integer clickPosition) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onChallengeAttachedResourcePress(resource, clickPosition);
						}
					}

					@Override
					public void onSubmissionAttachedResourcePress(Resource resource, Integer clickPosition) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onSubmissionAttachedResourcePress(resource, clickPosition);
						}
					}

					@Override
					public void onEvaluationAttachedResourcePress(Resource resource, Integer clickPosition) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onEvaluationAttachedResourcePress(resource, clickPosition);
						}
					}

					@Override
					public void onLinkInTextPress(String url) {
						if (mBadgeFragmentListener != null) {
							mBadgeFragmentListener.onLinkInTextPress(url);
						}
					}
				});
				challengeFragmentList.add(challengeDetailFragment);
			}
		}
		return challengeFragmentList;
	}

	private Response.ErrorListener badgeRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure ends the refresh state and the loader just as a success does, then
				// logs the error and shows a retry message.
				model.signalRefreshComplete();
				mApplication.dismissProgressLoader();
				StudioKit.errorLog(TAG, error.getMessage());
				StudioKitApplication.sendCroutonBroadcast(getString(R.string.errorPleaseRetry), PassportApplication.STYLE_ALERT, getActivity());
			}
		};
	}

	//viewpager initialization
	private void initializeViewPager() {
		// A new adapter is made each time over the model's current list, so the pager shows the
		// latest pages.
		mPagerAdapter = new BadgePagerAdapter(mSupportFragmentManager, model.getFragmentList());
		mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Keeps two pages on each side of the current one alive, so nearby challenge pages are not
		// recreated while swiping.
		mViewPager.setOffscreenPageLimit(2);
	}

	// override for ViewPager.OnPageChangeListener
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Pager positions index the model's list directly, because the adapter was built from it;
	 * landing on a challenge page loads or shows its rubric.
	 */
	@Override
	public void onPageSelected(int position) {
		//updates the rubric when a challenge page is selected
		if (model.getFragmentList().get(position) instanceof ChallengeDetailFragment) {
			((ChallengeDetailFragment) model.getFragmentList().get(position)).updateRubric();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// By the settling state the pager has already chosen the page it is moving to, so that
		// page is recorded in the model.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			model.setCurrentPage(mViewPager.getCurrentItem());
		}
	}


	private final BadgeView.ViewListener badgeListener = new BadgeView.ViewListener() {

		@Override
		public void onBackArrowPress() {
			// Steps back one page at a time, for example from page 3 to page 2, and leaves the
			// screen only from the detail page at position 0.
			Integer currentPage = mViewPager.getCurrentItem();
			if (currentPage == 0) {
				getActivity().onBackPressed();
			} else {
				mViewPager.setCurrentItem(currentPage - 1, true);
			}
		}

		@Override
		public void onControlInFocus(Integer position) {
			// The pager moves only when the position differs, so a scroll to the page already
			// shown is not restarted; the flag records that a control caused the move.
			if (mViewPager.getCurrentItem() != position) {
				mScrollHandled = true;
				mViewPager.setCurrentItem(position, true);
			}
		}

		@Override
		public void onBadgeDiscussionPress() {
			if (mBadgeFragmentListener != null) {
				// Passes the model's badge, which is the one handled most recently.
				mBadgeFragmentListener.onDiscussionPress(model.getBadge());
			}
		}

		@Override
		public void onBottomNavSelect(Integer position) {
			if (mViewPager.getCurrentItem() != position) {
				mViewPager.setCurrentItem(position, true);
			}
		}
	};

	/**
	 * While this is null, every forwarding callback drops its event.
	 */
	public void setBadgeFragmentListener(BadgeFragmentListener badgeListener) {
		mBadgeFragmentListener = badgeListener;
	}

	/**
	 * A badge set here that has challenges is shown without a request; it must be set before
	 * onActivityCreated to take effect.
	 */
	public void setBadge(Badge badge) {
		this.mBadge = badge;
	}

	/**
	 * Used for the first request when no badge is set; a set badge's own id replaces it.
	 */
	public void setBadgeId(Integer badgeId) {
		this.mBadgeId = badgeId;
	}

	/**
	 * BadgeFragmentListener
	 */
	public interface BadgeFragmentListener {
		/**
		 * Implemented by the host, which receives presses from the detail page and from every
		 * challenge page.
		 */
		void onRubricPress(final Long challengeId, final boolean selected, final boolean editable);

		void onRubricPress(final Rubric rubric, final boolean selected, final boolean editable);

		void onSubmissionPress(Challenge challenge);

		void onDiscussionPress(Badge badge);

		void onBadgeAttachedResourcePress(Resource resource, Integer clickPosition);

		void onChallengeInfoPress(String description, Integer index, Resources attachedResources, Resource.Context resourceContext);

		void onChallengeAttachedResourcePress(Resource resource, Integer position);

		void onSubmissionAttachedResourcePress(Resource resource, Integer position);

		void onEvaluationAttachedResourcePress(Resource resource, Integer position);

		void onLinkInTextPress(String url);
	}
}
