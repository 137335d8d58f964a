/*
 * Bridges an ad network's incentivized interstitials and Lua in both directions.
 * TPNAdNetwork.invoke gathers getFunctions into the module's table, and each entry calls straight
 * into the network. The notify methods, which the network calls, go through sendEvent to
 * TPNAdNetwork.dispatchEvent, and it queues the event table for the listener that Lua passed to
 * init. Events sent before init has run have no listener and are dropped.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.JF;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * Gives Lua the network's incentivized functions; sends events of type "incentivizedInterstitial".
 */
public class IncentivizedInterstitialWrapper extends TPNAdNetwork.Wrapper {
    /**
     * Kept under the interface type so the Lua functions can call its methods; the base class
     * holds the same object as a TPNAdNetwork.
     */
    private final TPNIncentivizedInterstitialNetwork network;

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
        // The cast means the network must implement both TPNAdNetwork and this interface, or
        // construction throws ClassCastException.
        super((TPNAdNetwork) network, "incentivizedInterstitial");
        this.network = network;
    }

    @Override
    JF[] getFunctions() {
        // A new array on each call; none of these functions reads its Lua arguments.
        return new JF[] {
                new JF("cacheIncentivizedInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        network.cacheIncentivizedInterstitial();
                        return 0;
                    }
                }),
                new JF("hasIncentivizedInterstitialReady", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        // The only function here that returns a value: one boolean pushed, hence
                        // 1.
                        luaState.pushBoolean(network.hasIncentivizedInterstitialReady());
                        return 1;
                    }
                }),
                new JF("showIncentivizedInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        network.showIncentivizedInterstitial();
                        return 0;
                    }
                })
        };
    }

    public void notifyLoaded(boolean loaded) {
        sendEvent("loaded", loaded);
    }

    public void notifyFailed() {
        // A null value leaves the key "value" out of the Lua table, so the listener reads it as
        // nil.
        sendEvent("failed", null);
    }

    public void notifyClicked() {
        sendEvent("clicked", null);
    }

    public void notifyClosed(boolean rewarded) {
        sendEvent("closed", rewarded);
    }

    public void notifyAvailabilityChanged(boolean available) {
        sendEvent("availabilityChanged", available);
    }

    public void notifyInvalidated() {
        sendEvent("invalidated", null);
    }
}
