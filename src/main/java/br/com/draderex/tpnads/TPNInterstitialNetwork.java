package br.com.draderex.tpnads;

/**
 * A network with interstitials, each under a placement id.
 */
public interface TPNInterstitialNetwork {
    void cacheInterstitial(String pid);

    boolean hasInterstitialReady(String pid);

    void showInterstitial(String pid);
}
