/*
 * Extends a challenge with flags for which kinds of submission content are required or accepted:
 * text, file, URL or video. Each flag is a nullable Boolean read from JSON. Only the
 * video-accepted getter turns its flag into a definite value, and it also checks the current login
 * account.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.PassportApplication;

public class ContentChallenge extends Challenge {

	@SerializedName(value = "TextRequired")
	private Boolean textRequired;
	
	@SerializedName(value = "FileRequired")
	private Boolean fileRequired;
	
	@SerializedName(value = "FileAccepted")
	private Boolean fileAccepted;
	
	@SerializedName(value = "UrlRequired")
	private Boolean urlRequired;
	
	@SerializedName(value = "UrlAccepted")
	private Boolean urlAccepted;
	
	@SerializedName(value = "VideoRequired")
	private Boolean videoRequired;
	
	@SerializedName(value = "VideoAccepted")
	private Boolean videoAccepted;
	
	/**
	 * Returns the raw flag, which is null when the JSON omitted it. Every other getter here does
	 * the same except isVideoAccepted.
	 */
	public Boolean isTextRequired() {
		return textRequired;
	}

	public void setIsTextRequired(Boolean textRequired) {
		this.textRequired = textRequired;
	}
	
	public Boolean isFileRequired() {
		return fileRequired;
	}
	
	public void setIsFileRequired(Boolean fileRequired) {
		this.fileRequired = fileRequired;
	}
	
	public Boolean isFileAccepted() {
		return fileAccepted;
	}
	
	public void setIsFileAccepted(Boolean fileAccepted) {
		this.fileAccepted = fileAccepted;
	}
	
	public Boolean isUrlRequired() {
		return urlRequired;
	}
	
	public void setIsUrlRequired(Boolean urlRequired) {
		this.urlRequired = urlRequired;
	}
	
	public Boolean isUrlAccepted() {
		return urlAccepted;
	}
	
	public void setIsUrlAccepted(Boolean urlAccepted) {
		this.urlAccepted = urlAccepted;
	}
	
	public Boolean isVideoRequired() {
		return videoRequired;
	}
	
	public void setIsVideoRequired(Boolean videoRequired) {
		this.videoRequired = videoRequired;
	}
	
	/**
	 * True only when the flag is exactly TRUE and PassportApplication reports the one Account
	 * constant compared here. A null or false flag gives false whatever the account.
	 */
	public Boolean isVideoAccepted() {
		return Boolean.TRUE.equals(videoAccepted) && 
				(PassportApplication.getLoginAccount() == PassportApplication.Account.Purdue);
	}

	public void setIsVideoAccepted(Boolean videoAccepted) {
		this.videoAccepted = videoAccepted;
	}
}
