package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

/**
 * A quiz or survey challenge: its questions, each with answer options.
 */
public class Assessment extends Challenge {

	private static final long serialVersionUID = 379532023327569009L;

	/**
	 * Questions arrive nested in the challenge; null when the JSON leaves them out.
	 */
	@SerializedName("AssessmentQuestions")
	private AssessmentQuestions assessmentQuestions;

	public AssessmentQuestions getAssessmentQuestions() {
		return assessmentQuestions;
	}
}
