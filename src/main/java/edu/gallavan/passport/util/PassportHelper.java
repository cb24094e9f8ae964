/*
 * Static helpers for Passport screens, covering several separate jobs. They record activity
 * lifecycle calls in a "Logging" preferences file and build user-agent strings. They check the
 * device against a fixed list of models with an image-capture problem and keep a per-appointment
 * version store in a "Version" preferences file. The rest are a span that applies an asset font,
 * fade helpers that change view visibility, and whitespace trimming. The appointment methods share
 * the "Version" file keyed by the appointment id's string form, and a stored value of 0 reads the
 * same as no entry.
 */
package edu.gallavan.passport.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.AnimationUtils;

import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.util.support.UserAgentUtil;

import java.util.ArrayList;

public class PassportHelper {

	private static final String TAG = PassportHelper.class.getSimpleName();

    /**
     * Stores the name of the latest lifecycle call in the "Logging" preferences. commit writes
     * synchronously on the caller's thread.
     */
    public static void trackActivity(Activity activity, String lifeCycleCall) {
        StudioKit.infoLog(TAG, "Tracked: " + lifeCycleCall + " in " + activity.getClass().getSimpleName());
        SharedPreferences.Editor editor = activity.getSharedPreferences("Logging", Context.MODE_PRIVATE).edit();
        editor.putString("LastLifecycleCall", lifeCycleCall);
        // The put above and this removal share one editor, and the later edit for the key wins, so
        // onDestroy leaves the key cleared.
        if (lifeCycleCall.equals("onDestroy")) {
            editor.remove("LastLifecycleCall");
            editor.commit();
        } else {
            editor.commit();
        }
    }

    public static String getUserAgent() {
        // Fixed app name and values passed to the shared user-agent builder; this variant ignores
        // the context and is the one used for the Caliper Session extension.
        return UserAgentUtil.getUserAgent("Passport", "1.7.9", 28);
    }

    /**
     * Builds model/Android release/versionName; for example an unknown model on KitKat with
     * version name 2.0 gives "Unknown device/Android 4.4/2.0".
     */
    public static String getUserAgent(Context applicationContext) {
        String deviceInformation = android.os.Build.MODEL;

        if (deviceInformation.equals(android.os.Build.UNKNOWN)) {
            deviceInformation = "Unknown device";
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        deviceInformation += "/Android ";

        // Only SDK levels from ECLAIR_MR1 to KITKAT are mapped; for any other level nothing is
        // appended, so "/Android " is followed directly by the next "/".
        switch (sdkVersion) {
            case Build.VERSION_CODES.ECLAIR_MR1:
                deviceInformation += "2.1";
                break;
            case Build.VERSION_CODES.FROYO:
                deviceInformation += "2.2";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                deviceInformation += "2.3";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                deviceInformation += "3.0";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                deviceInformation += "3.1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                deviceInformation += "3.2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                deviceInformation += "4.0";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                deviceInformation += "4.1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                deviceInformation += "4.2";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                deviceInformation += "4.3";
                break;
            case Build.VERSION_CODES.KITKAT:
                deviceInformation += "4.4";
                break;
        }
        String applicationVersion;
        try {
            applicationVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            StudioKit.debugLog(TAG, "Unable to retrieve versionName from package information.");
            applicationVersion = "";
        }
        deviceInformation += "/" + applicationVersion;

        return deviceInformation;
    }

    /**
     * Compares the exact, case-sensitive BRAND/PRODUCT/DEVICE triple against a fixed list that is
     * rebuilt on each call.
     */
    public static boolean hasImageCaptureBug() {
        ArrayList<String> devices = new ArrayList<>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);
    }

    /**
     * Stores the version under the appointment id's string form and returns whether commit
     * succeeded; a null id becomes the key "null".
     */
    public static boolean saveAppointmentToPreferences(Context context, Integer appointmentId, Long versionNumber) {
        SharedPreferences preferences = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(String.valueOf(appointmentId), versionNumber);
        return editor.commit();
    }

    public static boolean isAppointmentInPreferences(Context context, Integer appointmentId) {
        Long currentVersion = getAppointmentIdFromPreferences(context, appointmentId);
        // A stored version of 0 cannot be told apart from a missing entry, so it reports false.
        return currentVersion != 0;
    }

    /**
     * Returns the stored version number for the appointment, or 0 when none is stored.
     */
    public static Long getAppointmentIdFromPreferences(Context context, Integer appointmentId) {
        SharedPreferences preferences = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        return preferences.getLong(String.valueOf(appointmentId), 0);
    }

    /**
     * Removes the appointment's entry and returns whether the commit succeeded.
     */
    public static boolean removeAppointmentFromPreferences(Context context, Integer appointmentId) {
        SharedPreferences preferences = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(String.valueOf(appointmentId));
        return editor.commit();
    }

    /**
     * Span that sets one font for both measuring and drawing, so layout and rendering use the same
     * metrics.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        /**
         * Holds up to 12 typefaces keyed by font name.
         */
        private LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

        private Typeface mTypeface;

        public TypefaceSpan(Context context, String typefaceName) {
            mTypeface = sTypefaceCache.get(typefaceName);

            if (mTypeface == null) {
                // Loads assets/fonts/<name>.ttf, so the name passed in must match a .ttf file
                // under fonts in the assets.
                mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), String.format("fonts/%s.ttf", typefaceName));

                // Cache the loaded Typeface
                sTypefaceCache.put(typefaceName, mTypeface);
            }
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
        }
    }

    /**
     * Starts the platform fade-in for VISIBLE and fade-out for any other state, then sets the
     * visibility at once. A null view is ignored, which also lets the bulk methods skip null
     * entries.
     */
    private static void animateAndChange(Integer state, Context context, View view) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(context, state.equals(View.VISIBLE) ? android.R.anim.fade_in : android.R.anim.fade_out));
            view.setVisibility(state);
        }
    }

    public static void fadeToInvisibleView(View view, Context context) {
        animateAndChange(View.INVISIBLE, context, view);
    }

    public static void fadeToGoneView(View view, Context context) {
        animateAndChange(View.GONE, context, view);
    }

    public static void fadeToVisibleView(View view, Context context) {
        animateAndChange(View.VISIBLE, context, view);
    }

    /**
     * A null array is ignored, and animateAndChange skips each null element.
     */
    public static void fadeManyToInvisible(Context context, View... views) {
        if (views != null) {
            for (View v : views) {
                animateAndChange(View.INVISIBLE, context, v);
            }
        }
    }

    public static void fadeManyToGone(Context context, View... views) {
        if (views != null) {
            for (View v : views) {
                animateAndChange(View.GONE, context, v);
            }
        }
    }

    public static void fadeManyToVisible(Context context, View... views) {
        if (views != null) {
            for (View v : views) {
                animateAndChange(View.VISIBLE, context, v);
            }
        }
    }

    /**
     * Moves i forward past leading whitespace and j back past trailing whitespace; for "  ab " i
     * ends at 2 and j at 4, giving "ab".
     */
    public static CharSequence trimWhitespace(CharSequence source) {
        int i = 0;

        int j = source.length();

        while ((i < j) && (Character.isWhitespace(source.charAt(i)))) {
            i++;
        }

        // The j > i check stops the back scan at the front index, so an all-whitespace input gives
        // an empty sequence.
        while ((j > i) && (Character.isWhitespace(source.charAt(j - 1)))) {
            j--;
        }

        return source.subSequence(i, j);
    }
}
