// Stand-in for Google Play Games' Snapshots: an in-memory server keeping saved games by name;
// commits, discards and deletes are logged under the tag "Games".
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saved games in one static map shared by every instance, so they last only as long as the
 * process; open hands out a copy, and only commitAndClose writes it back.
 */
public final class Snapshots {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;

    // snapshot name -> the stored snapshot (a copy is handed out on open)
    private static final Map<String, Snapshot> stored = new HashMap<>();

    public Snapshots() {
    }

    public static final class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public static final class CommitSnapshotResult implements Result {
        private final Status status;

        CommitSnapshotResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static final class DeleteSnapshotResult implements Result {
        private final Status status;

        DeleteSnapshotResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /**
     * conflictPolicy is ignored and no conflict is ever reported, unlike Play Games, which settles
     * conflicting versions by that policy.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound, int conflictPolicy) {
        GoogleApiClient.checkConnected(client);
        Snapshot snapshot = stored.get(name);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND), null));
            }
            snapshot = new Snapshot(new SnapshotMetadata(name, 0), new SnapshotContents(new byte[0]));
            stored.put(name, snapshot);
        }
        Snapshot copy = new Snapshot(snapshot.getMetadata(), new SnapshotContents(snapshot.getSnapshotContents().readFully()));
        return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_OK), copy));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        GoogleApiClient.checkConnected(client);
        String name = snapshot.getMetadata().uniqueName;
        long playedTime = change.playedTimeMillis != null ? change.playedTimeMillis : snapshot.getMetadata().getPlayedTime();
        byte[] data = snapshot.getSnapshotContents().readFully();
        Log.i("Games", "commit " + name + " playedTime " + playedTime + " " + data.length + " bytes, description " + change.description);
        // The description is only logged, unlike Play Games, which stores it in the snapshot's
        // metadata.
        stored.put(name, new Snapshot(new SnapshotMetadata(name, playedTime), new SnapshotContents(data)));
        return new PendingResult<>(new CommitSnapshotResult(new Status(GamesStatusCodes.STATUS_OK)));
    }

    // the opened copy is dropped: nothing of it reaches the stored snapshot
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        GoogleApiClient.checkConnected(client);
        Log.i("Games", "discard " + snapshot.getMetadata().uniqueName);
    }

    public synchronized PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata) {
        GoogleApiClient.checkConnected(client);
        Log.i("Games", "delete " + metadata.uniqueName);
        int statusCode = stored.remove(metadata.uniqueName) != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
        return new PendingResult<>(new DeleteSnapshotResult(new Status(statusCode)));
    }
}
