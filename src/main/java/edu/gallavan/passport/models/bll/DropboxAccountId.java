package edu.gallavan.passport.models.bll;

import android.content.Context;

/**
 * User setting holding the id of the user's Dropbox account, typed by class name.
 */
public class DropboxAccountId extends UserSetting {

	public static final String TAG = DropboxAccountId.class.getSimpleName();
	private static final long serialVersionUID = 3120915720985537121L;

	public void updateOnServer(Context context) {
		// The simple class name is the type sent, so renaming the class changes it.
		this.setSettingsType(TAG);
		super.updateOnServer(context, DropboxAccountId.class, this);
	}
}
