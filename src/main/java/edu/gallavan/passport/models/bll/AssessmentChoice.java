/*
 * Records one answer in an assessment by linking a submission and a question to the option chosen,
 * by id and, where present, by nested object. Gson maps each field by its SerializedName, so JSON
 * keys must match those strings exactly.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

public class AssessmentChoice extends BaseModel {

	/**
	 * The id fields are boxed Integers, so a key missing from the JSON leaves null rather than
	 * zero.
	 */
	@SerializedName("AssessmentOptionId")
	private Integer assessmentOptionId;

	@SerializedName("SubmissionId")
	private Integer submissionId;

	/**
	 * Nested question and option objects may be absent even when their ids are set.
	 */
	@SerializedName("AssessmentQuestion")
	private AssessmentQuestion assessmentQuestion;

	@SerializedName("AssessmentOption")
	private AssessmentOption assessmentOption;

	@SerializedName("AssessmentQuestionId")
	private Integer assessmentQuestionId;

	public Integer getAssessmentOptionId() {
		return assessmentOptionId;
	}

	public void setAssessmentOptionId(Integer assessmentOptionId) {
		this.assessmentOptionId = assessmentOptionId;
	}

	public Integer getSubmissionId() {
		return submissionId;
	}

	public void setSubmissionId(Integer submissionId) {
		this.submissionId = submissionId;
	}

	public AssessmentQuestion getAssessmentQuestion() {
		return assessmentQuestion;
	}

	public void setAssessmentQuestion(AssessmentQuestion assessmentQuestion) {
		this.assessmentQuestion = assessmentQuestion;
	}

	public AssessmentOption getAssessmentOption() {
		return assessmentOption;
	}

	public void setAssessmentOption(AssessmentOption assessmentOption) {
		this.assessmentOption = assessmentOption;
	}

	public Integer getAssessmentQuestionId() {
		return assessmentQuestionId;
	}

	public void setAssessmentQuestionId(Integer assessmentQuestionId) {
		this.assessmentQuestionId = assessmentQuestionId;
	}

}
