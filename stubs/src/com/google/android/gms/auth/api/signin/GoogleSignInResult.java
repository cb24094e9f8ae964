/*
 * Stand-in for a Google sign-in result (a sign-in service that can't be had here). The sign-in
 * screen's answer comes back as an activity result whose extras name the account; fromIntent
 * reads it, and no account means the user cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    public static final String EXTRA_DISPLAY_NAME = "googleDisplayName";
    public static final String EXTRA_SERVER_AUTH_CODE = "googleServerAuthCode";

    private final GoogleSignInAccount mAccount;
    private final Status mStatus;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        mAccount = account;
        mStatus = status;
    }

    public static GoogleSignInResult fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_SERVER_AUTH_CODE)) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)), new Status(GoogleSignInStatusCodes.SUCCESS));
    }

    public boolean isSuccess() {
        // Google's result takes success from its status; here success means only that an account
        // is present.
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }

    public Status getStatus() {
        return mStatus;
    }
}
