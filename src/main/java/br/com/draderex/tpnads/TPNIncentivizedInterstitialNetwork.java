package br.com.draderex.tpnads;

/**
 * A network with incentivized interstitials, which may reward the player when closed.
 */
public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial();

    boolean hasIncentivizedInterstitialReady();

    void showIncentivizedInterstitial();
}
