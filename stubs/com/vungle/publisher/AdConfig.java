// Stand-in for the Vungle SDK's AdConfig: the options for one playAd call.
package com.vungle.publisher;

public class AdConfig {
    boolean incentivized;
    String placement;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
