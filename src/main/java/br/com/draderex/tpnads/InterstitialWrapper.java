/*
 * Bridges an ad network's interstitials, each under a placement id, and Lua. Each Lua function
 * takes the placement id as its first argument and forwards it to the network. The notify methods
 * send events through the base Wrapper to the listener that Lua passed to init, and those events
 * carry no placement id.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.JF;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * Gives Lua the network's interstitial functions and sends events of type "interstitial".
 */
public class InterstitialWrapper extends TPNAdNetwork.Wrapper {
    private final TPNInterstitialNetwork network;

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        // As in the incentivized wrapper, the network must also be a TPNAdNetwork, or this cast
        // throws ClassCastException.
        super((TPNAdNetwork) network, "interstitial");
        this.network = network;
    }

    @Override
    JF[] getFunctions() {
        return new JF[] {
                new JF("cacheInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        // checkString raises a Lua argument error when the placement id is
                        // missing.
                        network.cacheInterstitial(luaState.checkString(1));
                        return 0;
                    }
                }),
                new JF("hasInterstitialReady", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        // Pushes one boolean, hence the return of 1.
                        luaState.pushBoolean(network.hasInterstitialReady(luaState.checkString(1)));
                        return 1;
                    }
                }),
                new JF("showInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        network.showInterstitial(luaState.checkString(1));
                        return 0;
                    }
                })
        };
    }

    public void notifyInterstitialLoaded(boolean loaded) {
        sendEvent("loaded", loaded);
    }

    public void notifyClicked() {
        sendEvent("clicked", null);
    }

    public void notifyInterstitialClosed() {
        sendEvent("closed", null);
    }

    public void notifyInterstitialInvalidated() {
        sendEvent("invalidated", null);
    }
}
