/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

import java.util.LinkedHashMap;
import java.util.Map;

/** A thing that Caliper describes: its id, type, name, dates and extensions. */
public abstract class Entity {

    protected String id;
    protected String name;
    protected DateTime dateCreated;
    protected DateTime dateModified;
    protected final Map<String, Object> extensions = new LinkedHashMap<>();

    @JsonProperty("@context")
    public String getContext() {
        return "http://purl.imsglobal.org/ctx/caliper/v1p1";
    }

    public abstract String getType();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DateTime getDateCreated() {
        return dateCreated;
    }

    public DateTime getDateModified() {
        return dateModified;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    /** Fills an entity of type E; each setter returns the builder B. */
    public abstract static class Builder<E extends Entity, B extends Builder<E, B>> {

        protected final E entity;

        protected Builder(E entity) {
            this.entity = entity;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B id(String id) {
            entity.id = id;
            return self();
        }

        public B name(String name) {
            entity.name = name;
            return self();
        }

        public B dateCreated(DateTime dateCreated) {
            entity.dateCreated = dateCreated;
            return self();
        }

        public B dateModified(DateTime dateModified) {
            entity.dateModified = dateModified;
            return self();
        }

        public B extensions(Map<String, ?> extensions) {
            entity.extensions.putAll(extensions);
            return self();
        }

        public B extension(String key, Object value) {
            entity.extensions.put(key, value);
            return self();
        }

        public E build() {
            return entity;
        }
    }
}
