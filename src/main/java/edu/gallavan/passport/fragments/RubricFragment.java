package edu.gallavan.passport.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Rubric;
import edu.gallavan.passport.models.bll.RubricCriteria;
import edu.gallavan.passport.models.bll.RubricCriteriaLevel;
import edu.gallavan.passport.models.bll.RubricLevel;
import edu.gallavan.passport.views.RubricLevelView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Displays a challenge's rubric as pages of criteria. */

public class RubricFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RubricLevelView.RubricRetryListener {
	public static final String TAG = RubricFragment.class.getSimpleName();

	/**
	 * Creates a rubric fragment for a challenge that has no rubric yet.
	 * 
	 * @param id The ID of the challenge whose rubric to view
	 * @param isGraded True, if this is meant to show a graded rubric's results. False to only view
	 *            the rubric and grade a submission.
	 */
	public static RubricFragment createInstance(Long id, boolean isGraded, boolean isAccepted) {
		RubricFragment fragment = new RubricFragment();
		// All three arguments live in this bundle, so the capacity hint of 2 is only an initial
		// size, not a limit.
		Bundle args = new Bundle(2);
		args.putLong("Id", id);
		args.putBoolean("isGraded", isGraded);
		args.putBoolean("isAccepted", isAccepted);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a rubric fragment with an existing rubric.
	 * 
	 * @param rubric The rubric to display
	 * @param isGraded True, if this is meant to show a graded rubric's results. False to only view
	 *            the rubric and not grade a submission.
	 */
	public static RubricFragment createInstance(Rubric rubric, boolean isGraded, boolean isAccepted) {
		RubricFragment fragment = new RubricFragment();
		Bundle args = new Bundle(2);
		args.putSerializable("rubric", rubric);
		args.putBoolean("isGraded", isGraded);
		args.putBoolean("isAccepted", isAccepted);
		fragment.setArguments(args);
		return fragment;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Controller Methods
	// /////////////////////////////////////////////////////////////////////////

	/** True, if this fragment is meant to show a graded rubric's results */
	private boolean isGraded;

	/** The ID of the challenge whose rubric is being displayed */
	private Long mChallengeId;

	/** The rubric to display. May not yet be loaded */
	private Rubric mRubric;

	/** All of the levels in the rubric */
	private List<RubricLevel> mLevels;

	/** The column titles, in order */
	private List<RubricCriteria> mCriterias;

	/** The possible score values for each criteria */
	private List<RubricCriteriaLevel> mCriteriaLevels;

	/** The cells that were graded */
	private List<Pair<RubricCriteria, RubricLevel>> mGradedCells;

	/** True, if the user's challenge is accepted */
	private boolean isAccepted;

	/** True if there was an error downloading this screen */
	private boolean networkError;

	/** ViewPager for the rubric cell columns */
	private ViewPager mViewPager;
	/** Adapter to populate rubric evaluation cells for ViewPager */
	private RubricColumnAdapter mAdapter;
	/** LinearLayout with page number dots of the ViewPager */
	private LinearLayout dotsLayout;
	/** Page selected/non-selected state dot images for ViewPager */
	private Drawable dotSelected, dotNonSelected;
	/** Array of dot images of the page count of ViewPager */
	private ImageView[] dotsImages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rubric_layout, container, false);

		mViewPager = (ViewPager) root.findViewById(R.id.rubricViewPager);
		// Keeps up to two pages on each side of the current one alive, so swiping back and forth
		// between nearby criteria does not re-inflate them.
		mViewPager.setOffscreenPageLimit(2);
		final float density = getResources().getDisplayMetrics().density;
		// Converts -8 dp to pixels, rounding away from zero. At density 2.0 this gives
		// (int)(-16.5) = -16, so neighbouring pages overlap slightly rather than being spaced
		// apart.
		int pageMargin = (int) ((-8) * density - 0.5f);
		mViewPager.setPageMargin(pageMargin);
		mViewPager.addOnPageChangeListener(this);

		Button cancel = (Button) root.findViewById(R.id.hideButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		dotsLayout = (LinearLayout) root.findViewById(R.id.viewPagerDots);

		Bundle args = getArguments();
		if (null != args) {
			// A fragment created from an existing rubric has no challenge ID, so none is requested.
			mChallengeId = args.containsKey("Id") ? args.getLong("Id") : null;
			mRubric = (Rubric) args.getSerializable("rubric");
			isGraded = args.getBoolean("isGraded");
			isAccepted = args.getBoolean("isAccepted");
		}
		if (isGraded) {
			root.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
		}

		// Runs even when no rubric has arrived yet, so that the adapter and the single loading
		// page are in place before any network response comes back.
		sortRubric();
		// A saved state means the fragment is being recreated, so a new request is only sent on
		// the first creation.
		if (null == savedInstanceState && null != mChallengeId) {
			updateRubric();
		}
		if (null != mRubric) {
			sortRubric();
		}

		return root;
	}

	/**
	 * Sorts the rubric's criteria levels, levels and criterias, collects the graded cells, then
	 * updates the ViewPager to display the data.
	 */
	private void sortRubric() {
		if (null != mRubric) {
			mCriteriaLevels = new ArrayList<RubricCriteriaLevel>(mRubric.getCriteriaLevels().getValues());
			mLevels = new ArrayList<RubricLevel>(mRubric.getLevels().getValues());
			mCriterias = new ArrayList<RubricCriteria>(mRubric.getCriterias().getValues());

			Collections.sort(mCriteriaLevels);
			Collections.reverse(mLevels);
			Collections.sort(mCriterias);

			if (isGraded) {
				// Without at least one criteria and one level, the division and modulo below would
				// fail, so mGradedCells is left as it was.
				if (mCriterias.size() > 0 && mLevels.size() > 0) {
					mGradedCells = new ArrayList<Pair<RubricCriteria, RubricLevel>>(mCriterias.size());
					for (int i = 0; i < mCriteriaLevels.size(); i++) {
						if (mCriteriaLevels.get(i).isSelected()) {
							// Assumes criteria levels are stored criteria-major, one per level.
							// With 3 levels, index 7 falls under criteria 7 / 3 = 2.
							RubricCriteria criteria = mCriterias.get(i / mLevels.size());
							// mLevels has been reversed, so the index is mirrored to recover the
							// original level order. With 3 levels, index 7 gives 7 % 3 = 1, which
							// becomes mLevels.get(3 - 1 - 1) = mLevels.get(1).
							RubricLevel level = mLevels.get(mLevels.size() - 1 - (i % mLevels.size()));
							mGradedCells.add(new Pair<RubricCriteria, RubricLevel>(criteria, level));
						}
					}
				}
			}
		}

		// The adapter is created once for each view's pager. Later calls only notify it, and
		// getItemPosition makes every page rebuild from the new data.
		if (null == mAdapter || null == mViewPager.getAdapter()) {
			mAdapter = new RubricColumnAdapter();
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		setupDots();
	}

	private void setupDots() {
		dotsLayout.removeAllViews();
		// There is always at least one dot, because the adapter shows a single loading or error
		// page while the rubric is null.
		int count = mAdapter == null ? 1 : mAdapter.getCount();
		dotsImages = new ImageView[count];

		final float density = getResources().getDisplayMetrics().density;
		int padding = (int) (4 * density - 0.5f);
		if (isGraded) {
			dotSelected = ContextCompat.getDrawable(getActivity(), R.drawable.selected_item_dot_white);
			dotNonSelected = ContextCompat.getDrawable(getActivity(), R.drawable.nonselected_item_dot_white);
		} else {
			dotSelected = ContextCompat.getDrawable(getActivity(), R.drawable.selected_item_dot);
			dotNonSelected = ContextCompat.getDrawable(getActivity(), R.drawable.nonselected_item_dot);
		}
		// Create/add image views for each page count
		for (int i = 0; i < count; i++) {
			dotsImages[i] = new ImageView(getActivity());
			dotsImages[i].setPadding(padding, 0, padding, 0);
			dotsImages[i].setImageDrawable(dotNonSelected);
			dotsLayout.addView(dotsImages[i]);

		}
		// Always marks the first page as selected, even when the pager is currently showing a
		// different page.
		dotsImages[0].setImageDrawable(dotSelected);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the two neighbours of the new page are cleared. This assumes selection moves by one
		// page at a time, so a jump of two or more pages can leave an old dot still showing as
		// selected.
		if (position != 0)
			dotsImages[position - 1].setImageDrawable(dotNonSelected);
		if (dotsImages.length != 0 && position != (dotsImages.length - 1))
			dotsImages[position + 1].setImageDrawable(dotNonSelected);
		dotsImages[position].setImageDrawable(dotSelected);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Adapter of evaluation cells for ViewPager
	 * 
	 */
	public class RubricColumnAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			RubricLevelView view = (RubricLevelView) LayoutInflater.from(getActivity()).inflate(R.layout.rubric_level,
					collection, false);
			if (mRubric == null) {
				if (networkError)
					view.showError();
				else
					view.setLoading(isGraded);
			}
			// Add overall rubric total behavior
			else if (isGraded && position == 0) {
				view.setRubric(mGradedCells, mCriteriaLevels, mLevels.size(), mRubric.getMaxScore().floatValue(),
						mLevels.get(0).getScore().floatValue(), isAccepted);
			} else if (isGraded) {
				view.setRubric(mCriterias.get(position - 1), mLevels, mCriteriaLevels, isGraded);
			} else {
				view.setRubric(mCriterias.get(position), mLevels, mCriteriaLevels, isGraded);
			}
			view.setListener(RubricFragment.this);
			collection.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RubricLevelView) object);
		}

