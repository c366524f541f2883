/*
 * Passes progression, error, design, resource and purchase events straight to the static
 * GameAnalytics SDK, plus three custom dimension setters. Level methods turn a level number into a
 * zero-padded progression name, and no state is kept between calls.
 */
package com.brivitor.unity;

import android.util.Log;

import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

public class LemonChiliGameAnalytics {
    private static final String TAG = "LCU:GameAnalytics";
    private static void log(String msg) {
        Log.i(TAG,msg);
    }

    /**
     * All eight arguments go to the SDK unchanged, with amount as an int.
     */
    public void AddBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType, String receipt, String signature, String store) {
        GameAnalytics.addBusinessEventWithCurrency(currency, amount, itemType, itemId, cartType, receipt, signature, store);
    }

    public void LevelAchieved(int number, int score) {
        // %03d pads to at least three digits: 7 gives "level007" and 1234 gives "level1234". The
        // two empty strings leave the second and third progression levels unset, and the score is
        // attached.
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, String.format("level%03d",number),"","",score);
    }

    public void LevelFailed(int number, int score) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, String.format("level%03d",number),"","",score);
    }

    /**
     * Start events carry no score, unlike the completed and failed variants.
     */
    public void LevelStarted(int number) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, String.format("level%03d",number),"","");
    }

    /**
     * Reported with Error severity; LogWarning makes the same call with Warning.
     */
    public void LogError(String msg) {
        GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Error, msg);
    }

    public void LogWarning(String msg) {
        GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Warning, msg);
    }

    public void SendDesignEvent(String eventId, float value) {
        GameAnalytics.addDesignEventWithEventId(eventId,value);
    }

    public void SetCustomDimension01(String customDimension01) {
        GameAnalytics.setCustomDimension01(customDimension01);
    }

    public void SetCustomDimension02(String customDimension02) {
        GameAnalytics.setCustomDimension02(customDimension02);
    }

    public void SetCustomDimension03(String customDimension03) {
        GameAnalytics.setCustomDimension03(customDimension03);
    }

    /**
     * Sink records currency spent, while SourceVirtualResource records the same fields as currency
     * gained.
     */
    public void SinkVirtualResource(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, currency, amount, itemType, itemId);
    }

    public void SourceVirtualResource(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source, currency, amount, itemType, itemId);
    }
}
