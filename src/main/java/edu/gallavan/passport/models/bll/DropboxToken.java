/*
 * Sends this user setting to the server after setting its settings type to DropboxToken, so the
 * type is in place before the superclass call.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class DropboxToken extends UserSetting {
	public static final String TAG = DropboxToken.class.getSimpleName();
	private static final long serialVersionUID = -4076538105746817767L;

	/* BEHAVIOR */
	public void updateOnServer(Context context) {
		this.setSettingsType(TAG);
		super.updateOnServer(context, DropboxToken.class, this);
	}

}
