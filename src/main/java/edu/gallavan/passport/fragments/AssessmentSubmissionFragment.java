/*
 * Shows one assessment question's options as a checkable list and tells the owner when a row is
 * tapped. The owner sets the question and assessment before the view is created, and the listener
 * before any tap. onCreateView builds the adapter from the question. onActivityCreated then fills
 * it with the question's options and picks multiple choice for a Survey, single choice otherwise.
 * isOneItemChecked lets the owner test for a selection.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Assessment;
import edu.gallavan.passport.models.bll.AssessmentOption;
import edu.gallavan.passport.models.bll.AssessmentQuestion;
import edu.gallavan.passport.models.bll.Survey;
import edu.gallavan.passport.views.AssessmentSubmissionView;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.Collection;

public class AssessmentSubmissionFragment extends StudioKitListFragment
{
	// Model Variables
	private AssessmentQuestion							mAssessmentQuestion;
	private Assessment									mAssessment;

	// View Variables
	private ViewListener								mViewListener;
	private AssessmentSubmissionView.QuestionAdapter	mQuestionAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		AssessmentSubmissionView view = (AssessmentSubmissionView) View.inflate(getActivity(),
				R.layout.assessment_submission_fragment, null);

		// The adapter is an inner class of the inflated view, so it is bound to that view
		// instance.
		mQuestionAdapter = view.new QuestionAdapter(getActivity(), mAssessmentQuestion);
		setListAdapter(mQuestionAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// populate the view
		Collection<AssessmentOption> options = mAssessmentQuestion.getAssessmentOptions().getValues();

		// A null or empty option collection leaves the list empty.
		if (options != null && !options.isEmpty())
			for (AssessmentOption o : options)
				mQuestionAdapter.add(o);

		// Any assessment that is not a Survey, including null, gets single choice.
		if (mAssessment instanceof Survey)
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		else
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position and id are not passed on; the owner reads the selection back, for
				// example through isOneItemChecked.
				mViewListener.onItemClicked();
			}
		});
	}

	public void setQuestion(AssessmentQuestion assessmentQuestion)
	{
		mAssessmentQuestion = assessmentQuestion;
	}

	public void setAssessment(Assessment assessment)
	{
		mAssessment = assessment;
	}

	public Boolean isOneItemChecked()
	{
		// This is true when at least one row is checked; in single-choice mode at most one can be.
		if (getListView().getCheckedItemIds().length > 0)
			return true;

		return false;
	}

	public void setViewListener(ViewListener listener)
	{
		this.mViewListener = listener;
	}

	/**
	 * Used by listeners to listen for activity based events
	 */
	public interface ViewListener
	{
		public void onItemClicked();
	}
}
