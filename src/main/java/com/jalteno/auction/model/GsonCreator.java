package com.jalteno.auction.model;

import com.google.gson.Gson;

/**
 * One shared Gson instance for parsing server replies (Gson is thread-safe).
 */
public class GsonCreator {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
