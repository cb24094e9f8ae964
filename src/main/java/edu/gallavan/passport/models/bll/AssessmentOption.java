/*
 * Gson data model of one answer option to an assessment question: its text and a nullable flag
 * telling whether it is a correct answer.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

public class AssessmentOption extends BaseModel {

	private static final long serialVersionUID = 471519678688948947L;

	@SerializedName("Text")
	private String text;

	@SerializedName("Correct")
	private Boolean correct;

	public String getText() {
		return text;
	}

	public Boolean getCorrect() {
		return correct;
	}
}
