// Stand-in for Firebase Auth's UserInfo: how an account signs in ("password", "google.com",
// "facebook.com") and what that provider tells of the person (nothing here but an email address).
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {

    private final String providerId;
    private final String email;

    UserInfo(String providerId, String email) {
        this.providerId = providerId;
        this.email = email;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }
}
