package edu.gallavan.passport.models.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.R;

/**
 * An authentication token that we store in the shared preferences.
 */
public class Token {
	
	@SerializedName("access_token")
	private String accessToken;
	
	@SerializedName("token_type")
	private String tokenType;
	
	@SerializedName("refresh_token")
	private String refreshToken;
	
	@SerializedName("expires_in")
	private Integer expiresIn;
	
	private long expires;
	
	public Token() {
		
	}
	
	/**
	 * When tokenType is exactly "bearer", the last two arguments are taken as given. Otherwise
	 * they are swapped, so a caller may pass the refresh token and the token type in either
	 * position. getFromPreferences relies on this: it passes the stored type second and the
	 * refresh token last.
	 */
	public Token(String accessToken, String refreshToken, Integer expiresIn, String tokenType) {
        // Accepts the token type and refresh token in either order
        if ("bearer".equals(tokenType)) {
            this.tokenType = tokenType;
            this.refreshToken = refreshToken;
        } else {
            this.tokenType = refreshToken;
            this.refreshToken = tokenType;   
        }
        // The expires field is not set here and stays 0 until setExpires is called.
        this.accessToken = accessToken;
		this.expiresIn = expiresIn;

    }
    
    /**
     * Remove the token values from the preferences.
     * @param context - the context (typically the current activity);
     */
    public static void clearTokenFromPrefs(Context context) {
    	// This must use the same preferences file name and keys as saveTokenToPrefs and
    	// getFromPreferences, or stale values will survive a clear.
    	SharedPreferences.Editor settingsEditor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        settingsEditor.remove(context.getString(R.string.userAccessTokenLabel));
        settingsEditor.remove(context.getString(R.string.userRefreshTokenLabel));
        settingsEditor.remove(context.getString(R.string.userTokenTypeLabel));
        settingsEditor.remove(context.getString(R.string.tokenExpirationLabel));
        // apply() writes asynchronously, so a read in the same process still sees the removals at
        // once.
        settingsEditor.apply();
    }
    
    /**
     * Build a token from the values stored in the user preferences.
     * @param context - the context (typically the current activity);
     * @return the token built from the stored values.
     */
    public static Token getFromPreferences(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    	// Missing entries read as "" for strings and 0 for the lifetime, so a cleared store still
    	// yields a Token object rather than null.
    	return new Token(settings.getString(context.getString(R.string.userAccessTokenLabel), ""), 
    			settings.getString(context.getString(R.string.userTokenTypeLabel), ""),
    			settings.getInt(context.getString(R.string.tokenExpirationLabel), 0),
    			settings.getString(context.getString(R.string.userRefreshTokenLabel), ""));
    }

	public String getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getTokenType() {
		return tokenType;
	}
	
	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
	
	public int getExpiresIn() {
		return expiresIn;
	}
	
	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}
	
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	
	/**
	 * Add this token to the user preferences
	 * @param context - the context (typically the current activity)
	 */
	public void saveTokenToPrefs(Context context) {
		final SharedPreferences.Editor settingsEditor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        settingsEditor.putString(context.getString(R.string.userAccessTokenLabel), accessToken);
        settingsEditor.putString(context.getString(R.string.userRefreshTokenLabel), refreshToken);
        settingsEditor.putString(context.getString(R.string.userTokenTypeLabel), tokenType);
        // Stored with putInt, so it must be read back with getInt under the same key.
        settingsEditor.putInt(context.getString(R.string.tokenExpirationLabel), this.expiresIn);
        settingsEditor.apply();
    }

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}
	
	
	
}
