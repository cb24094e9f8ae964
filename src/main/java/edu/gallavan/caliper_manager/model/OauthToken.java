package edu.gallavan.caliper_manager.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The token for the Caliper event store, kept in the preferences between runs. It expires
 * expires_in seconds after it was issued.
 */
public class OauthToken {

    private static final String PREFS_FILE = "caliper_token";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRATION = "expiration";

    private final String accessToken;
    private final String tokenType;
    private final String refreshToken;
    private final long expirationTime;

    /**
     * The expiry is counted from now; expires, the server's own text of it, is not read.
     */
    public OauthToken(String accessToken, String tokenType, Integer expiresIn, String refreshToken, String expires) {
        this(accessToken, tokenType, refreshToken,
                expiresIn == null ? 0 : System.currentTimeMillis() + expiresIn * 1000L);
    }

    private OauthToken(String accessToken, String tokenType, String refreshToken, long expirationTime) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.expirationTime = expirationTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** When the token expires, in milliseconds since the epoch; 0 if unknown. */
    public long getExpirationTimeLong() {
        return expirationTime;
    }

    /** The stored token; its access token is null when none is stored. */
    public static OauthToken getTokenFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return new OauthToken(prefs.getString(ACCESS_TOKEN, null), prefs.getString(TOKEN_TYPE, null),
                prefs.getString(REFRESH_TOKEN, null), prefs.getLong(EXPIRATION, 0));
    }

    public static void saveTokenToPrefs(OauthToken token, Context context) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString(ACCESS_TOKEN, token.accessToken)
                .putString(TOKEN_TYPE, token.tokenType)
                .putString(REFRESH_TOKEN, token.refreshToken)
                .putLong(EXPIRATION, token.expirationTime)
                .apply();
    }

    public static void clearTokenFromPrefs(Context context) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
