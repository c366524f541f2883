// Stand-in for the GameAnalytics SDK's error severity: only the values the game uses.
package com.gameanalytics.sdk;

public enum GAErrorSeverity {
    Warning,
    Error
}
