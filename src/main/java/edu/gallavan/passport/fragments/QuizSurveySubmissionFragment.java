/*
 * Pages through an assessment's questions in a ViewPager, one AssessmentSubmissionFragment per
 * question, and submits the ids of the checked options. setAssessment must be called before the
 * view is created, because onCreateView builds the pages from the assessment's questions. Each
 * answer click updates whether every question is answered; for a quiz, it also moves to the next
 * page after half a second. Submitting checks the network, collects the checked ids from every
 * page, and passes them to a new SubmissionHelper. Cancel and successful submission go to the
 * host's SubmissionListener, and errors show an alert dialog.
 */
package edu.gallavan.passport.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.adapters.AssessmentPagerAdapter;
import edu.gallavan.passport.models.bll.Assessment;
import edu.gallavan.passport.models.bll.AssessmentQuestion;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.Quiz;
import edu.gallavan.passport.models.bll.Submission;
import edu.gallavan.passport.models.rest.ServerErrorResponse;
import edu.gallavan.passport.util.SubmissionHelper;
import edu.gallavan.passport.viewmodels.QuizSurveySubmissionModel;
import edu.gallavan.passport.views.QuizSurveySubmissionView;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class QuizSurveySubmissionFragment extends StudioKitFragment implements ViewPager.OnPageChangeListener {

	public static final String TAG = QuizSurveySubmissionFragment.class.getSimpleName();

	// Views
	/**
	 * The view used in information visualization.
	 */
	private QuizSurveySubmissionView mView;
	
	/**
	 * The Model for the associated View.
	 */
	private QuizSurveySubmissionModel mModel;
	
	/**
	 * The child fragment manager hosts the pager pages and the error alerts inside this fragment.
	 */
	private FragmentManager mSupportFragmentManager;
	
	private Assessment mAssessment;
	private ViewPager mPager;
	/**
	 * Static, so it is shared by all instances and replaced on each onCreateView. The pager
	 * adapter, the all-answered check and the option collection all read it.
	 */
	private static LinkedList<AssessmentSubmissionFragment> sFragmentList;
	/**
	 * It is called without a null check on cancel and on successful submission, so the host must
	 * set it before either can happen.
	 */
	private SubmissionListener mSubmissionListener;

	// Controls
	/**
	 * The interface to signal the host Activity for handoff events.
	 */
	public interface SubmissionListener {
		void onCancelPress();
		void onSubmissionSuccessful(Challenge assessment);
	}

	/**
	 * The listener used to receive View events such as button presses.
	 */
	private QuizSurveySubmissionView.ViewListener mViewListener = new QuizSurveySubmissionView.ViewListener() {

		@Override
		public void onCancelPress() {
			// Trigger the cancel presses for the Activity to handle changes.
			mSubmissionListener.onCancelPress();
		}
		
		@Override
		public void onSubmitPress() {
			// Validate that the user can submit, then submit the answers.
			validateAndSubmit();
			
		}

		@Override
		public void onNextPress() {
			// The pager keeps the index within the first and last page, so pressing Previous on
			// the first page or Next on the last page leaves the page unchanged.
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
		}

		@Override
		public void onPreviousPress() {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
		}
	};
	
	private void validateAndSubmit() {
		// Attempt to submit and assessment request.
		if(!StudioKit.isNetworkAvailable(mApplication)) {
			PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error), PassportApplication.STYLE_ALERT, mApplication);
			return;
		}

		mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);

		SubmissionHelper submissionHelper = new SubmissionHelper();
		// Answers are read when Submit is pressed, from every page's list.
		submissionHelper.setAssessmentOptions(getAssessmentOptions());
		submissionHelper.setListener(new SubmissionHelper.SubmissionListener() {
			
			@Override
			public void onResponse(Submission submission) {
                mApplication.dismissProgressLoader();
				mSubmissionListener.onSubmissionSuccessful(mAssessment);
			}
			
			@Override
			protected void onError() {
				mApplication.dismissProgressLoader();

				// This generic failure uses the same label for both the title and the detail.
				String addDetail = getString(R.string.problemWithSubmissionLabel);
				PassportApplication.showAlertDialogFragment(getString(R.string.problemWithSubmissionLabel), null,
					getActivity(), mSupportFragmentManager, addDetail);
			}

			@Override
			protected void onError(ServerErrorResponse response) {
				mApplication.dismissProgressLoader();
				PassportApplication.showAlertDialogFragment(response.getMessage(), null,
						getActivity(), mSupportFragmentManager, response.getMessage());

			}
		});
		submissionHelper.execute(getActivity(), mAssessment.getIdInteger());
	}
	
	/**
	 * ANDs isOneItemChecked over all pages. Once a page is unanswered, && skips the calls for the
	 * rest. With no pages it returns true.
	 */
	private Boolean questionsAllAnswered() {

		Boolean all = true;

		for(AssessmentSubmissionFragment frag : sFragmentList) {
			all = all && frag.isOneItemChecked();
		}

		return all;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Load the view and it's listener.
		mView = (QuizSurveySubmissionView) View.inflate(getActivity(), R.layout.quiz_survey_submission_fragment, null);
		mView.setViewListener(mViewListener);

		// mAssessment must be set by now. A null assessment fails at getAssessmentQuestions below.
		mModel = QuizSurveySubmissionModel.getInstance();
		mModel.setAssessment(mAssessment);
		mModel.setIsQuiz(mAssessment instanceof Quiz);
		mSupportFragmentManager = getChildFragmentManager();

		mPager = (ViewPager) mView.findViewById(R.id.contentPager);

		// Rebuilt on every view creation, replacing the pages of any earlier instance.
		sFragmentList = new LinkedList<>();

		Collection<AssessmentQuestion> questions = mAssessment.getAssessmentQuestions().getValues();
		// If the question values are null, the pager gets zero pages.
		if(questions != null) {
			for(AssessmentQuestion question : questions) {
				AssessmentSubmissionFragment frag = new AssessmentSubmissionFragment();
				frag.setAssessment(mAssessment);
				frag.setQuestion(question);
				frag.setViewListener(new AssessmentSubmissionFragment.ViewListener() {
					@Override
					public void onItemClicked() {
						// Recomputed on every click, so the permission to submit follows the
						// answers across all pages.
						mModel.setAllowSubmit(questionsAllAnswered());
						// Surveys stay on the current page; only quizzes auto-advance.
						if(!mModel.isQuiz()) return;
						// Taken now, while the fragment is attached: the user may leave before the timer runs.
						final Activity activity = getActivity();
						// A new Timer is created on each click, and its task runs off the UI
						// thread. That is why the page change is posted to the activity's UI
						// thread.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								// move to the next page
								if(mModel.getCurrentPage() + 1 < mModel.getTotalPages()) {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mPager.setCurrentItem(mModel.getCurrentPage() + 1, true);
										}
									});
								}
							}
						}, 500);
					}
				});
				sFragmentList.add(frag);
			}
		}

		AssessmentPagerAdapter adapter = new AssessmentPagerAdapter(mSupportFragmentManager, sFragmentList);
		mPager.setAdapter(adapter);
		// Keeps every page's fragment alive, so each list's checked items can still be read when
		// the answers are collected.
		mPager.setOffscreenPageLimit(sFragmentList.size());
		mPager.setOnPageChangeListener(this);

		// The page count and starting page feed the auto-advance check in the click listener.
		mModel.setTotalPages(sFragmentList.size());
		mModel.setCurrentPage(0);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mAssessment!=null) {
			PassportApplication.setSupportActionBarTitle(getActivity(), mAssessment.getName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mView != null) {
			mView.destroy();
		}
	}
	
	public void setAssessment(Assessment assessment) {
		this.mAssessment = assessment;
	}

	private Collection<Integer> getAssessmentOptions() {

        Collection<Integer> ids = new ArrayList<>(5);
		for(AssessmentSubmissionFragment frag : sFragmentList) {
			// Collects the checked item ids from each page in page order, narrowing each from long
			// to int.
			long[] itemIds = frag.getListView().getCheckedItemIds();
			if(itemIds.length > 0) {
				for(long l : itemIds) {
					ids.add((int) l);
				}
			}
		}

		return ids;
	}

	public void setSubmissionListener(SubmissionListener listener) {
		this.mSubmissionListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// record the page once the pager is settling on it
		if(state == ViewPager.SCROLL_STATE_SETTLING) {
			// Smooth moves from the buttons and the timer also settle, so the model's page follows
			// them as well as swipes.
			mModel.setCurrentPage(mPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * These callbacks are unused; page tracking happens in onPageScrollStateChanged.
	 */
	@Override
	public void onPageSelected(int position) {
	}
}
