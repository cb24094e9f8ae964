/*
 * Gson data model of one agreement, with its name, its content text and the current user's
 * acceptance flag, all read-only to callers. isAgreed treats an absent "Agreed" value as false.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

/**
 * An agreement that users accept, and whether the current user has.
 */
public class Agreement extends BaseModel {

	private static final long serialVersionUID = 4718032617140928113L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Content")
	private String content;

	@SerializedName("Agreed")
	private Boolean agreed;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public boolean isAgreed() {
		return agreed != null && agreed;
	}
}
