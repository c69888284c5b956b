// Stand-in for Firebase's FirebaseApp: nothing to set up here, since the Firebase stand-ins need
// no configuration; initializeApp is accepted and does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
