/*
 * Tracks one assessment being taken: the current page, the page count, whether submission is
 * allowed and whether it is a quiz. All of these sit in one lazily created instance. Each setter
 * except setIsQuiz stores its value and then dispatches a matching event, so listeners read the
 * new value. Fields stay null until their setter is first called.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Assessment;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class QuizSurveySubmissionModel extends EventDispatcher {
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String CURRENT_PAGE_SET = "currentPageSet";
		public static final String TOTAL_PAGES_SET = "totalPagesSet";
		public static final String ALLOW_SUBMIT = "allowSubmit";
		public static final String ASSESSMENT_SET = "assessmentSet";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	
	private static QuizSurveySubmissionModel sInstance;
	
	public static QuizSurveySubmissionModel getInstance() {
		if (sInstance == null)
			sInstance = new QuizSurveySubmissionModel();
		return sInstance;
	}
	
	
	private Assessment mAssessment;
	/**
	 * Null until setCurrentPage runs; from then on it is never below 0.
	 */
	private Integer mCurrentPage;
	private Integer mTotalPages;
	private Boolean mAllowSubmit;
	private Boolean mIsQuiz;
	

	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	
	
	
	
	
	
	/* Getter/Setters */
	
	public void setCurrentPage(Integer mCurrentPage) {
		// Clamps null or negative input to 0: -2 stores 0 and 3 stores 3. There is no upper bound
		// against mTotalPages.
		if (mCurrentPage == null || mCurrentPage < 0)
			mCurrentPage = 0;
		this.mCurrentPage = mCurrentPage;
		notifyChange(ChangeEvent.CURRENT_PAGE_SET);
	}
	
	public Integer getCurrentPage() {
		return mCurrentPage;
	}
	
	public Integer getTotalPages() {
		return mTotalPages;
	}
	
	/**
	 * Stored unchecked, so null or negative totals pass through.
	 */
	public void setTotalPages(Integer mTotalPages) {
		this.mTotalPages = mTotalPages;
		notifyChange(ChangeEvent.TOTAL_PAGES_SET);
	}
	
	public Boolean getAllowSubmit() {
		return mAllowSubmit;
	}
	
	public void setAllowSubmit(Boolean mAllowSubmit) {
		this.mAllowSubmit = mAllowSubmit;
		notifyChange(ChangeEvent.ALLOW_SUBMIT);
	}

	/**
	 * Changes silently; no event is dispatched.
	 */
	public void setIsQuiz(Boolean mIsQuiz) {
		this.mIsQuiz = mIsQuiz;
	}

	/**
	 * Returns a Boolean that is null until setIsQuiz runs, so unboxing it in a condition can
	 * throw.
	 */
	public Boolean isQuiz() {
		return this.mIsQuiz;
	}

	public Assessment getAssessment() {
		return mAssessment;
	}

	public void setAssessment(Assessment mAssessment) {
		this.mAssessment = mAssessment;
		notifyChange(ChangeEvent.ASSESSMENT_SET);
	}
}
