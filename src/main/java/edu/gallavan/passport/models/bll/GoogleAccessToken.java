/*
 * Sends this user setting to the server after setting its settings type to GoogleAccessToken, so
 * the type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class GoogleAccessToken extends UserSetting {
    public static final String TAG = GoogleAccessToken.class.getSimpleName();
    private static final long serialVersionUID = 6268504211184527368L;
    
    /* BEHAVIOR */
    public void updateOnServer(Context context) {
        this.setSettingsType(TAG);
        super.updateOnServer(context, GoogleAccessToken.class, this);
    }

}
