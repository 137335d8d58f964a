package plugin.firebase_auth;

import br.com.draderex.tpnlibrary.LuaTools;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.naef.jnlua.LuaValueProxy;

/**
 * Signs the player in to two Firebase projects: the cross-app auth server (the FirebaseApp
 * "devAuthServer" or "prodAuthServer" that LoveActivity creates) and the game's own project (the
 * default FirebaseApp), there with the custom token that the game server hands the game. Login and
 * link callbacks get (true) or (false, message); token callbacks (true, token) or (false, message).
 * The id getters give null when nobody is signed in; signOut leaves both projects.
 */
public class FirebaseAuthenticator {
    private final FirebaseAuth crossAppAuth;
    private final FirebaseAuth gameAuth;

    public FirebaseAuthenticator(boolean useDevAuthServer) {
        String authServer = useDevAuthServer ? "devAuthServer" : "prodAuthServer";
        crossAppAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(authServer));
        gameAuth = FirebaseAuth.getInstance();
    }

    /**
     * @return a listener that hands the outcome of a login or link to the Lua callback.
     */
    private OnCompleteListener<AuthResult> callbackListener(final LuaValueProxy callback) {
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    LuaTools.dispatchInvokeCallbackTask(callback, true);
                } else {
                    LuaTools.dispatchInvokeCallbackTask(callback, false, task.getException().getMessage());
                }
            }
        };
    }

    private void login(AuthCredential credential, LuaValueProxy callback) {
        crossAppAuth.signInWithCredential(credential).addOnCompleteListener(callbackListener(callback));
    }

    /**
     * Adds the credential to the signed-in cross-app user, so that it signs in to that user.
     */
    private void link(AuthCredential credential, LuaValueProxy callback) {
        FirebaseUser user = crossAppAuth.getCurrentUser();
        if (user == null) {
            LuaTools.dispatchInvokeCallbackTask(callback, false, "No user is signed in to link with");
            return;
        }
        user.linkWithCredential(credential).addOnCompleteListener(callbackListener(callback));
    }

    private void getIdToken(FirebaseAuth auth, final LuaValueProxy callback) {
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            LuaTools.dispatchInvokeCallbackTask(callback, false, "No user is signed in");
            return;
        }
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    LuaTools.dispatchInvokeCallbackTask(callback, true, task.getResult().getToken());
                } else {
                    LuaTools.dispatchInvokeCallbackTask(callback, false, task.getException().getMessage());
                }
            }
        });
    }

    private static String getUserId(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void loginAnonymously(LuaValueProxy callback) {
        crossAppAuth.signInAnonymously().addOnCompleteListener(callbackListener(callback));
    }

    public void loginWithFacebook(String facebookAccessToken, LuaValueProxy callback) {
        login(FacebookAuthProvider.getCredential(facebookAccessToken), callback);
    }

    public void loginWithGoogle(String googleIdToken, LuaValueProxy callback) {
        login(GoogleAuthProvider.getCredential(googleIdToken, null), callback);
    }

    public void loginWithEmailAndPassword(String email, String password, LuaValueProxy callback) {
        crossAppAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(callbackListener(callback));
    }

    public void linkWithFacebook(String facebookAccessToken, LuaValueProxy callback) {
        link(FacebookAuthProvider.getCredential(facebookAccessToken), callback);
    }

    public void linkWithGoogle(String googleIdToken, LuaValueProxy callback) {
        link(GoogleAuthProvider.getCredential(googleIdToken, null), callback);
    }

    public void linkWithEmailAndPassword(String email, String password, LuaValueProxy callback) {
        link(EmailAuthProvider.getCredential(email, password), callback);
    }

    /**
     * Signs in to the game's own project with the custom token (a JWT) from the game server.
     */
    public void loginToGameServer(String jwtToken, LuaValueProxy callback) {
        gameAuth.signInWithCustomToken(jwtToken).addOnCompleteListener(callbackListener(callback));
    }

    public String getCrossAppUserId() {
        return getUserId(crossAppAuth);
    }

    public String getGameUserId() {
        return getUserId(gameAuth);
    }

    public void getCrossAppUserIdToken(LuaValueProxy callback) {
        getIdToken(crossAppAuth, callback);
    }

    public void getGameUserIdToken(LuaValueProxy callback) {
        getIdToken(gameAuth, callback);
    }

    public void signOut() {
        crossAppAuth.signOut();
        gameAuth.signOut();
    }

    /**
     * @return whether the cross-app user is anonymous; false when nobody is signed in.
     */
    public boolean isAnonymous() {
        FirebaseUser user = crossAppAuth.getCurrentUser();
        return user != null && user.isAnonymous();
    }
}
