/*
 * A Submission that also carries the choices made in an assessment, which Gson reads from the JSON
 * key AssessmentChoices into a typed collection.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class AssessmentSubmission extends Submission {

	@SerializedName("AssessmentChoices")
	private AssessmentChoices assessmentChoices;

	public AssessmentChoices getAssessmentChoices() {
		return assessmentChoices;
	}

	public void setAssessmentChoices(AssessmentChoices assessmentChoices) {
		this.assessmentChoices = assessmentChoices;
	}

}
