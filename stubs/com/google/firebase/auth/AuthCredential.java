// Stand-in for Firebase Auth's AuthCredential: the token that a Google or Facebook sign-in handed
// back, for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {

    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
