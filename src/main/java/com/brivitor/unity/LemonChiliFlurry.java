/*
 * Builds one Flurry event at a time: EventOpen starts it and resets the parameter map,
 * EventAddParam fills the map, and EventSend logs it, either ending a timed event or sending a
 * plain one. LogError reports an error on its own.
 */
package com.brivitor.unity;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LemonChiliFlurry {
    private static final String TAG = "LCU:Flurry";
    private static void log(String msg) {
        Log.i(TAG,msg);
    }

    public LemonChiliFlurry() {
    }

    private String eventId;
    private Map<String,String> eventParams;
    private boolean eventTimed;

    /**
     * EventOpen must run first because it creates the map; a repeated key overwrites the earlier
     * value.
     */
    public void EventAddParam(String key, String value) {
        log("Adding param " + key + " " + value);
        eventParams.put(key,value);
    }

    public void EventOpen(String eventId, boolean timed) {
        log("Opening event " + eventId);
        this.eventId = eventId;
        eventParams = new HashMap<String, String>();
        this.eventTimed = timed;
        if(timed) FlurryAgent.logEvent(this.eventId, true);
    }


    public void EventSend() {
        log("Sending event " + eventId);
        if(eventTimed)
            FlurryAgent.endTimedEvent(eventId, eventParams);
        else
            FlurryAgent.logEvent(eventId, eventParams);
    }

    public void LogError(String title, String message) {
        log("Sending error " + title);
        FlurryAgent.onError(title, message, "Unity");
    }

}
