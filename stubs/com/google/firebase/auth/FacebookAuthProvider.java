// Stand-in for Firebase Authentication's FacebookAuthProvider (its servers can't be reached here):
// makes the credential of a Facebook access token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
