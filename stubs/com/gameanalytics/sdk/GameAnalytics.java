// Stand-in for the GameAnalytics SDK: each event the game reports is logged as one line under the
// tag "GameAnalytics" instead of being sent.
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /**
     * No field is checked in this stub, so any event is logged; the SDK validates events (currency
     * code, empty ids and the like) and drops those that fail.
     */
    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String signature, String store) {
        Log.i(TAG, "business " + currency + " " + amount + " " + itemType + " " + itemId + " " + cartType
                + " store " + store + " receipt " + receipt + " signature " + signature);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01,
            String progression02, String progression03) {
        Log.i(TAG, progression(status, progression01, progression02, progression03));
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01,
            String progression02, String progression03, int score) {
        Log.i(TAG, progression(status, progression01, progression02, progression03) + "  score " + score);
    }

    private static String progression(GAProgressionStatus status, String p1, String p2, String p3) {
        return "progression " + status + " " + (p1 + " " + p2 + " " + p3).trim();
    }

    public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message) {
        Log.i(TAG, "error " + severity + " " + message);
    }

    public static void addDesignEventWithEventId(String eventId, float value) {
        Log.i(TAG, "design " + eventId + " " + value);
    }

    public static void setCustomDimension01(String dimension) {
        Log.i(TAG, "customDimension01 " + dimension);
    }

    public static void setCustomDimension02(String dimension) {
        Log.i(TAG, "customDimension02 " + dimension);
    }

    public static void setCustomDimension03(String dimension) {
        Log.i(TAG, "customDimension03 " + dimension);
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount,
            String itemType, String itemId) {
        Log.i(TAG, "resource " + flowType + " " + currency + " " + amount + " " + itemType + " " + itemId);
    }
}
