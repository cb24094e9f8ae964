/*
 * Small replacement for the IMS Caliper sensor client, which is not served here: only the members
 * that CaliperHelper and PassportCaliperInfo call. It builds the events and entities, writes them
 * as JSON, and POSTs them in an envelope to the collector that it is given.
 */
package org.imsglobal.caliper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.joda.time.DateTime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Names the app's sensor and sends its data, in envelopes, through its registered clients. */
public class Sensor<T> {

    private final T mId;
    private final Map<String, Client> mClients = new LinkedHashMap<>();

    public Sensor(T id) {
        mId = id;
    }

    public void registerClient(String key, Client client) {
        mClients.put(key, client);
    }

    /** Sends the JSON data as one envelope from the given sensor through every client. */
    public void sendJson(Sensor<T> sensor, List<JsonNode> data) {
        ObjectNode envelope = JsonNodeFactory.instance.objectNode();
        envelope.put("sensor", String.valueOf(sensor.mId));
        envelope.put("sendTime", DateTime.now().toString());
        envelope.put("dataVersion", "http://purl.imsglobal.org/ctx/caliper/v1p1");
        ArrayNode array = envelope.putArray("data");
        array.addAll(data);
        for (Client client : mClients.values()) {
            client.send(envelope);
        }
    }
}
