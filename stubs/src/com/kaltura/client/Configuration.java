/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client;

public class Configuration {

    private String mEndpoint;
    private ServiceResponseTypeFormat mFormat;

    public void setEndpoint(String endpoint) {
        mEndpoint = endpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    /** This replacement reads JSON answers only, so the format is kept but JSON is asked for. */
    public void setServiceResponseTypeFormat(ServiceResponseTypeFormat format) {
        mFormat = format;
    }
}
