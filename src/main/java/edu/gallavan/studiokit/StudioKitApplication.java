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

import edu.gallavan.studiokit.bll.StudioKitPerson;
import edu.gallavan.studiokit.util.login.StudioKitLoginTask;
import edu.gallavan.studiokit.volley.StudioKitVolley;
import edu.gallavan.studiokit.widgets.CustomProgressDialog;

import java.util.HashMap;

/**
 * Base application of StudioKit apps: the shared progress loader, in-app message (crouton)
 * broadcasts and device checks.
 */
public class StudioKitApplication extends Application {

    private Dialog mProgressLoader;

    /** The person that a studiokit login signed in. */
    protected StudioKitPerson mLoggedInPerson;

    @Override
    public void onCreate() {
        super.onCreate();
        // Volley is set up here, before anything in the app can send requests.
        StudioKitVolley.init(this);
        // Copied into a static so studiokit code can read it without a Context.
        StudioKit.GOOGLE_OAUTH2_URL = getString(R.string.google_oauth2_url);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that can take the intent as startActivity
        // would.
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
        // Only the style's background resource and the duration are sent, not the style itself.
        crouton.putInt(StudioKit.CROUTON_STYLE_RESOURCE, style.getBackground());
        crouton.putInt(StudioKit.CROUTON_STYLE_DURATION, duration);
        Intent intent = new Intent(StudioKit.ACTION_CROUTON);
        intent.putExtra(StudioKit.CROUTON_KEY, crouton);
        // A local broadcast stays in this process; with no activity listening, nothing is shown.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void showProgressLoader(Context context, String title, String message, boolean indeterminate) {
        // Only one loader at a time: any shown one is dismissed first.
        dismissProgressLoader();
        mProgressLoader = ProgressDialog.show(context, title, message, indeterminate);
    }

    public void showCustomProgressLoader(Context context, int imgRes) {
        // Only one loader at a time: any shown one is dismissed first.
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
        // Cleared even when the dialog was not showing or dismiss failed, so no stale dialog is
        // kept.
        mProgressLoader = null;
    }

    public boolean isNetworkAvailable() {
        return StudioKit.isNetworkAvailable(this);
    }

    public void setLoggedInPerson(StudioKitPerson person) {
        mLoggedInPerson = person;
    }

    /**
     * Called once a studiokit login has kept the person; the app goes on from here.
     */
    public void didFinishLogin(Context context, StudioKitPerson person) {
    }

    /**
     * Called with the server's message once a studiokit account is registered.
     */
    public void didFinishRegistration(Context context, String message) {
        sendCroutonBroadcast(message, AppMsg.STYLE_INFO, context);
    }

    /**
     * Signs in, through the studiokit login call, the person that an outside sign-in matched.
     */
    public void handOffToLogin(Context context, String apiRoot, String securitySalt, HashMap<String, String> map) {
        StudioKitLoginTask.newInstance(this, context, apiRoot, securitySalt).execute(map);
    }
}
