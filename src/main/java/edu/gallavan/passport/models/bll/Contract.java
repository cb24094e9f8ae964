/*
 * Gson data model pairing an agreement id with a user id, each nullable. It carries only the ids,
 * not the Agreement or user records themselves.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * The user's acceptance of an agreement.
 */
public class Contract extends BaseModel {

	private static final long serialVersionUID = 727415467254391768L;

	@SerializedName("AgreementId")
	private Integer agreementId;

	@SerializedName("UserId")
	private Integer userId;

	public Integer getAgreementId() {
		return agreementId;
	}

	public Integer getUserId() {
		return userId;
	}
}
