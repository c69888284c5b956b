// Stand-in for Firebase's FirebaseApp: nothing to set up here, since the Firebase stand-ins need
// no configuration; initializeApp is accepted and does nothing. It names the running Application,
// which the other stand-ins keep their data for.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }

    /** The running Application, or null outside one (a new Application starts with new data). */
    public static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
