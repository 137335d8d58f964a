/*
 * Exercises the two ad plugins, plugin.tpnsupersonic and plugin.tpnvungle, from Lua, through
 * listeners built by listen that log a tag (s or v), the event type, phase and value, with entries
 * joined by semicolons. The tests cover caching and showing interstitials, rewarded shows, shows
 * with nothing ready, pause and resume forwarded to the SDK logs, and a bad init argument.
 */
package br.com.draderex.tpnads;

import static org.junit.Assert.assertEquals;

import br.com.draderex.love.Game;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TPNAdNetworkTest extends Game {
    private static final String REQUIRE = "function listen(n) return function(e) rec(n, e.type, e.phase, e.value) end end\n"
            + "s = require 'plugin.tpnsupersonic'\nv = require 'plugin.tpnvungle'\n";
    private static final String ADS = REQUIRE + "s.init({appKey='k', userId='u'}, listen('s'))\nv.init({appId='a'}, listen('v'))\n";
    /**
     * Running frames after both inits produces these two entries, one incentivized availability
     * event per plugin.
     */
    private static final String AVAILABLE =
            "s,incentivizedInterstitial,availabilityChanged,true;v,incentivizedInterstitial,availabilityChanged,true";

    /**
     * The three frames let queued callbacks land before the log is read.
     */
    private String log() throws Exception {
        frames(3);
        return lua("table.concat(log, ';')");
    }

    private static String messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining(";"));
    }

    @Test
    public void interstitialsLoadAndClose() throws Exception {
        start(ADS);
        frames(3);
        lua("s.cacheInterstitial('main')");
        lua("v.cacheInterstitial('main')");
        frames(3);
        assertEquals("true", lua("s.hasInterstitialReady('main') and v.hasInterstitialReady('main')"));
        lua("s.showInterstitial('main')");
        lua("v.showInterstitial('main')");
        // Vungle reports loaded before Supersonic, and a Vungle show is wrapped in video started
        // and video ended.
        assertEquals(AVAILABLE + ";v,interstitial,loaded,true;s,interstitial,loaded,true;s,interstitial,closed,nil;"
                + "v,video,started,nil;v,interstitial,closed,nil;v,video,ended,nil", log());
    }

    @Test
    public void incentivizedInterstitialsReward() throws Exception {
        start(ADS);
        frames(3);
        lua("s.showIncentivizedInterstitial()");
        lua("v.showIncentivizedInterstitial()");
        assertEquals(AVAILABLE + ";s,incentivizedInterstitial,closed,true;"
                + "v,video,started,nil;v,incentivizedInterstitial,closed,true;v,video,ended,nil", log());
    }

    @Test
    public void showWithNothingReadyClosesOnlyOnVungle() throws Exception {
        start(ADS + "s.showInterstitial('main')\nv.showInterstitial('main')\nv.showIncentivizedInterstitial()\n");
        // These calls run in the main chunk, before any frame, so Vungle's closed events (false
        // for the rewarded show) come before the availability events; Supersonic logs nothing.
        assertEquals("v,interstitial,closed,nil;v,incentivizedInterstitial,closed,false;" + AVAILABLE, log());
    }

    @Test
    public void pauseAndResumeReachTheSdksEvenBeforeInit() throws Exception {
        // Only require runs, no init; clearing the log after start leaves just the lines from this
        // pause and resume.
        start(REQUIRE);
        ShadowLog.clear();
        love.pause().resume();
        assertEquals("onPause LoveActivity;onResume LoveActivity", messages("IronSource"));
        assertEquals("onPause;onResume", messages("VunglePub"));
    }

    @Test
    public void initWithANonTableIsALuaError() throws Exception {
        start("s = require 'plugin.tpnsupersonic'\nrec(pcall(s.init, 'k', print))\n");
        assertEquals("false,bad argument #1 (table expected, got string)", log());
    }
}
