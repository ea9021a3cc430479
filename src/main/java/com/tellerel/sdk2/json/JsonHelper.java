/*
 * Thin wrapper that converts objects to and from JSON text through one shared Gson instance.
 */
package com.tellerel.sdk2.json;

import com.google.gson.Gson;

public class JsonHelper {
    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * null for empty text.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
