// Stand-in for Google Play Games' GamesStatusCodes: the status codes the Games stand-ins answer.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

    private GamesStatusCodes() {
    }
}
