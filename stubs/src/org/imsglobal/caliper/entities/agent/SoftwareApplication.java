/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.entities.agent;

import org.imsglobal.caliper.entities.Entity;

public class SoftwareApplication extends Entity {

    @Override
    public String getType() {
        return "SoftwareApplication";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Entity.Builder<SoftwareApplication, Builder> {
        Builder() {
            super(new SoftwareApplication());
        }
    }
}
