// Stand-in for Vungle's AdConfig (an ad service, not rebuilt): the options of one play.
package com.vungle.publisher;

public class AdConfig {
    boolean incentivized;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
