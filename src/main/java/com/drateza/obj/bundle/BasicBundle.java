package com.drateza.obj.bundle;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the request bundles. Each subclass declares its parameters as public fields; the
 * request URL is the API host followed by getUrl(). The same object is also sent as JSON (Gson)
 * by the POST branch of the http helpers.
 */
public class BasicBundle {

    /**
     * The public instance fields as "key=value&key=value...". Values are written as they are (not
     * URL-encoded; callers that need it pre-encode, e.g. "%20"); null is written as an empty value;
     * numbers and booleans as their text; lists and other objects as JSON. Synthetic fields (the
     * outer reference this$0 of inner-class bundles) are skipped.
     */
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        for (Field field : getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (field.isSynthetic() || Modifier.isStatic(modifiers)) {
                continue;
            }
            Object value;
            try {
                // Bundles may be non-public inner classes, whose public fields still need this.
                field.setAccessible(true);
                value = field.get(this);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getName()).append('=').append(toText(value));
        }
        return sb.toString();
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof JSONArray || value instanceof JSONObject) {
            return value.toString();
        }
        return new Gson().toJson(value);
    }
}
