/*
 * Gson data model of a notification's text and image URL. Sorting a list of them puts the newest
 * created first, which needs a createdDate on each one.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

public class Notification extends BaseModel implements Comparable<Notification> {

	private static final long serialVersionUID = 461194080660983965L;

	@SerializedName("Text")
	private String text;

	@SerializedName("ImageUrl")
	private String imageUrl;

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** Ordered newest first. */
	@Override
	public int compareTo(Notification other) {
		return other.createdDate.compareTo(createdDate);
	}
}
