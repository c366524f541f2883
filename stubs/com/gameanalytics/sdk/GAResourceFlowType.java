// Stand-in for the GameAnalytics SDK's resource flow type: only the values the game uses.
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Source,
    Sink
}
