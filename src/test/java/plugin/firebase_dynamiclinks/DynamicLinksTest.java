/*
 * Checks plugin.firebase_dynamiclinks: init stores a Lua function, and fetchDeeplink hands it the
 * launch intent's data URL, whether it is called before the connection is made or after. Without a
 * URL the function is never called and a message is logged instead.
 */
package plugin.firebase_dynamiclinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import br.com.draderex.love.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DynamicLinksTest extends Game {
    private static final String INIT = "links = require 'plugin.firebase_dynamiclinks'\n"
            + "links.init(function(url) rec(url) end)\n";

    @Test
    public void fetchBeforeTheConnectionGivesTheLaunchUrlOnceConnected() throws Exception {
        // fetchDeeplink runs in the main chunk, before the connection; the URL still arrives once
        // frames run.
        game(INIT + "links.fetchDeeplink()\n");
        launch(launcherIntent().setData(Uri.parse("https://example.com/invite?x=1")));
        frames(5);
        assertEquals("https://example.com/invite?x=1", lua("table.concat(log, '|')"));
    }

    @Test
    public void fetchAfterTheConnectionGivesTheLaunchUrl() throws Exception {
        game(INIT);
        launch(launcherIntent().setData(Uri.parse("https://example.com/a")));
        frames(2);
        lua("links.fetchDeeplink()");
        frames(3);
        assertEquals("https://example.com/a", lua("table.concat(log, '|')"));
    }

    @Test
    public void noUrlCallsNothingAndAWrongInitIsALuaError() throws Exception {
        // A launch without data never calls the function; the only entry is the pcall error from
        // init given a string.
        start(INIT + "links.fetchDeeplink()\nrec(pcall(links.init, 'no'))\n");
        frames(5);
        assertTrue(lua("log[1]"), lua("log[1]").startsWith("false,") && lua("log[1]").contains("function expected"));
        assertEquals("1", lua("#log"));
        assertTrue(ShadowLog.getLogsForTag("DynamicLinks").toString().contains("no deep link found"));
    }
}
