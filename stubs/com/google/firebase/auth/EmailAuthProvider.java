// Stand-in for Firebase Authentication's EmailAuthProvider (its servers can't be reached here):
// makes the credential of an email and password.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
