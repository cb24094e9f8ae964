/*
 * Post attached to a badge through its id. compareTo reverses the order of the inherited creation
 * dates, so lists sort newest first, and both dates must be set.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class BadgePost extends Post implements Comparable<BadgePost> {

	private static final long serialVersionUID = 258704843187784595L;

	@SerializedName("BadgeId")
	private Integer badgeId;

	public Integer getBadgeId() {
		return badgeId;
	}

	/** Ordered newest first. */
	@Override
	public int compareTo(BadgePost other) {
		return other.createdDate.compareTo(createdDate);
	}
}
