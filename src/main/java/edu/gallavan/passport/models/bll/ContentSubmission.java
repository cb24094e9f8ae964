/*
 * A submission whose content is text, read from the server's "Text" key.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class ContentSubmission extends Submission {

	private static final long serialVersionUID = 349855792273802072L;

	@SerializedName("Text")
	private String text;

	public String getText() {
		return text;
	}
}
