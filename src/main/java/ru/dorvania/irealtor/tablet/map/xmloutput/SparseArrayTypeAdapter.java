/*
 * Converts a SparseArray to and from a JSON object for Gson. Each value is converted with the
 * value class given at construction, since the type of T is erased at run time.
 */
package ru.dorvania.irealtor.tablet.map.xmloutput;

import android.util.SparseArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson adapter for a SparseArray: saved as an object whose names are the keys, e.g.
 * {"3":{...},"4":{...}}.
 */
public class SparseArrayTypeAdapter<T> implements JsonSerializer<SparseArray<T>>, JsonDeserializer<SparseArray<T>> {

    private final Class<T> valueClass;

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public JsonElement serialize(SparseArray<T> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < src.size(); i++) {
            // Keys are written in the array's ascending key order, as decimal strings.
            result.add(String.valueOf(src.keyAt(i)), context.serialize(src.valueAt(i), valueClass));
        }
        return result;
    }

    @Override
    public SparseArray<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseArray<T> result = new SparseArray<T>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            // A name that is not a decimal int, e.g. "x", makes parseInt throw
            // NumberFormatException rather than JsonParseException.
            result.put(Integer.parseInt(entry.getKey()), context.<T>deserialize(entry.getValue(), valueClass));
        }
        return result;
    }
}
