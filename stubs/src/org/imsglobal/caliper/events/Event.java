/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.imsglobal.caliper.entities.Entity;
import org.imsglobal.caliper.entities.agent.Person;
import org.imsglobal.caliper.entities.agent.SoftwareApplication;
import org.joda.time.DateTime;

/** Something an actor did to an object, at a time, in an app. */
public abstract class Event {

    protected Person actor;
    protected String action;
    protected Entity object;
    protected Entity generated;
    protected DateTime eventTime;
    protected SoftwareApplication edApp;

    @JsonProperty("@context")
    public String getContext() {
        return "http://purl.imsglobal.org/ctx/caliper/v1p1";
    }

    public abstract String getType();

    public Person getActor() {
        return actor;
    }

    public String getAction() {
        return action;
    }

    public Entity getObject() {
        return object;
    }

    public Entity getGenerated() {
        return generated;
    }

    public DateTime getEventTime() {
        return eventTime;
    }

    public SoftwareApplication getEdApp() {
        return edApp;
    }
}
