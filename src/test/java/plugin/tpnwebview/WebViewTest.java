/*
 * Tests the tpnwebview Lua plugin under Robolectric by driving it from Lua through lua() and
 * checking the activity's content view. Each test runs start(WEB) first, then creates, moves,
 * loads or removes the WebView and its close ImageButton, and reads them back with find and box.
 * Link handling is checked by calling the view's WebViewClient directly, after handle registers
 * activities that Robolectric's package manager will resolve.
 */
package plugin.tpnwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import br.com.draderex.love.Game;

import org.junit.Test;

public class WebViewTest extends Game {
    /**
     * Binds the module to the global web and defines started, which every test passes as the
     * page-start listener; it hands each URL to rec, whose entries the tests read from log.
     */
    private static final String WEB = "web = require 'plugin.tpnwebview'\nfunction started(url) rec(url) end\n";

    /**
     * Searches only direct children of the content view and returns the first instance of type, or
     * null, so a view nested deeper is not found.
     */
    private <T extends View> T find(Class<T> type) {
        ViewGroup content = love.get().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * x and y are floats, so 10 prints as "10.0", while width and height are ints; -1 is
     * MATCH_PARENT.
     */
    private static String box(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return view.getX() + "," + view.getY() + "," + params.width + "," + params.height;
    }

    @Test
    public void newWebViewPlacesTheViewAndTheCloseButton() throws Exception {
        start(WEB);
        // A close-button position of -1,-1 leaves out the ImageButton, as the assertNull below
        // checks, while 0,0 in the second call adds one.
        lua("web.newWebView(10, 20, 300, 200, started, {x = -1, y = -1})");
        assertEquals("10.0,20.0,300,200", box(find(WebView.class)));
        assertTrue(find(WebView.class).getSettings().getJavaScriptEnabled());
        assertNull(find(ImageButton.class));
        lua("web.webViewRemoveSelf()");
        lua("web.newWebView(-1, -1, -1, -1, started, {x = 0, y = 0})");
        assertEquals("0.0,0.0,-1,-1", box(find(WebView.class)));
        ViewGroup.MarginLayoutParams button = (ViewGroup.MarginLayoutParams) find(ImageButton.class).getLayoutParams();
        // A button placed at 0,0 is expected with left margin 6 and top margin 12.
        assertEquals("6,12", button.leftMargin + "," + button.topMargin);
        // pcall returns false plus the error, and select(2, ...) keeps the error, so a string
        // width must raise an argument error naming a number.
        assertTrue(lua("select(2, pcall(web.newWebView, 0, 0, 'wide', 10, started, {}))").contains("number expected"));
    }

    @Test
    public void loadedPageStartReachesLua() throws Exception {
        start(WEB);
        lua("web.newWebView(0, 0, 100, 100, started, {x = -1, y = -1})");
        lua("web.webViewLoadRequest('https://example.com/page')");
        WebView view = find(WebView.class);
        assertEquals("https://example.com/page", shadowOf(view).getLastLoadedUrl());
        // Robolectric's WebView never fires client callbacks by itself, so the test calls
        // onPageStarted directly.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/page", null);
        // The log is read only after two frames, so the URL has to reach the Lua listener within
        // them.
        frames(2);
        assertEquals("https://example.com/page", lua("table.concat(log, '|')"));
    }

    @Test
    public void closeRemoveAndMove() throws Exception {
        start(WEB);
        lua("web.newWebView(0, 0, 100, 100, started, {x = 0, y = 0})");
        find(ImageButton.class).performClick();
        assertNull(find(WebView.class));
        assertNull(find(ImageButton.class));
        // These calls come after the close click, when no view exists, and before a new view is
        // made.
        lua("web.webViewLoadRequest('https://example.com/late')");
        lua("web.webViewSetBoundingBox(5, 6, 70, 80)");
        lua("web.newWebView(0, 0, 100, 100, started, {x = 0, y = 0})");
        lua("web.webViewSetBoundingBox(5, 6, 70, 80)");
        assertEquals("5.0,6.0,70,80", box(find(WebView.class)));
        lua("web.webViewRemoveSelf()");
        // The second removal runs when nothing is left to remove.
        lua("web.webViewRemoveSelf()");
        assertNull(find(WebView.class));
        assertNull(find(ImageButton.class));
    }

    /**
     * Until this runs for an intent, no activity resolves it, so the plugin sees it as unhandled.
     */
    private void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example";
        info.activityInfo.name = "Handler";
        shadowOf(love.get().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void intentLinksGoToTheAppTheFallbackOrTheStore() throws Exception {
        start(WEB);
        lua("web.newWebView(0, 0, 100, 100, started, {x = 0, y = 0})");
        WebView view = find(WebView.class);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        String withFallback = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Ffallback;end";
        // With no handler and no fallback the link is not overridden, and the malformed intent URI
        // isn't either.
        assertFalse(client.shouldOverrideUrlLoading(view, link));
        assertFalse(client.shouldOverrideUrlLoading(view, "intent:#Intent;bad"));
        // The fallback URL is URL-decoded and loaded in the same view, which stays open with its
        // button.
        assertTrue(client.shouldOverrideUrlLoading(view, withFallback));
        assertEquals("https://example.com/fallback", shadowOf(view).getLastLoadedUrl());
        assertNotNull(find(ImageButton.class));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"));
        handle(store);
        // Once only the store intent resolves, the link opens the package's market page and the
        // close button is gone.
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals(store.getData(), shadowOf(love.get()).getNextStartedActivity().getData());
        assertNull(find(ImageButton.class));

        // The app's handler must match the parsed intent with CATEGORY_BROWSABLE added; it is then
        // chosen over the store, and gets the link rebuilt with scheme zxing.
        handle(Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals("zxing://scan/", shadowOf(love.get()).getNextStartedActivity().getDataString());
    }
}
