package edu.gallavan.passport.util;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds one process-wide Dropbox client.
 */
public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    /**
     * A second call is ignored while a client exists; call destroy first to switch to a different
     * access token.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("Passport-Android/1.7.9");
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static void destroy() {
        sDbxClient = null;
    }

    /**
     * Throws IllegalStateException until init has run; check isInitialized to avoid it.
     */
    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

    public static boolean isInitialized() {
        return (sDbxClient != null);
    }

}
