// Stand-in for Google Play services' GoogleApiClient: the device's one Google account signs in on
// connect(), unless a test hook queued a connection failure.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    private static ConnectionResult nextConnectFailure;

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<String> apisAndScopes = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apisAndScopes.add(api.toString());
            return this;
        }

        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope.getScopeUri());
            return this;
        }

        /**
         * The view is ignored in this stub; the library uses it to place Games pop-ups.
         */
        public Builder setViewForPopups(View view) {
            return this;
        }

        /**
         * This build() accepts a builder to which no API was added; the library's build() throws
         * IllegalArgumentException when addApi() was never called.
         */
        public GoogleApiClient build() {
            Log.i(TAG, "build " + apisAndScopes);
            return new GoogleApiClient(connectionCallbacks, failedListeners);
        }
    }

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners) {
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Each call here posts a new sign-in that runs onConnected again, even on a connected client;
     * the library's connect() does nothing for a client that is already connected or connecting.
     */
    public void connect() {
        Log.i(TAG, "connect");
        final ConnectionResult failure = nextConnectFailure;
        nextConnectFailure = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(failure);
                }
            } else {
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // used by the stand-in services: their calls need a connected client, as the real ones do
    public static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    // test hook: the next connect() fails with this result instead of signing in
    public static void failNextConnect(ConnectionResult result) {
        nextConnectFailure = result;
    }
}
