// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a wrong password, or an
// address that is not an email address.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
