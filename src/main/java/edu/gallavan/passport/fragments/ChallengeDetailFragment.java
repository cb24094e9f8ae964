/*
 * Shows one challenge on a badge page and passes its user actions up to a
 * ChallengeDetailFragmentListener. The challenge must be given through setChallenge before the
 * view is created. From onResume on, it loads the badge image at a density-scaled size and listens
 * on the shared BadgeModel for the refresh-complete event until onDestroyView. When BadgeFragment
 * selects this page, updateRubric fetches the rubric once, but only for an accepted submission,
 * and caches it for later selections.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.ContentChallenge;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Resources;
import edu.gallavan.passport.models.bll.Rubric;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.passport.views.ChallengeDetailView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

public class ChallengeDetailFragment extends StudioKitFragment {

	// <editor-fold desc="Private Members">
	//
	// Constants
	public static final String TAG = ChallengeDetailFragment.class.getSimpleName(); // Returns just the name of class.

	// Views
	private ChallengeDetailView mView;

	// Fields
	private Challenge mChallenge;
	/**
	 * Cached after a successful load so later selections show it without a request; null means it
	 * is not loaded yet or the last load failed.
	 */
	private Rubric mRubric;
	private ChallengeDetailFragmentListener mChallengeDetailFragmentListener;
	/**
	 * Obtained in onResume, so it is null until the page first resumes.
	 */
	private BadgeModel mModel;
	private NetworkImageView mBadgeImage;

	// </editor-fold desc="Private Members">


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mView = (ChallengeDetailView) View.inflate(getActivity(), R.layout.challenge_detail_fragment, null);
		mView.setViewListener(badgeListener);
		// Only a challenge set before the view is created is shown; setChallenge does not update
		// an existing view.
		if (mChallenge != null) {
			mView.setChallenge(mChallenge);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mModel = BadgeModel.getInstance();
		// Registered on each resume and removed in onDestroyView; the event ends the view's
		// refresh indicator.
		mModel.addListener("refreshComplete", refreshCompleteListener);
		mBadgeImage = (NetworkImageView) mView.findViewById(R.id.badgeImage);
		mBadgeImage.setDefaultImageResId(R.drawable.ic_default_badge);

		if (mModel.getBadge() != null) {
			// Converts 42 dp to pixels, rounding to the nearest: at density 2.0, 42 × 2.0 + 0.5 =
			// 84.5, which the cast truncates to 84.
			int height = (int) (42 * getResources().getDisplayMetrics().density + 0.5f);
			// The URL asks for the badge image at that pixel size, and the default drawable shows
			// until it loads.
			mBadgeImage.setImageUrl(TextUtils.concat(PassportApplication.DOMAIN_ROOT, "/BadgeImage/?id=", String.valueOf(mModel.getBadge().getId()), "&size=" + height).toString(), PassportVolley.getImageLoader());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mModel.removeListener("refreshComplete", refreshCompleteListener);
	}

	/**
	 * Called by BadgeFragment when this page is selected. Nothing changes unless the challenge has
	 * a non-zero rubric id and the user's newest submission was accepted.
	 */
	public void updateRubric() {
		if (mChallenge.getRubricId() != null && mChallenge.getRubricId() != 0
				&& mChallenge.getNewestSubmissionForCurrentUser() != null && mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted) {
			// A cached rubric is shown without a new request.
			if (mRubric != null) {
				mView.setRubric(mRubric);
			} else {
				final GsonRequest<Rubric> request = new GsonRequest<>(Request.Method.GET, PassportApplication.API_ROOT + "/rubrics?challengeId=" + mChallenge.getId(),
						Rubric.class, rubricUpdateSuccessListener(), rubricUpdateErrorListener());
				// Every rubric request shares this one fixed tag.
				request.setTag("Rubric");
				request.setPriority(Request.Priority.NORMAL);
				PassportVolley.addToSecureQueue(request);
			}
		}
	}

	private Response.Listener<Rubric> rubricUpdateSuccessListener() {
		return new Response.Listener<Rubric>() {
			@Override
			public void onResponse(Rubric response) {
				// A null body is stored as well, so the next selection requests the rubric again.
				setRubric(response);
			}
		};
	}

	private Response.ErrorListener rubricUpdateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the cache makes the next selection request the rubric again, and the
				// view shows its error state.
				setRubric(null);
				mView.rubricError();
			}
		};
	}

	private void setRubric(Rubric rubric) {
		mRubric = rubric;
		mView.setRubric(mRubric);
	}

	private final EventListener refreshCompleteListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			mView.setRefreshComplete();
		}
	};

	private final ChallengeDetailView.ViewListener badgeListener = new ChallengeDetailView.ViewListener() {

		@Override
		public void onChallengeSubmitPress() {
			if (mChallengeDetailFragmentListener != null) {
				// A content challenge that requires video shows a warning dialog instead when the
				// login account type differs from the one compared here; every other press goes to
				// the listener.
				if (PassportApplication.getLoginAccount() != PassportApplication.Account.Purdue && mChallenge instanceof ContentChallenge && ((ContentChallenge) mChallenge).isVideoRequired()) {
					PassportApplication.showAlertDialogFragment(getString(R.string.videoSubmissionNonPurdueWarning), "", getActivity(), getActivity().getSupportFragmentManager(), getString(R.string.videoSubmissionNonPurdueWarning));
				} else {
					mChallengeDetailFragmentListener.onSubmissionPress(mChallenge);
				}
			}
		}

		@Override
		public void onRubricPress(final boolean nowSelected) {
			if (mChallengeDetailFragmentListener != null) {
				if (mRubric != null) {
					// Editable only when the press selects the rubric and the newest submission is
					// accepted or outdated; when nowSelected is false the status is never read.
					// The cached rubric is passed if loaded, otherwise the challenge id as a Long.
					mChallengeDetailFragmentListener.onRubricPress(mRubric, nowSelected, nowSelected && (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == (SubmissionStatus.Accepted)
							|| mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == (SubmissionStatus.Outdated)));
				} else {
					mChallengeDetailFragmentListener.onRubricPress(Long.valueOf(mChallenge.getId()), nowSelected, nowSelected && (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == (SubmissionStatus.Accepted)
							|| mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == (SubmissionStatus.Outdated)));
				}
			}
		}

		@Override
		public void onListViewRefresh() {
			if (mChallengeDetailFragmentListener != null) {
				// Reloads the whole badge as a refresh, which keeps this page current in
				// BadgeFragment; the model must already hold a badge.
				mChallengeDetailFragmentListener.onBadgeRequest(mModel.getBadge().getIdInteger(), true);
			}
		}

		@Override
		public void onChallengeInfoPress(String description, Integer index, Resources attachedResources, Resource.Context resourceContext) {
			if (mChallengeDetailFragmentListener != null) {
				mChallengeDetailFragmentListener.onChallengeInfoPress(description, index, attachedResources, resourceContext);
			}
		}

		@Override
		public void onChallengeAttachedResourcePress(Resource resource, Integer id) {
			if (mChallengeDetailFragmentListener != null) {
				mChallengeDetailFragmentListener.onChallengeAttachedResourcePress(resource, id);
			}
		}

		@Override
		public void onSubmissionAttachedResource(Resource resource, Integer id) {
			if (mChallengeDetailFragmentListener != null) {
				mChallengeDetailFragmentListener.onSubmissionAttachedResourcePress(resource, id);
			}
		}

		@Override
		public void onEvaluationAttachedResource(Resource resource, Integer id) {
			if (mChallengeDetailFragmentListener != null) {
				mChallengeDetailFragmentListener.onEvaluationAttachedResourcePress(resource, id);
			}
		}

		@Override
		public void onLinkInTextPress(String url) {
			if (mChallengeDetailFragmentListener != null) {
				mChallengeDetailFragmentListener.onLinkInTextPress(url);
			}
		}
	};

	/**
	 * While this is unset, presses are dropped.
	 */
	public void setChallengeDetailFragmentListener(ChallengeDetailFragmentListener listener) {
		mChallengeDetailFragmentListener = listener;
	}

	/**
	 * Must be called before the view is created; updateRubric and the press handlers read it too.
	 */
	public void setChallenge(Challenge challenge) {
		this.mChallenge = challenge;
	}

	/**
	 * ChallengeDetailFragmentListener Interface.
	 */
	public interface ChallengeDetailFragmentListener {
		/**
		 * Implemented by the pages BadgeFragment generates, which pass most calls on to
		 * BadgeFragment's own listener.
		 */
		void onRubricPress(final Long challengeId, final boolean nowSelected, final boolean editable);

		void onRubricPress(final Rubric rubric, final boolean nowSelected, final boolean editable);

		void onSubmissionPress(Challenge challenge);

		void onBadgeRequest(Integer badgeId, Boolean forceRefresh);

		void onChallengeInfoPress(String description, Integer index, Resources attachedResources, Resource.Context resourceContext);

		void onChallengeAttachedResourcePress(Resource resource, Integer id);

		void onSubmissionAttachedResourcePress(Resource resource, Integer id);

		void onEvaluationAttachedResourcePress(Resource resource, Integer id);

		void onLinkInTextPress(String url);
	}
}
