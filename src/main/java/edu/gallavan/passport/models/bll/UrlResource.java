package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class UrlResource extends Resource {

	private static final long serialVersionUID = 778925658993916879L;

	@SerializedName("UrlString")
	private String urlString;

	public UrlResource() {
	}

	public UrlResource(String urlString) {
		this.urlString = urlString;
	}

	public String getUrlString() {
		return urlString;
	}

	/** A link not yet saved has no id: links are the same when their addresses are. */
	@Override
	public int hashCode() {
		// Must take the same branch as equals, so that equal links hash alike.
		return getId() != null ? super.hashCode() : String.valueOf(urlString).hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (getId() != null) {
			return super.equals(other);
		}
		// String.valueOf turns a null address into "null", so two unsaved links without addresses
		// are equal.
		return other instanceof UrlResource && String.valueOf(urlString).equals(String.valueOf(((UrlResource) other).urlString));
	}
}
