// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-process tree,
// written with setValue, updateChildren and removeValue (null deletes; a node left without
// children disappears), and a Query over its children.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    /** Push ids: 8 characters of the time, then 12 of a counter, in an alphabet in ASCII order. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Nodes.concat(path, Nodes.split(pathString)));
    }

    /** A child with a new key; keys made later sort after keys made before. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        long count = pushCount;
        for (int i = 19; i >= 8; i--) {
            id[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(id);
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonList(path), Collections.singletonList(Nodes.toNode(value)));
    }

    /** Each key may be a path below this location ("a/b/c"); all are written, then told. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<String[]> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(Nodes.concat(path, Nodes.split(e.getKey())));
            nodes.add(Nodes.toNode(e.getValue()));
        }
        return database.write(paths, nodes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
