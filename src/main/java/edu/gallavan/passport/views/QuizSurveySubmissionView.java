/*
 * Binds the navigation bar of a quiz or survey submission screen to the shared
 * QuizSurveySubmissionModel instance. Once the layout is inflated, onFinishInflate looks up the
 * buttons and labels, applies fonts, and routes each button press to the ViewListener. It then
 * subscribes four event listeners to the model by event name. When those events fire, the
 * listeners pull the challenge name, page position, page count and submit permission from the
 * model and update text and visibility. destroy drops those four event names from the model again.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.viewmodels.QuizSurveySubmissionModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

public class QuizSurveySubmissionView extends LinearLayout {

	/**
	 * Shared instance obtained in the constructor; every listener below reads its state from the
	 * model rather than from the event object it receives.
	 */
	private QuizSurveySubmissionModel	mModel;

	private TextView					mChallengeName;
	private Button						mSubmitButton;
	private Button						mPreviousButton;
	private Button						mNextButton;
	private TextView					mFraction;
	/**
	 * Receives every button press; it must be set before the first tap, because the click handlers
	 * call it without a null check.
	 */
	private ViewListener				mViewListener;

	public QuizSurveySubmissionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mModel = QuizSurveySubmissionModel.getInstance();
	}

	public void setViewListener(ViewListener listener) {
		mViewListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mViewListener.onCancelPress();
			}
		});
		cancelButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

		mChallengeName = (TextView) findViewById(R.id.challengeName);
		mChallengeName.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

		mSubmitButton = (Button) findViewById(R.id.submitButton);
		mSubmitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mViewListener.onSubmitPress();
			}
		});
		mSubmitButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

		mPreviousButton = (Button) findViewById(R.id.previousButton);
		mPreviousButton.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
		mPreviousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewListener.onPreviousPress();
			}
		});

		mFraction = (TextView) findViewById(R.id.progressFraction);
		mFraction.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

		mNextButton = (Button) findViewById(R.id.nextButton);
		mNextButton.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
		mNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewListener.onNextPress();

			}
		});

		// Subscriptions come last, after every view the listeners touch has been assigned, so any
		// event delivered after this point finds them in place.
		mModel.addListener("assessmentSet", quizSetListener);
		mModel.addListener("currentPageSet", pageChangeListener);
		mModel.addListener("totalPagesSet", totalPagesListener);
		mModel.addListener("allowSubmit", submitAllowedListener);
	}

	/**
	 * Unsubscribes by event name, undoing the four addListener calls made in onFinishInflate.
	 */
	public void destroy() {
		mModel.removeListeners("assessmentSet");
		mModel.removeListeners("currentPageSet");
		mModel.removeListeners("totalPagesSet");
		mModel.removeListeners("allowSubmit");
	}

	private final EventListener	quizSetListener			= new EventListener() {
															@Override
															public void onEvent(Event e) {
																// Change data
																mChallengeName.setText(mModel.getAssessment().getName());
															}
														};

	private final EventListener	submitAllowedListener	= new EventListener() {
															@Override
															public void onEvent(Event e) {
																// INVISIBLE rather than GONE keeps the button's slot
																// in the layout while it is hidden.
																mSubmitButton.setVisibility(mModel.getAllowSubmit() ? View.VISIBLE : View.INVISIBLE);
															}
														};

	private final EventListener	pageChangeListener		= new EventListener() {

															@Override
															public void onEvent(Event e) {

																// currentPage is zero-based. With currentPage 0 and
																// totalPages 3 the label reads 1/3, previous is
																// hidden and next is shown. At currentPage 2 the
																// label reads 3/3 and next is hidden.
																Integer currentPage = mModel.getCurrentPage();
																Integer totalPages = mModel.getTotalPages();
																if (currentPage < 1) {
																	mPreviousButton.setVisibility(View.INVISIBLE);
																} else {
																	mPreviousButton.setVisibility(View.VISIBLE);
																}

																if (currentPage < totalPages - 1) {
																	mNextButton.setVisibility(View.VISIBLE);
																} else {
																	mNextButton.setVisibility(View.INVISIBLE);
																}

																mFraction.setText((currentPage + 1) + "/" + totalPages);
															}
														};

	private final EventListener	totalPagesListener		= new EventListener() {

															@Override
															public void onEvent(Event e) {

																// This listener can only show the next button, when
																// there is more than one page. Hiding it is left to
																// pageChangeListener.
																if (mModel.getTotalPages() > 1) {
																	mNextButton.setVisibility(View.VISIBLE);
																}
															}
														};

	/**
	 * Callbacks for the four buttons; each click handler forwards straight to the matching method.
	 */
	public interface ViewListener {

		void onSubmitPress();

		void onNextPress();

		void onPreviousPress();

		void onCancelPress();

	}

}
