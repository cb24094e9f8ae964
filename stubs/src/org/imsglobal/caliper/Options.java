/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper;

import com.fasterxml.jackson.annotation.JsonInclude;

/** Where and how the client sends: the collector URL, the Authorization value and the timeouts. */
public class Options {

    private String mHost;
    private String mApiKey;
    private final int mConnectionTimeout;
    private final int mSocketTimeout;
    private final JsonInclude.Include mJsonInclude;

    public Options(String host, String apiKey, int connectionTimeout, int socketTimeout, int connectionRequestTimeout,
                   JsonInclude.Include jsonInclude) {
        mHost = host;
        mApiKey = apiKey;
        mConnectionTimeout = Math.max(connectionTimeout, connectionRequestTimeout);
        mSocketTimeout = socketTimeout;
        mJsonInclude = jsonInclude == null ? JsonInclude.Include.ALWAYS : jsonInclude;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    int getSocketTimeout() {
        return mSocketTimeout;
    }

    JsonInclude.Include getJsonInclude() {
        return mJsonInclude;
    }
}
