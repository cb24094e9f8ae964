/*
 * Stand-in for a Google sign-in account (a sign-in service that can't be had here): the name and
 * the one-time code that the API server exchanges for its own token.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mDisplayName;
    private final String mServerAuthCode;

    public GoogleSignInAccount(String displayName, String serverAuthCode) {
        mDisplayName = displayName;
        mServerAuthCode = serverAuthCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
