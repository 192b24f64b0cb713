package com.dalvelin.bills.tools.transformers;

import com.google.gson.Gson;

/**
 * Reads the backend's JSON into the models.
 */
public class GsonTransformer {
    private static final Gson gson = new Gson();

    public static <T> T transform(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
