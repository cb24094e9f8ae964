/*
 * Sends this user setting to the server after setting its settings type to FacebookRefreshToken,
 * so the type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class FacebookRefreshToken extends UserSetting {
	public static final String TAG = FacebookRefreshToken.class.getSimpleName();
	private static final long serialVersionUID = -2256264704938521052L;

	/* BEHAVIOR */
	public void updateOnServer(Context context) {
		this.setSettingsType(TAG);
		super.updateOnServer(context, FacebookRefreshToken.class, this);
	}

}