		@Override
		public int getCount() {
			if (mRubric == null)
				return 1;
			else if (isGraded)
				return mRubric.getCriterias().getValues().size() + 1;
			else
				return mRubric.getCriterias().getValues().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE: pages are always recreated on data change
			return -2;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// The Model
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Requests to update the current challenge's rubric so it's up to date. Shows the error cell if
	 * the request can't be queued and no rubric is loaded yet.
	 */
	public void updateRubric() {
		GsonRequest<Rubric> request = new GsonRequest<Rubric>(Request.Method.GET, PassportApplication.API_ROOT
				+ "/rubrics?challengeId=" + mChallengeId, Rubric.class, rubricUpdateSuccessListener(),
				rubricUpdateErrorListener());
		request.setPriority(Request.Priority.NORMAL);

		if (!PassportVolley.addToSecureQueue(request)) {
			networkError = true;
			// The error can only be shown in place when the single placeholder page is the pager's
			// only child.
			if (mRubric == null && mViewPager.getChildCount() == 1) {
				((RubricLevelView) mViewPager.getChildAt(0)).showError();
			}
		} else
			networkError = false;
	}

	/**
	 * Stores the downloaded rubric and re-sorts it if the fragment is still attached.
	 */
	private Response.Listener<Rubric> rubricUpdateSuccessListener() {
		return new Response.Listener<Rubric>() {
			@Override
			public void onResponse(Rubric response) {
				mRubric = response;
				// The response can arrive after the fragment has been detached. Sorting then would
				// touch resources and views that are no longer available.
				if (isAdded()) {
					sortRubric();
				}
			}
		};
	}

	/** Shows the network error cell if no rubric has been loaded yet. */
	private Response.ErrorListener rubricUpdateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mRubric == null && mViewPager.getChildCount() == 1) {
					((RubricLevelView) mViewPager.getChildAt(0)).showError();
				}
				error.printStackTrace();
			}
		};
	}

	@Override
	public void retryDownload() {
		updateRubric();
	}
}
