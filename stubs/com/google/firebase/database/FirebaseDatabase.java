// Stand-in for Firebase Realtime Database's FirebaseDatabase (no registry serves Firebase): an
// in-process tree, one per Application object (a new one starts empty), with the listeners
// attached to it. Every callback runs on the main thread, after the call that caused it has
// returned, in the order of the calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static Object application;
    private static FirebaseDatabase instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Query.Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    /** The database of the running Application (a new Application starts with an empty one). */
    public static synchronized FirebaseDatabase getInstance() {
        Object current = FirebaseApp.currentApplication();
        if (instance == null || current != application) {
            application = current;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    synchronized Object root() {
        return root;
    }

    /** Puts each node at its path, then tells the listeners whose data that touches. */
    Task<Void> write(List<String[]> paths, List<Object> nodes) {
        synchronized (this) {
            Object tree = root;
            for (int i = 0; i < paths.size(); i++) {
                tree = Nodes.put(tree, paths.get(i), 0, nodes.get(i));
            }
            root = tree;
            // child events go out before value events, as FirebaseUI's list expects
            for (boolean childListeners : new boolean[]{true, false}) {
                for (Query.Registration registration : registrations) {
                    if (registration.isChildListener() != childListeners) {
                        continue;
                    }
                    for (String[] path : paths) {
                        if (Nodes.related(path, registration.path())) {
                            registration.refresh(tree);
                            break;
                        }
                    }
                }
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    synchronized void attach(Query.Registration registration) {
        registrations.add(registration);
        registration.start(root);
    }

    synchronized void detach(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Query.Registration registration = registrations.get(i);
            if (registration.matches(query, listener)) {
                registration.stop();
                registrations.remove(i);
            }
        }
    }
}
