/*
 * Sends this user setting to the server after setting its settings type to GoogleExpires, so the
 * type is in place before delegating.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class GoogleExpires extends UserSetting {
    public static final String TAG = GoogleExpires.class.getSimpleName();
    private static final long serialVersionUID = -7391716805491141784L;
    
    /* BEHAVIOR */
    public void updateOnServer(Context context) {
        this.setSettingsType(TAG);
        super.updateOnServer(context, GoogleExpires.class, this);
    }
}
