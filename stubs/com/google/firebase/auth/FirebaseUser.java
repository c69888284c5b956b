// Stand-in for Firebase Auth's FirebaseUser: an account kept in memory by FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String providerId;
    final String password;
    private volatile boolean emailVerified;

    FirebaseUser(String uid, String email, String providerId, String password, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
        this.password = password;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** There is no mailbox to click a link in: sending the mail marks the address verified. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return FirebaseAuth.result(null, null);
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo(providerId, email));
    }
}
