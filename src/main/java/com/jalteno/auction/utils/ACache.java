/*
 * Keeps string values as files under <cache>/ACache, one file per key, behind a single shared
 * instance; the JSON put and get methods convert to and from text and use the same files. Each
 * read, write and delete is synchronized on that instance, and I/O failures are logged, after
 * which reads give null.
 */
package com.jalteno.auction.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small string cache kept as one file per key under the app's cache folder, so it survives a
 * restart until the system clears the cache. JSON values are stored as their text.
 */
public class ACache {

    private static ACache sInstance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            // Only the cache folder is kept, not the context, so the first caller's context is not
            // held.
            sInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    public synchronized void put(String key, String value) {
        // Without append mode, a second put under the same key replaces the old value.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("ACache", "put " + key + " failed", e);
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    /**
     * Null when nothing is stored under key.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Reads until the buffer is full or the stream ends, so a file shorter than its
            // reported length gives only the bytes read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("ACache", "get " + key + " failed", e);
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        try {
            // A missing key and unparseable text both give null.
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal: key "a" is stored in the file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
