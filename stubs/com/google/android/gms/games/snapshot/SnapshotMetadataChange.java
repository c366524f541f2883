// Stand-in for Google Play Games' SnapshotMetadataChange: the description and played time a commit
// sets.
package com.google.android.gms.games.snapshot;

/**
 * Collects a commit's changes; an unset played time stays null, so the stored one is kept.
 */
public final class SnapshotMetadataChange {
    final String description;
    final Long playedTimeMillis;

    private SnapshotMetadataChange(String description, Long playedTimeMillis) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis);
        }
    }
}
