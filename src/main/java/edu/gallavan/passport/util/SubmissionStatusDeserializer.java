/*
 * Lets Gson read a SubmissionStatus from JSON. The element is read as an integer and passed to
 * SubmissionStatus.fromInteger, so a non-numeric value fails in getAsInt.
 */
package edu.gallavan.passport.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import edu.gallavan.passport.models.SubmissionStatus;

import java.lang.reflect.Type;

public class SubmissionStatusDeserializer implements JsonDeserializer<SubmissionStatus> {

    @Override
    public SubmissionStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return SubmissionStatus.fromInteger(json.getAsInt());
    }
}
