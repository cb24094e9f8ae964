package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

public class Notification extends BaseModel {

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
}
