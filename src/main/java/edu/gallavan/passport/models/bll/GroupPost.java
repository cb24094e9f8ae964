/*
 * Adds a ReferentId integer, read from that JSON key, to the fields a Post already carries.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class GroupPost extends Post {

	private static final long serialVersionUID = 1626297234246855616L;

	@SerializedName(value = "ReferentId")
	private Integer referentId;
	
	public Integer getReferentId() {
		return referentId;
	}

	public void setReferentId(Integer referentId) {
		this.referentId = referentId;
	}

}
