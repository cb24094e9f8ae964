/*
 * Records the app's version name in a private preferences file and compares it with the value
 * stored by the previous launch. The constructor reads the old value, looks up the current
 * versionName and then saves it, so the comparison sees the prior run's value. Both versions are
 * kept in static fields, which stay null until an instance is built and are overwritten by each
 * new instance.
 */
package edu.gallavan.passport.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import edu.gallavan.studiokit.StudioKit;

public class LoginHelper {
    private static final String TAG = LoginHelper.class.getSimpleName();

    private static final String VERSION_KEY = "Version";

    private static String thisVersion;
    private static String lastVersion;

    private final SharedPreferences sp;

    public LoginHelper(Context context) {
        sp = context.getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE);
        // An empty default means no version was ever saved, which firstRunEver checks.
        lastVersion = sp.getString(VERSION_KEY, "");
        try {
            thisVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup stores "?", so the next launch that reads a real name counts as a
            // first run.
            thisVersion = "?";
            StudioKit.debugLog(TAG, "Could not get version name from manifest!");
        }
        // Saved after lastVersion was read, so the current launch still compares against the
        // previous value.
        saveVersionToPrefs(thisVersion);
    }

    public void saveVersionToPrefs(String version) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(VERSION_KEY, version);
        // commit() writes synchronously, so the stored version is on disk before the constructor
        // returns.
        editor.commit();
    }

    public void removeVersionFromPrefs() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(VERSION_KEY);
        editor.commit();
    }

    public static String getLastVersion() {
        return lastVersion;
    }

    public static String getThisVersion() {
        return thisVersion;
    }

    public boolean firstRun() {
        // True after any version change, including the very first launch, where lastVersion is
        // empty.
        return !lastVersion.equals(thisVersion);
    }

    public boolean firstRunEver() {
        return "".equals(lastVersion);
    }
}
