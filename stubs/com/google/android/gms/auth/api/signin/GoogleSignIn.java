// Stand-in for Google sign-in's GoogleSignIn (needs the device's Google Play services): reads the
// account that the chooser returns and keeps the last one signed in; no Google server is reached.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent is the account chooser's; its result is the sign-in intent with the chosen
 * account's name (AccountManager.KEY_ACCOUNT_NAME) added, or no account when cancelled.
 */
public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "serverClientId";
    static final String EXTRA_EMAIL = "requestEmail";
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * @return the chosen account, whose id token names the account and the client id, and the
     * email when it was asked for; or a failure when no account was chosen.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            Status status = new Status(CommonStatusCodes.CANCELED, "Sign-in was cancelled");
            return Tasks.forException(new ApiException(status));
        }
        lastSignedInAccount = new GoogleSignInAccount("sub=" + name
                + ";aud=" + data.getStringExtra(EXTRA_CLIENT_ID)
                + (data.getBooleanExtra(EXTRA_EMAIL, false) ? ";email=" + name : ""));
        return Tasks.forResult(lastSignedInAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
