// Stand-in for Firebase Authentication's FirebaseAuth (its servers can't be reached here): keeps
// each FirebaseApp's accounts in memory and answers with completed Tasks.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One FirebaseApp's users: each user by uid, the user that holds each linked credential, and the
 * passwords of linked email credentials.
 */
public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new IdentityHashMap<>();

    final String appName;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, FirebaseUser> holders = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(String appName) {
        this.appName = appName;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        if (!instances.containsKey(app)) {
            instances.put(app, new FirebaseAuth(app.getName()));
        }
        return instances.get(app);
    }

    /**
     * @return a Task completed with the result, or failed with the message when it isn't null.
     */
    static <T> Task<T> complete(T result, String failure) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (failure == null) {
            source.setResult(result);
        } else {
            source.setException(new FirebaseException(failure));
        }
        return source.getTask();
    }

    private FirebaseUser user(String uid, boolean anonymous) {
        if (!users.containsKey(uid)) {
            users.put(uid, new FirebaseUser(this, uid, anonymous));
        }
        return users.get(uid);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return complete(new AuthResult() {}, null);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(user(UUID.randomUUID().toString(), true));
    }

    /**
     * Signs in to the user that holds the credential, else to a new one that then holds it. An
     * email credential needs a linked account and its password.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = holders.get(credential.key);
        if (credential.password != null) {
            if (user == null || !credential.password.equals(passwords.get(credential.key))) {
                return complete(null, "The password is invalid or the user does not exist.");
            }
        } else if (user == null) {
            user = user(UUID.randomUUID().toString(), false);
            holders.put(credential.key, user);
        }
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /**
     * Signs in to the user that the "uid" of the token's payload names; the token is a JWT,
     * header.payload.signature in base64url.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        try {
            byte[] payload = Base64.decode(token.split("\\.")[1], Base64.URL_SAFE);
            String uid = new JSONObject(new String(payload, StandardCharsets.UTF_8)).getString("uid");
            return signIn(user(uid, false));
        } catch (Exception e) {
            return complete(null, "The custom token format is incorrect: " + e.getMessage());
        }
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (holders.containsKey(credential.key)) {
            return complete(null, "This credential is already linked to a user account.");
        }
        holders.put(credential.key, user);
        if (credential.password != null) {
            passwords.put(credential.key, credential.password);
        }
        user.anonymous = false;
        return complete(new AuthResult() {}, null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
