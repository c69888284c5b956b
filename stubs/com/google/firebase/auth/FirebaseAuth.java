// Stand-in for Firebase Auth's FirebaseAuth (no registry serves Firebase): a sign-in service
// that keeps its accounts in memory, one set per Application object. Email accounts sign in with
// their password; Google and Facebook credentials sign in to the account of their token, made on
// first use. Task listeners run on the main thread after the call returns.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static Object application;
    private static FirebaseAuth instance;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Email accounts by lower-case address; Google and Facebook accounts by provider and token. */
    private final Map<String, FirebaseUser> emailAccounts = new HashMap<>();
    private final Map<String, FirebaseUser> credentialAccounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /** The accounts of the running Application (a new Application starts with none). */
    public static synchronized FirebaseAuth getInstance() {
        Object current = FirebaseApp.currentApplication();
        if (instance == null || current != application) {
            application = current;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in account, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = emailAccounts.get(email.toLowerCase(Locale.US));
        if (user == null) {
            return result(null, new Exception(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!user.password.equals(password)) {
            return result(null, new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid."));
        }
        currentUser = user;
        return result(new AuthResult(), null);
    }

    /** Makes the account and signs it in; its address is unverified until the mail is sent. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return result(null, new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return result(null, new Exception("The password must be at least 6 characters long."));
        }
        String key = email.toLowerCase(Locale.US);
        if (emailAccounts.containsKey(key)) {
            return result(null, new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, "password", password, false);
        emailAccounts.put(key, user);
        currentUser = user;
        return result(new AuthResult(), null);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return result(null, new FirebaseAuthInvalidCredentialsException("The supplied auth credential is empty."));
        }
        String key = credential.providerId + " " + credential.token;
        FirebaseUser user = credentialAccounts.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(), null, credential.providerId, null, true);
            credentialAccounts.put(key, user);
        }
        currentUser = user;
        return result(new AuthResult(), null);
    }

    /** No mail goes out; an unknown address fails as a sign-in with it would. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!emailAccounts.containsKey(email.toLowerCase(Locale.US))) {
            return result(null, new Exception(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return result(null, null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    /** A finished Task: failed with the exception if there is one, else with the value. */
    static <T> Task<T> result(T value, Exception failure) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (failure != null) {
            source.setException(failure);
        } else {
            source.setResult(value);
        }
        return source.getTask();
    }
}
