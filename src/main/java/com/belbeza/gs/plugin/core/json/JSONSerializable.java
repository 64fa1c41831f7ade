/*
 * Turns a subclass into JSON by reflection. getFields yields its public fields, inherited ones
 * included, and static fields are skipped. Each value goes through toJSONValue, which recurses
 * into nested serializables and arrays. toJSON returns the resulting object as text.
 */
package com.belbeza.gs.plugin.core.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A value sent to the game as JSON: every public instance field under its own name. Nested
 * serializables become objects, arrays become arrays, enums their names, null stays null.
 */
public abstract class JSONSerializable {
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject object = new JSONObject();
        // getFields also returns public fields declared in superclasses; private and protected
        // fields never appear.
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                object.put(field.getName(), toJSONValue(field.get(this)));
            } catch (IllegalAccessException e) {
                // A reflection access failure becomes a JSONException carrying only the message.
                throw new JSONException(e.getMessage());
            }
        }
        return object;
    }

    public String toJSON() throws JSONException {
        return toJSONObject().toString();
    }

    private static Object toJSONValue(Object value) throws JSONException {
        if (value == null) {
            // JSONObject.NULL keeps the key in the output with a null value; putting a plain null
            // into org.json's JSONObject would remove the key instead.
            return JSONObject.NULL;
        } else if (value instanceof JSONSerializable) {
            return ((JSONSerializable) value).toJSONObject();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value.getClass().isArray()) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJSONValue(Array.get(value, i)));
            }
            return array;
        }
        // Any other value goes in unchanged, for JSONObject to store as it is.
        return value;
    }
}
