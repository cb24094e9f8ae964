/*
 * Stand-in for the sign-in step of Dropbox's Android SDK (a sign-in service that can't be had
 * here). The app asks for sign-in with an intent for result; the sign-in screen answers with the
 * account's access token and id as extras, which these members read.
 */
package com.dropbox.core.android;

import android.content.Intent;

public class Auth {

    public static final String ACTION_AUTHENTICATE = "com.dropbox.core.android.AUTHENTICATE";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_UID = "uid";

    /** The intent that asks the sign-in screen to sign in for the app. */
    public static Intent startOAuth2Authentication(String appKey) {
        // Dropbox's SDK takes a Context and starts the sign-in itself; this only builds the
        // intent.
        return new Intent(ACTION_AUTHENTICATE).putExtra(EXTRA_APP_KEY, appKey);
    }

    /** The access token of the sign-in's answer, or null when the user did not sign in. */
    public static String getOAuth2Token(Intent result) {
        return result == null ? null : result.getStringExtra(EXTRA_ACCESS_TOKEN);
    }

    public static String getUid(Intent result) {
        return result == null ? null : result.getStringExtra(EXTRA_UID);
    }
}
