package br.com.draderex.love;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

/**
 * Starts the app as a device does, with the game in the folder that -Dlove.game names, and runs it
 * for -Dlove.seconds (3 by default); -Dlove.url gives the launch intent a data URL. See README.md.
 */
public class Launch extends Game {
    @Test
    public void launch() {
        Intent intent = launcherIntent();
        String url = System.getProperty("love.url");
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        launch(intent);
        frames(Integer.getInteger("love.seconds", 3) * 60);
    }
}
