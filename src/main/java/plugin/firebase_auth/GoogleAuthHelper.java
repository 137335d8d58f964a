package plugin.firebase_auth;

import android.content.Intent;

import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNActivityResultListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.naef.jnlua.LuaValueProxy;

import org.love2d.android.GameActivity;

/**
 * Gets a Google account through Google sign-in and hands its id token to FirebaseAuthenticator.
 * The sign-in activity's result comes back through LoveActivity.onActivityResult and
 * TPNEnvironment.
 */
public class GoogleAuthHelper {
    private static final int SIGN_IN_REQUEST_CODE = 9001;
    /**
     * The OAuth client id of the auth server's web app, which the id token is issued for.
     */
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID";

    private final GameActivity activity;
    private final GoogleSignInClient signInClient;

    /**
     * @param keepGoogleEmail whether sign-in also asks for the account's email.
     */
    public GoogleAuthHelper(boolean keepGoogleEmail, GameActivity activity) {
        this.activity = activity;
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder().requestIdToken(WEB_CLIENT_ID);
        if (keepGoogleEmail) {
            options.requestEmail();
        }
        signInClient = GoogleSignIn.getClient(activity, options.build());
    }

    /**
     * Starts the sign-in activity; the account it returns logs in to the cross-app auth server,
     * or is linked to its signed-in user when link is true. A cancelled or failed sign-in gives
     * the callback (false, message).
     */
    public void signIn(final LuaValueProxy callback, GameActivity activity, final FirebaseAuthenticator auth,
                       final boolean link) {
        TPNEnvironment.registerActivityResultListeners(new TPNActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != SIGN_IN_REQUEST_CODE) {
                    return;
                }
                TPNEnvironment.unregisterActivityResultListeners(this);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (!task.isSuccessful()) {
                    LuaTools.dispatchInvokeCallbackTask(callback, false, task.getException().getMessage());
                } else if (link) {
                    auth.linkWithGoogle(task.getResult().getIdToken(), callback);
                } else {
                    auth.loginWithGoogle(task.getResult().getIdToken(), callback);
                }
            }
        });
        activity.startActivityForResult(signInClient.getSignInIntent(), SIGN_IN_REQUEST_CODE);
    }

    /**
     * @return whether a Google account is signed in.
     */
    public boolean isConnected() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public void signOut() {
        signInClient.signOut();
    }
}
