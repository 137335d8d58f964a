// Stand-in for Firebase Authentication's AuthResult (its servers can't be reached here): the result
// of a sign-in or link; the project reads the user from FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {
}
