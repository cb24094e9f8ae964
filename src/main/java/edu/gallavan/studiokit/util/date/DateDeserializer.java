/*
 * Gson deserializer that reads an ISO 8601 timestamp string from JSON and returns it as a Date,
 * taken from the result of ISO8601.parse through getTime().
 */
package edu.gallavan.studiokit.util.date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // An object or array element makes getAsJsonPrimitive throw rather than yield a date.
        return ISO8601.parse(json.getAsJsonPrimitive().getAsString())
                .getTime();
    }

}
