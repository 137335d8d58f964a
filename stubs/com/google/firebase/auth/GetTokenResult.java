// Stand-in for Firebase Authentication's GetTokenResult (its servers can't be reached here): holds
// a user's id token.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
