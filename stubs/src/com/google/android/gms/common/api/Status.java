/*
 * Stand-in for Google Play services' status (a sign-in service that can't be had here).
 */
package com.google.android.gms.common.api;

/**
 * Play services' Status also has isSuccess; this one has no such method.
 */
public class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
