/*
 * Gson data model of a post. It holds both the author's id and, under the "User" key, the author
 * record that comes with it.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * A discussion post and its author.
 */
public class Post extends BaseModel {

	private static final long serialVersionUID = 345823920541966496L;

	@SerializedName("Text")
	private String text;

	@SerializedName("UserId")
	private Integer userId;

	@SerializedName("User")
	private User user;

	public String getText() {
		return text;
	}

	public Integer getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}
}
