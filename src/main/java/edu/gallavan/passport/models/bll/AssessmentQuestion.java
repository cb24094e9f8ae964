/*
 * Gson data model of one assessment question: the question text and the AssessmentOptions read
 * from the server's "AssessmentOptions" key.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

public class AssessmentQuestion extends BaseModel {

	private static final long serialVersionUID = 483712109365201784L;

	@SerializedName("Text")
	private String text;

	@SerializedName("AssessmentOptions")
	private AssessmentOptions assessmentOptions;

	public String getText() {
		return text;
	}

	public AssessmentOptions getAssessmentOptions() {
		return assessmentOptions;
	}
}
