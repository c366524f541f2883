// Stand-in for Google Tag Manager's DataLayer: keeps each pushed value in a map and logs it.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> values = new HashMap<>();

    public void push(String key, Object value) {
        Log.i(TagManager.TAG, "push " + key + "=" + value);
        values.put(key, value);
    }
}
