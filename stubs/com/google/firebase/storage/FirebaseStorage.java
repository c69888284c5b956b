// Stand-in for Firebase Storage's FirebaseStorage (no registry serves Firebase): stored objects
// are files under the Application's files folder, in firebase-storage/<path>; one storage per
// Application object.
package com.google.firebase.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static Context application;
    private static FirebaseStorage instance;

    final Context context;
    final File root;
    final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    /** The storage of the running Application, in that Application's files folder. */
    public static synchronized FirebaseStorage getInstance() {
        Context current = FirebaseApp.currentApplication();
        if (current == null) {
            throw new IllegalStateException("no running Application");
        }
        if (instance == null || current != application) {
            application = current;
            instance = new FirebaseStorage(current);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
