/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.request;

public class Requestor {

    /** How envelopes are sent: over HttpURLConnection. */
    public enum RequestorImpl { HTTP_URL }
}
