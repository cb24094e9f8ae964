/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.imsglobal.caliper.databind.JsonObjectMapper;
import org.imsglobal.caliper.request.Requestor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends envelopes to the collector named by its options. */
public class Client {

    private final String mId;
    private final Options mOptions;

    public Client(String id, Options options, Requestor.RequestorImpl requestor) {
        mId = id;
        mOptions = options;
    }

    public Options getOptions() {
        return mOptions;
    }

    /**
     * POSTs the envelope; a status other than 2xx throws a RuntimeException whose message ends
     * with ": status: " and the status.
     */
    void send(ObjectNode envelope) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mOptions.getHost()).openConnection();
            connection.setConnectTimeout(mOptions.getConnectionTimeout());
            connection.setReadTimeout(mOptions.getSocketTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", mOptions.getApiKey());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonObjectMapper.create(mOptions.getJsonInclude()).writeValueAsBytes(envelope));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new RuntimeException("Client " + mId + " was refused by the collector: status: " + status);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
