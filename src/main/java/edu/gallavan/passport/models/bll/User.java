/*
 * Maps a user record from JSON (Gson names the keys) on top of the base person type, and mirrors
 * part of it in a SharedPreferences store. The constructor reads the assertion count,
 * unfinished-badge count and employee number back, saveUserDetailsToPrefs writes them after the
 * base person save, and removeUserDetailsFromPrefs resets them after the base clear. All three use
 * the same resource-string keys, so a key changed in one place must change in all three for values
 * to survive the round trip.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.bll.StudioKitPerson;

public class User extends StudioKitPerson {
	
	public static final String TAG = User.class.getSimpleName();
	
	@SerializedName("AssertionCount")
	private Integer assertionCount;
	
	@SerializedName("UnfinishedBadgeCount")
	private Integer unfinishedBadgeCount;
	
	@SerializedName("IsDropboxAuthenticated")
	private Boolean isDropboxAuthenticated;
	
	@SerializedName("IsPurdueVerified")
	private Boolean isPurdueVerified;
	
	@SerializedName("EmployeeNumber")
	private String employeeNumber;
	
	public User() {
		super();
	}
	
	public User(final Context context, final SharedPreferences userPrefs) {
		super(context, userPrefs);
		// Missing keys fall back to 0 and an empty string, so these three fields are non-null
		// after this constructor. The Dropbox and verification flags are not read from preferences
		// and stay null.
		this.assertionCount = userPrefs.getInt(context.getString(R.string.awardedBadgesSettingsLabel), 0);
		this.unfinishedBadgeCount = userPrefs.getInt(context.getString(R.string.unfinishedBadgesSettingsLabel), 0);
		this.employeeNumber = userPrefs.getString(context.getString(R.string.employeeNumber), "");

	}
	
	/**
	 * Remove user details from Settings from the specified SharedPreferences.
	 * @param context - the context (typically the current activity)
	 * @param userPrefs - the SharedPreferences to modify
	 */
	public static void removeUserDetailsFromPrefs(final Context context, final SharedPreferences userPrefs) {
		StudioKit.debugLog(TAG, "Removing this person in Settings");
		// The base clear runs first and commits through its own calls; the editor below is a
		// separate batch applied afterwards.
		User.clearPersonFromPrefs(context, userPrefs);
		SharedPreferences.Editor settingsEditor = userPrefs.edit();
		// Clearing writes empty strings and zeros instead of removing the keys, so a User built
		// later from these preferences gets the same values the constructor would default to. The
		// id key is reset here but is not written by saveUserDetailsToPrefs.
		settingsEditor.putString(context.getString(R.string.idLabel), "");
		settingsEditor.putString(context.getString(R.string.employeeNumber), "");
		settingsEditor.putInt(context.getString(R.string.awardedBadgesSettingsLabel), 0);
		settingsEditor.putInt(context.getString(R.string.unfinishedBadgesSettingsLabel), 0);
		settingsEditor.apply();
	}
	
	/**
	 * Save user details so it can be retrieved from Settings
	 * @param context - the context (typically the current activity)
	 * @param userPrefs - the SharedPreferences to modify
	 */
	public void saveUserDetailsToPrefs(final Context context, final SharedPreferences userPrefs) {
		StudioKit.debugLog(TAG, "Adding this person in Settings");
		// The base person values are saved before the user-specific ones, in a separate editor.
		savePersonToPrefs(context, userPrefs);
		SharedPreferences.Editor settingsEditor = userPrefs.edit();
		settingsEditor.putString(context.getString(R.string.employeeNumber), this.getEmployeeNumber());
		// putInt takes an int, so the Integer counts are unboxed here and must be non-null when
		// this is called, for example after JSON that lacked either count.
		settingsEditor.putInt(context.getString(R.string.awardedBadgesSettingsLabel), this.getAssertionCount());
		settingsEditor.putInt(context.getString(R.string.unfinishedBadgesSettingsLabel), this.getUnfinishedBadgeCount());
		settingsEditor.apply();
	}

	public Integer getAssertionCount() {
		return assertionCount;
	}

	public void setAssertionCount(Integer assertionCount) {
		this.assertionCount = assertionCount;
	}

	public Integer getUnfinishedBadgeCount() {
		return unfinishedBadgeCount;
	}

	public void setUnfinishedBadgeCount(Integer unfinishedBadgeCount) {
		this.unfinishedBadgeCount = unfinishedBadgeCount;
	}

	public Boolean getPurdueVerified() {
		return isPurdueVerified;
	}

	public void setPurdueVerified(Boolean isPurdueVerified) {
		this.isPurdueVerified = isPurdueVerified;
	}

	public Boolean getDropboxAuthenticated() {
		return isDropboxAuthenticated;
	}

	public void setDropboxAuthenticated(Boolean isDropboxAuthenticated) {
		this.isDropboxAuthenticated = isDropboxAuthenticated;
	}

	public String getEmployeeNumber() {
		return this.employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	
}
