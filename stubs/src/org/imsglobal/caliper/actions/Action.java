/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.actions;

public enum Action {
    LOGGED_IN("LoggedIn"), LOGGED_OUT("LoggedOut");

    private final String mValue;

    Action(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
