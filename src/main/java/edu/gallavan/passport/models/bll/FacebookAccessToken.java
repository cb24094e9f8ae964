/*
 * Sends this user setting to the server after setting its settings type to FacebookAccessToken, so
 * the type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class FacebookAccessToken extends UserSetting {
	public static final String TAG = FacebookAccessToken.class.getSimpleName();
	private static final long serialVersionUID = 6887453506051235041L;

	/* BEHAVIOR */
	public void updateOnServer(Context context) {
		this.setSettingsType(TAG);
		super.updateOnServer(context, FacebookAccessToken.class, this);
	}

}
