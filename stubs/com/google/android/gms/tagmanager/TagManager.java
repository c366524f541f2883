// Stand-in for Google Tag Manager: one per process; the servers can't be reached, so a container
// always holds the values of the default container resource (a plain JSON object).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one instance per process, with one DataLayer shared by all its callers.
 */
public class TagManager {
    static final String TAG = "TagManager";

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    /**
     * Never contacts the servers and always parses the default resource as plain JSON, unlike Tag
     * Manager, which prefers a saved or downloaded container.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        Log.i(TAG, "loadContainerPreferNonDefault " + containerId + " resource " + defaultContainerResourceId);
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            JSONObject values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new PendingResult<>(new ContainerHolder(Status.RESULT_SUCCESS, new Container(values)));
        } catch (Exception e) {
            Log.i(TAG, "default container unreadable: " + e);
            return new PendingResult<>(new ContainerHolder(new Status(CommonStatusCodes.INTERNAL_ERROR), null));
        }
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
