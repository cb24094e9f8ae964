/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.events;

import org.imsglobal.caliper.entities.Entity;
import org.imsglobal.caliper.entities.agent.Person;
import org.imsglobal.caliper.entities.agent.SoftwareApplication;
import org.joda.time.DateTime;

/** A user logging in to or out of the app. */
public class SessionEvent extends Event {

    @Override
    public String getType() {
        return "SessionEvent";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final SessionEvent mEvent = new SessionEvent();

        public Builder actor(Person actor) {
            mEvent.actor = actor;
            return this;
        }

        public Builder action(String action) {
            mEvent.action = action;
            return this;
        }

        public Builder object(Entity object) {
            mEvent.object = object;
            return this;
        }

        public Builder generated(Entity generated) {
            mEvent.generated = generated;
            return this;
        }

        public Builder eventTime(DateTime eventTime) {
            mEvent.eventTime = eventTime;
            return this;
        }

        public Builder edApp(SoftwareApplication edApp) {
            mEvent.edApp = edApp;
            return this;
        }

        public SessionEvent build() {
            return mEvent;
        }
    }
}
