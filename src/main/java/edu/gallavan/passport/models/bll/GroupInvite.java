/*
 * Gson data model of an invitation that names a group by id and carries a nullable status. Only
 * the status has a setter, so it is the one field a caller can change locally.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * An invitation to a group; status 1 accepts it and 2 declines it.
 */
public class GroupInvite extends BaseModel {

	private static final long serialVersionUID = 335634220014687334L;

	@SerializedName("GroupId")
	private Integer groupId;

	@SerializedName("Status")
	private Integer status;

	public Integer getGroupId() {
		return groupId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
