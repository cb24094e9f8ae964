/*
 * Migrates a stored Dropbox OAuth1 key/secret pair to an OAuth2 token. When both values are
 * present, a background thread exchanges them, hands the new token to the application, disables
 * the old one and deletes the old preference keys. The listener is notified on every path:
 * missing, partial, upgraded or failed. Only the upgrade paths post the callback to the main
 * thread; the other paths call it directly on the caller's thread.
 */
package edu.gallavan.passport.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;

public class DropboxAuthUpgrade {

    /**
     * Preference keys holding the old OAuth1 token and secret, deleted once the upgrade has been
     * attempted.
     */
    private static final String ACCESS_KEY = "ACCESS_KEY";
    private static final String ACCESS_SECRET = "ACCESS_SECRET";

    private final PassportApplication mApp;
    /**
     * May be null, in which case no path notifies anyone.
     */
    private final DropboxUpdateListener mListener;

    public interface DropboxUpdateListener {
        void onTokenUpdated();
    }

    public DropboxAuthUpgrade(PassportApplication application, DropboxUpdateListener listener) {
        mApp = application;
        mListener = listener;
    }

    public void upgradeToken(final SharedPreferences prefs) {
        final String oldToken = prefs.getString(ACCESS_KEY, null);
        final String oldSecret = prefs.getString(ACCESS_SECRET, null);

        // Nothing to migrate, so the callback fires at once on the calling thread.
        if (oldToken == null && oldSecret == null) {
            if (mListener != null) {
                mListener.onTokenUpdated();
            }
            return;
        }

        if (oldToken != null && oldSecret != null) {
            final DbxOAuth1AccessToken oauth1Token = new DbxOAuth1AccessToken(oldToken, oldSecret);

            final DbxRequestConfig config = new DbxRequestConfig("Passport-Android/1.7.9");
            final String host = PassportApplication.DROPBOX_HOST;
            // App key and secret come from string resources, and one host serves all four Dropbox
            // endpoint roles.
            final DbxAppInfo info = new DbxAppInfo(mApp.getString(R.string.dropboxKey), mApp.getString(R.string.dropboxSecret),
                    new DbxHost(host, host, host, host));
            final DbxOAuth1Upgrader upgrader = new DbxOAuth1Upgrader(config, info);
            // The worker thread uses this handler to deliver the listener callback on the main
            // looper.
            final Handler uiHandler = new Handler(Looper.getMainLooper());

            // The upgrader makes network calls, so they run off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String oauth2Token = upgrader.createOAuth2AccessToken(oauth1Token);
                        mApp.storeDropboxToken(oauth2Token);
                        // The new token is stored before the old one is disabled. If disabling
                        // throws, the OAuth2 token is already saved and the catch below still
                        // clears the old keys.
                        upgrader.disableOAuth1AccessToken(oauth1Token);
                        removeOldTokens(prefs);
                        if (mListener != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onTokenUpdated();
                                }
                            });
                        }

                    } catch (DbxException e) {
                        e.printStackTrace();
                        // remove old tokens
                        removeOldTokens(prefs);
                        if (mListener != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onTokenUpdated();
                                }
                            });
                        }
                    }
                }
            }).start();
        } else {
            // remove old values
            SharedPreferences.Editor editor = prefs.edit();
            // Only one of the pair was stored, so no OAuth1 token can be built. The leftover value
            // is discarded and the listener is notified synchronously.
            editor.remove(ACCESS_KEY);
            editor.remove(ACCESS_SECRET);
            editor.apply();

            if (mListener != null) {
                mListener.onTokenUpdated();
            }
        }
    }

    /**
     * apply() writes asynchronously, so the keys vanish from memory at once but may reach disk
     * later.
     */
    private void removeOldTokens(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(ACCESS_KEY);
        editor.remove(ACCESS_SECRET);
        editor.apply();
    }
}
