/*
 * A UserSetting that stamps its settings type with its simple class name, then passes itself and
 * its class to UserSetting's server update.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

public class TaskSubmission extends UserSetting
{
    //<editor-fold desc="Static Constants">
    public static final String TAG = TaskSubmission.class.getSimpleName();
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void updateOnServer(Context context)
    {
        // TAG is the simple class name, TaskSubmission, so that string becomes the settings type.
        this.setSettingsType(TAG);
        super.updateOnServer(context, TaskSubmission.class, this);
    }
    //</editor-fold>
}
