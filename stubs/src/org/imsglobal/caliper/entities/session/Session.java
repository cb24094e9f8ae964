/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.entities.session;

import org.imsglobal.caliper.entities.Entity;
import org.imsglobal.caliper.entities.agent.Person;
import org.joda.time.DateTime;

/** A user's session in the app, from when it started to when it ended. */
public class Session extends Entity {

    private Person actor;
    private DateTime startedAtTime;
    private DateTime endedAtTime;

    @Override
    public String getType() {
        return "Session";
    }

    public Person getActor() {
        return actor;
    }

    public DateTime getStartedAtTime() {
        return startedAtTime;
    }

    public DateTime getEndedAtTime() {
        return endedAtTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Entity.Builder<Session, Builder> {
        Builder() {
            super(new Session());
        }

        public Builder actor(Person actor) {
            entity.actor = actor;
            return this;
        }

        public Builder startedAtTime(DateTime time) {
            entity.startedAtTime = time;
            return this;
        }

        public Builder endedAtTime(DateTime time) {
            entity.endedAtTime = time;
            return this;
        }
    }
}
