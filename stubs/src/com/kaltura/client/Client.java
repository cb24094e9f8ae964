/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client;

import com.kaltura.client.enums.SessionType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Client {

    private final Configuration mConfiguration;
    private String mSessionId;

    public Client(Configuration configuration) {
        mConfiguration = configuration;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Makes a session (KS) locally, as Kaltura's clients do: the session's fields, signed with the
     * partner's admin secret, which the server checks.
     */
    public String generateSessionV2(String adminSecret, String userId, SessionType type, int partnerId,
                                    int expiry, String privileges) throws Exception {
        String fields = partnerId + ";" + userId + ";" + type.ordinal() + ";"
                + (System.currentTimeMillis() / 1000 + expiry) + ";" + privileges;
        // Kaltura's own clients build a v2 session by encrypting the fields with the secret. This
        // one signs them in plain text with HMAC-SHA256.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(adminSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(fields.getBytes(StandardCharsets.UTF_8)));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(fields.getBytes(StandardCharsets.UTF_8)) + "." + signature;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
