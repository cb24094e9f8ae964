/*
 * Gson data model linking the user to a badge earned on a date. It carries three nullable Boolean
 * flags (pending, accepted and denied) that callers may change locally. Sorting a list of
 * assertions puts the latest earned first.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;
import java.util.Date;

/**
 * A badge awarded to the user, which the user accepts or declines.
 */
public class Assertion extends BaseModel implements Comparable<Assertion> {

	private static final long serialVersionUID = 950169628904504239L;

	@SerializedName("Badge")
	private Badge badge;

	@SerializedName("DateEarned")
	private Date dateEarned;

	@SerializedName("Pending")
	private Boolean pending;

	@SerializedName("Accepted")
	private Boolean accepted;

	@SerializedName("Denied")
	private Boolean denied;

	public Badge getBadge() {
		return badge;
	}

	public Date getDateEarned() {
		return dateEarned;
	}

	public Boolean getPending() {
		return pending;
	}

	public void setPending(Boolean pending) {
		this.pending = pending;
	}

	public Boolean getAccepted() {
		return accepted;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public Boolean getDenied() {
		return denied;
	}

	public void setDenied(Boolean denied) {
		this.denied = denied;
	}

	/** Ordered most recently earned first. */
	@Override
	public int compareTo(Assertion other) {
		// The comparison is reversed: the other's date is compared with this one's, so an
		// assertion earned later sorts before one earned earlier. Both dates must be non-null.
		return other.dateEarned.compareTo(dateEarned);
	}
}
