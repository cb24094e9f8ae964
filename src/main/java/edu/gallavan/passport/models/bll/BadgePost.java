package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class BadgePost extends Post {

	private static final long serialVersionUID = 258704843187784595L;

	@SerializedName("BadgeId")
	private Integer badgeId;

	public Integer getBadgeId() {
		return badgeId;
	}
}
