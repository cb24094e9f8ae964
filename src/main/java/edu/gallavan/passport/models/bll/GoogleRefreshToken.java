/*
 * Sends this user setting to the server after setting its settings type to GoogleRefreshToken, so
 * the type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class GoogleRefreshToken extends UserSetting {
    public static final String TAG = GoogleRefreshToken.class.getSimpleName();
    private static final long serialVersionUID = 7241342392379962472L;
    
    /* BEHAVIOR */
    public void updateOnServer(Context context) {
        this.setSettingsType(TAG);
        super.updateOnServer(context, GoogleRefreshToken.class, this);
    }
}
