// Stand-in for Google Tag Manager's Container: reads values from the default container's JSON; a
// missing key reads as "".
package com.google.android.gms.tagmanager;

import android.util.Log;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        String value = values.optString(key, "");
        Log.i(TagManager.TAG, "getString " + key + "=" + value);
        return value;
    }
}
