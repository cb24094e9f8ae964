/*
 * Stand-in for Google Play services' connection result (a sign-in service that can't be had here).
 */
package com.google.android.gms.common;

/**
 * This holds nothing, unlike Play services' ConnectionResult, which carries an error code.
 */
public class ConnectionResult {
}
