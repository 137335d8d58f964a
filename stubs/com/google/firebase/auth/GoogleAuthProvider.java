// Stand-in for Firebase Authentication's GoogleAuthProvider (its servers can't be reached here):
// makes the credential of a Google id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken, null);
    }
}
