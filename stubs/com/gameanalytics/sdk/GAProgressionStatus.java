// Stand-in for the GameAnalytics SDK's progression status: only the values the game uses.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
