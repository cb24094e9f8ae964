package edu.gallavan.studiokit;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.devspark.appmsg.AppMsg;

import edu.gallavan.studiokit.widgets.CustomProgressDialog;

/**
 * Base application of StudioKit apps: the shared progress loader, in-app message (crouton)
 * broadcasts and device checks.
 */
public class StudioKitApplication extends Application {

    private Dialog mProgressLoader;

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Asks the visible StudioKitActivity to show a message in the given style, for the style's own
     * duration.
     */
    public static void sendCroutonBroadcast(String message, AppMsg.Style style, Context context) {
        sendCroutonBroadcast(message, style, context, style.getDuration());
    }

    public static void sendCroutonBroadcast(String message, AppMsg.Style style, Context context, int duration) {
        Bundle crouton = new Bundle();
        crouton.putString(StudioKit.CROUTON_MESSAGE, message);
        crouton.putInt(StudioKit.CROUTON_STYLE_RESOURCE, style.getBackground());
        crouton.putInt(StudioKit.CROUTON_STYLE_DURATION, duration);
        Intent intent = new Intent(StudioKit.ACTION_CROUTON);
        intent.putExtra(StudioKit.CROUTON_KEY, crouton);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void showProgressLoader(Context context, String title, String message, boolean indeterminate) {
        dismissProgressLoader();
        mProgressLoader = ProgressDialog.show(context, title, message, indeterminate);
    }

    public void showCustomProgressLoader(Context context, int imgRes) {
        dismissProgressLoader();
        mProgressLoader = new CustomProgressDialog(context, imgRes, CustomProgressDialog.Style.Rotate, 1000);
        mProgressLoader.show();
    }

    public void dismissProgressLoader() {
        if (mProgressLoader != null && mProgressLoader.isShowing()) {
            try {
                mProgressLoader.dismiss();
            } catch (IllegalArgumentException e) {
                // The window it belonged to is already gone.
                StudioKit.warnLog(StudioKit.TAG, e);
            }
        }
        mProgressLoader = null;
    }

    public boolean isNetworkAvailable() {
        return StudioKit.isNetworkAvailable(this);
    }
}
