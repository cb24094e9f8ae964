/*
 * Gson deserializer that chooses the concrete model class from the object's "$type" string. It
 * then has the context deserialize the same JSON into that class under
 * edu.gallavan.passport.models.bll, and returns null when no such class is found.
 */
package edu.gallavan.passport.util;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import edu.gallavan.studiokit.StudioKit;

import java.lang.reflect.Type;

public class PolymorphicDeserializer <T> implements JsonDeserializer<T> {

	private static final String TYPE = "$type";
	private static final String TAG = PolymorphicDeserializer.class.getSimpleName();
	
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The JSON must be an object with a "$type" primitive; if the key is missing, getAsString
        // is called on null and throws.
        JsonPrimitive prim = (JsonPrimitive) jsonObject.get(TYPE);
        String fullName = prim.getAsString();

        // Splits on "DTO" and keeps the second piece; for example "X.DTOs.Badge" splits into "X."
        // and "s.Badge", and removing every "s." leaves "Badge".
        String[] splitName = fullName.split("DTO");

        // Fall back to the full name if it has no DTO part
        String partialName = fullName;

        try {
            // With no "DTO" the split has one element, so this index throws and the full name is
            // kept.
            partialName = splitName[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            StudioKit.errorLog(TAG, "Error on server");
        }

        String cleanedName = partialName.replace("s.", "");

        Log.d("devtrace", cleanedName);

        Class<?> klass = null;
        try {
            // Looks the cleaned name up within the bll model package; if no class matches, the
            // error is logged and the method returns null.
            klass = Class.forName("edu.gallavan.passport.models.bll." + cleanedName);
            return context.deserialize(json, klass);
        } catch (ClassNotFoundException e) {
            StudioKit.errorLog(TAG, "Can't find class: ", new JsonParseException(e.getMessage()));
        }

        return null;
	}


	
}
