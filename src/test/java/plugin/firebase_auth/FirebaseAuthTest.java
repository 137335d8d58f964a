/*
 * Runs plugin.firebase_auth against the dev auth server chosen by init{useDevAuthServer = true},
 * whose FirebaseApp is named devAuthServer. Login, link and logout results come back through Lua
 * callbacks that land during frames, so every step goes through run, which executes statements and
 * then runs three frames. The tests cover anonymous installation login, linking and logging in by
 * email, a Facebook token held by one user, the Google account chooser played by
 * chooseGoogleAccount, a game-server token and calls made in the wrong state.
 */
package plugin.firebase_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import br.com.draderex.love.Game;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class FirebaseAuthTest extends Game {
    private static final String INIT = "a = require 'plugin.firebase_auth'\na.init{useDevAuthServer = true}\n";

    /**
     * Runs the Lua statements in the game, then frames for their callbacks to land.
     */
    private void run(String statements) throws Exception {
        // lua evaluates an expression, so the statements are wrapped in a function that is called
        // at once.
        lua("(function() " + statements + " end)()");
        frames(3);
    }

    @Test
    public void installationLoginGivesAnAnonymousUserAndToken() throws Exception {
        start(INIT + "a.loginWithInstallation(rec)");
        frames(3);
        run("a.getCrossAppUserIdToken(rec)");
        String id = lua("a.getCrossAppUserId()");
        // The id that Lua sees is the uid of the current user on the dev server's app.
        assertEquals(id, FirebaseAuth.getInstance(FirebaseApp.getInstance("devAuthServer")).getCurrentUser().getUid());
        assertEquals("true", lua("a.isAnonymous()"));
        assertEquals("true", lua("log[1]"));
        assertTrue(lua("log[2]"), lua("log[2]").startsWith("true,") && lua("log[2]").contains(id));
    }

    @Test
    public void linkedEmailLogsInWithItsPasswordOnly() throws Exception {
        start(INIT + "a.loginWithInstallation(rec)");
        frames(3);
        run("id = a.getCrossAppUserId() a.linkWithEmailAndPassword('a@b.c', 'pw', rec)");
        run("rec(a.isAnonymous()) a.logout() a.loginWithEmailAndPassword('a@b.c', 'no', rec)");
        run("a.loginWithEmailAndPassword('a@b.c', 'pw', rec)");
        assertTrue(lua("log[4]"), lua("log[4]").startsWith("false,"));
        // log[1] is the login, log[2] the link and log[3] isAnonymous (false after linking),
        // log[4] is the failed wrong-password login and log[5] the right one; the final true shows
        // that linking kept the same uid.
        assertEquals("true|true|false|true|true", lua("table.concat(log, '|', 1, 3) .. '|' .. log[5] .. '|' .. tostring(id == a.getCrossAppUserId())"));
    }

    @Test
    public void facebookTokenBelongsToOneUser() throws Exception {
        start(INIT + "a.loginWithFacebook('tok1', rec)");
        frames(3);
        run("id = a.getCrossAppUserId() rec(a.isAnonymous()) a.logout() a.loginWithInstallation(rec)");
        run("rec(id ~= a.getCrossAppUserId()) a.linkWithFacebook('tok1', rec)");
        run("a.logout() a.loginWithFacebook('tok1', rec)");
        assertTrue(lua("log[5]"), lua("log[5]").startsWith("false,"));
        // The second user's link with tok1 fails (log[5]) because the token already belongs to the
        // first user, and logging in with tok1 later returns that first user.
        assertEquals("true,false,true,true,true,true", lua("table.concat(log, ',', 1, 4) .. ',' .. log[6] .. ',' .. tostring(id == a.getCrossAppUserId())"));
    }

    @Test
    public void googleAccountFromTheChooserLogsInAndLinks() throws Exception {
        start(INIT + "a.loginWithInstallation(rec)");
        frames(3);
        run("id = a.getCrossAppUserId() a.linkWithGoogle(rec)");
        chooseGoogleAccount(Activity.RESULT_OK, "ann@example.com");
        run("rec(a.isAnonymous()) a.logout() a.loginWithGoogle(rec)");
        // logout also signs out of Google, so no last signed-in account is left.
        assertNull(GoogleSignIn.getLastSignedInAccount(love.get()));
        chooseGoogleAccount(Activity.RESULT_OK, "ann@example.com");
        run("rec(id == a.getCrossAppUserId()) a.loginWithGoogle(rec)");
        chooseGoogleAccount(Activity.RESULT_CANCELED, null);
        assertTrue(lua("log[6]"), lua("log[6]").startsWith("false,"));
        // log[1] to log[5] are the installation login, the Google link, isAnonymous, the Google
        // login and the id match; log[6] is the cancelled chooser.
        assertEquals("true|true|false|true|true", lua("table.concat(log, '|', 1, 5)"));
    }

    /**
     * Plays the account chooser: returns the sign-in intent with the account, or nothing.
     */
    private void chooseGoogleAccount(int resultCode, String account) {
        // Takes the intent that the activity started for a result and answers it with a copy that
        // carries the account name, or with no data when account is null.
        Intent sent = shadowOf(love.get()).getNextStartedActivityForResult().intent;
        shadowOf(love.get()).receiveResult(sent, resultCode, account == null ? null
                : new Intent(sent).putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        frames(3);
    }

    @Test
    public void gameServerTokenNamesTheGameUser() throws Exception {
        // The test expects this token to give the game user player7; log[1] is the installation
        // login, log[2] the game-server login and log[3] the token.
        start(INIT + "a.loginWithInstallation(rec) a.loginToGameServer('e30.eyJ1aWQiOiJwbGF5ZXI3In0.c2ln', rec)");
        frames(3);
        run("a.getGameUserIdToken(rec)");
        assertEquals("player7", lua("a.getGameUserId()"));
        assertTrue(lua("log[3]"), lua("log[3]").startsWith("true,") && lua("log[3]").contains("player7"));
        run("a.logout()");
        // After logout both ids read nil.
        assertEquals("true|true|nil|nil", lua("log[1] .. '|' .. log[2] .. '|' .. tostring(a.getGameUserId()) .. '|' .. tostring(a.getCrossAppUserId())"));
    }

    @Test
    public void wrongCallsFail() throws Exception {
        // Before init, loginWithInstallation fails because auth is null; after init{} a number
        // token fails the type check, and the last three calls each have to report false, whatever
        // the message.
        start("a = require 'plugin.firebase_auth'\nrec(pcall(a.loginWithInstallation, rec))\n"
                + "a.init{}\nrec(pcall(a.loginWithFacebook, 5, rec))\n"
                + "a.getCrossAppUserIdToken(rec) a.linkWithFacebook('tok1', rec) a.loginToGameServer('x.y', rec)");
        frames(3);
        String log = lua("table.concat(log, '|')");
        assertTrue(log, log.matches("false,[^|]*auth\" is null\\|false,[^|]*string expected, got number\\)(\\|false,[^|]+){3}"));
        // With no user logged in, the id is nil and isAnonymous is false.
        assertEquals("nil,false", lua("tostring(a.getCrossAppUserId()) .. ',' .. tostring(a.isAnonymous())"));
    }
}
