// Stand-in for Firebase Auth's AuthResult: what a successful sign-in or sign-up gives its Task.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
