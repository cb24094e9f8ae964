package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class UrlResource extends Resource {

	private static final long serialVersionUID = 778925658993916879L;

	@SerializedName("UrlString")
	private String urlString;

	public String getUrlString() {
		return urlString;
	}
}
