// Stand-in for Firebase Storage's FirebaseStorage (no registry serves Firebase): stored objects
// are files under the Application's files folder, in firebase-storage/<path>; one storage per
// Application object.
package com.google.firebase.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseStorage {

    private static final Map<Context, FirebaseStorage> INSTANCES = new WeakHashMap<>();

    final Context context;
    final File root;
    final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        Context application = currentApplication();
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(application);
            if (storage == null) {
                storage = new FirebaseStorage(application);
                INSTANCES.put(application, storage);
            }
            return storage;
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running Application", e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
