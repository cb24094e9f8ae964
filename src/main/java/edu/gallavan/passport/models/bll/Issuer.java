/*
 * Gson data model of a badge issuer, read-only to callers: its name, contact, organization and
 * origin URL, each kept as the plain string the server sends.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

/**
 * Who awards a badge.
 */
public class Issuer extends BaseModel {

	private static final long serialVersionUID = 6151994312740930122L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Contact")
	private String contact;

	@SerializedName("Organization")
	private String organization;

	@SerializedName("OriginUrl")
	private String originUrl;

	public String getName() {
		return name;
	}

	public String getContact() {
		return contact;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOriginUrl() {
		return originUrl;
	}
}
