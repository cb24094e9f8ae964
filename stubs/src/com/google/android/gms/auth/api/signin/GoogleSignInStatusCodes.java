/*
 * Stand-in for Google sign-in's status codes (a sign-in service that can't be had here).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;
}
