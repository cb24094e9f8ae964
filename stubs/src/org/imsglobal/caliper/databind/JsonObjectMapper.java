/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper.databind;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.joda.time.DateTime;

/** The JSON mapper for Caliper data: dates in ISO 8601, fields included as asked. */
public class JsonObjectMapper {

    public static ObjectMapper create(JsonInclude.Include include) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(include);
        mapper.registerModule(new SimpleModule().addSerializer(DateTime.class, ToStringSerializer.instance));
        return mapper;
    }
}
