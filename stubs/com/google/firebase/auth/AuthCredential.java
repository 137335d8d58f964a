// Stand-in for Firebase Authentication's AuthCredential (its servers can't be reached here): a
// provider's id for an account, with the password of an email account.
package com.google.firebase.auth;

public class AuthCredential {
    /**
     * The provider and its id for the account, which FirebaseAuth keeps the account under.
     */
    final String key;
    final String password;

    AuthCredential(String provider, String id, String password) {
        this.key = provider + ":" + id;
        this.password = password;
    }
}
