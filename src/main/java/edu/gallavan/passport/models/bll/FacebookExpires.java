/*
 * Sends this user setting to the server after setting its settings type to FacebookExpires, so the
 * type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class FacebookExpires extends UserSetting {
	public static final String TAG = FacebookExpires.class.getSimpleName();
	private static final long serialVersionUID = -6166964275312631105L;

	/* BEHAVIOR */
	public void updateOnServer(Context context) {
		this.setSettingsType(TAG);
		super.updateOnServer(context, FacebookExpires.class, this);
	}

}
