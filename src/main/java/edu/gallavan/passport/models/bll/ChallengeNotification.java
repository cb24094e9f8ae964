/*
 * Sends this user setting to the server after tagging it with its class name,
 * ChallengeNotification.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class ChallengeNotification extends UserSetting {
	public static final String TAG = ChallengeNotification.class.getSimpleName();

	/* BEHAVIOR */
	public void updateOnServer(Context context) {
		this.setSettingsType(TAG);
		super.updateOnServer(context, ChallengeNotification.class, this);
	}
	
}
