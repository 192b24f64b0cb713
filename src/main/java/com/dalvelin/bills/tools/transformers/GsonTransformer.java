/*
 * Turns JSON text or arrays into model objects with one shared Gson instance.
 */
package com.dalvelin.bills.tools.transformers;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the backend's JSON into the models.
 */
public class GsonTransformer {
    private static final Gson gson = new Gson();

    public static <T> T transform(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> ArrayList<T> transformList(JSONArray array, Class<T> type) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is reserialized and parsed alone. An element that is not an object
            // throws JSONException, and an empty array gives an empty list.
            list.add(transform(array.getJSONObject(i).toString(), type));
        }
        return list;
    }
}
