/*
 * Holds one process-wide Dropbox v2 client. init builds it only when none exists, getClient throws
 * until then, and destroy clears it.
 */
package edu.gallavan.passport.util;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import edu.gallavan.passport.PassportApplication;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // A second init with a different token is ignored unless destroy ran first.
        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("Passport-Android/1.7.9");
            String host = PassportApplication.DROPBOX_HOST;
            sDbxClient = new DbxClientV2(requestConfig, accessToken, new DbxHost(host, host, host, host));
        }
    }

    public static void destroy() {
        sDbxClient = null;
    }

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
