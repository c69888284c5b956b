// Stand-in for Firebase Realtime Database's Query: the children of a location in an order
// (by key, by a child's value or by their own value), optionally cut to a range and to the last
// n, read once or listened to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    private static final int BY_KEY = 0;
    private static final int BY_CHILD = 1;
    private static final int BY_VALUE = 2;

    final FirebaseDatabase database;
    final String[] path;
    private final int orderBy;
    private final String[] orderPath;
    private final String start;
    private final String end;
    private final int limitToLast;

    Query(FirebaseDatabase database, String[] path) {
        this(database, path, BY_KEY, null, null, null, 0);
    }

    private Query(FirebaseDatabase database, String[] path, int orderBy, String[] orderPath,
                  String start, String end, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.orderPath = orderPath;
        this.start = start;
        this.end = end;
        this.limitToLast = limitToLast;
    }

    /**
     * A later orderBy call replaces the earlier order here. Firebase throws when a second orderBy
     * call is made on the same query.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, BY_CHILD, Nodes.split(path), start, end, limitToLast);
    }

    public Query orderByKey() {
        return new Query(database, path, BY_KEY, null, start, end, limitToLast);
    }

    public Query orderByValue() {
        return new Query(database, path, BY_VALUE, null, start, end, limitToLast);
    }

    /**
     * Only String bounds exist here, and a second startAt or equalTo replaces the first. Firebase
     * also takes number and boolean bounds, with an optional key. It throws when a start bound is
     * set twice.
     */
    public Query startAt(String value) {
        return new Query(database, path, orderBy, orderPath, value, end, limitToLast);
    }

    /**
     * A second endAt or equalTo replaces the earlier end bound here. Firebase throws instead.
     */
    public Query endAt(String value) {
        return new Query(database, path, orderBy, orderPath, start, value, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, orderPath, value, value, limitToLast);
    }

    /**
     * A limit of 0 or less is accepted here and means no limit, since filtered() checks for a
     * value above 0. Firebase rejects a limit that is not positive, and throws on a second limit
     * call.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, orderPath, start, end, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** onDataChange once, with the data as it is now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final View view = view(database.root());
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(getRef(), view.node, view.order));
            }
        });
    }

    /** onDataChange now and after each change of this query's data, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.attach(new Registration(this, listener, null));
        return listener;
    }

    /** onChildAdded for each child now, then the child events of each change, until removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.attach(new Registration(this, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.detach(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.detach(this, listener);
    }

    private boolean filtered() {
        return start != null || end != null || limitToLast > 0;
    }

    private Object orderValue(Object child) {
        return orderBy == BY_CHILD ? Nodes.get(child, orderPath) : child;
    }

    private int compare(String key, Object child, String bound) {
        if (orderBy == BY_KEY) {
            return Nodes.KEY_ORDER.compare(key, bound);
        }
        return Nodes.compareValues(orderValue(child), bound);
    }

    /** This query's data in the given tree: its node and the keys of its children in order. */
    @SuppressWarnings("unchecked")
    View view(Object tree) {
        Object node = Nodes.get(tree, path);
        if (!(node instanceof Map)) {
            return new View(filtered() ? null : node, Collections.<String>emptyList());
        }
        final Map<String, Object> children = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != BY_KEY) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = Nodes.compareValues(orderValue(children.get(a)), orderValue(children.get(b)));
                    return c != 0 ? c : Nodes.KEY_ORDER.compare(a, b);
                }
            });
        }
        if (!filtered()) {
            return new View(node, keys);
        }
        List<String> kept = new ArrayList<>();
        for (String key : keys) {
            if ((start == null || compare(key, children.get(key), start) >= 0)
                    && (end == null || compare(key, children.get(key), end) <= 0)) {
                kept.add(key);
            }
        }
        if (limitToLast > 0 && kept.size() > limitToLast) {
            kept = new ArrayList<>(kept.subList(kept.size() - limitToLast, kept.size()));
        }
        TreeMap<String, Object> result = new TreeMap<>(Nodes.KEY_ORDER);
        for (String key : kept) {
            result.put(key, children.get(key));
        }
        return new View(result.isEmpty() ? null : result, kept);
    }

    private boolean sameQuery(Query other) {
        return orderBy == other.orderBy && Objects.equals(start, other.start) && Objects.equals(end, other.end)
                && limitToLast == other.limitToLast
                && (orderPath == null ? other.orderPath == null
                : other.orderPath != null && String.join("/", orderPath).equals(String.join("/", other.orderPath)));
    }

    static final class View {
        final Object node;
        final List<String> order;

        View(Object node, List<String> order) {
            this.node = node;
            this.order = order;
        }

        @SuppressWarnings("unchecked")
        Object child(String key) {
            return ((Map<String, Object>) node).get(key);
        }

        boolean has(String key) {
            return node instanceof Map && ((Map<?, ?>) node).containsKey(key);
        }
    }

    /** A listener attached to this query, and the data it was last told of. */
    static final class Registration {
        private final Query query;
        /**
         * Only onDataChange and the child callbacks are ever called here; onCancelled never runs.
         * Firebase calls onCancelled when the server refuses a listener, for example on a
         * permission denial.
         */
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private volatile boolean active = true;
        private View last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        String[] path() {
            return query.path;
        }

        boolean isChildListener() {
            return childListener != null;
        }

        /** Removing through a plain reference removes the listener from every query there. */
        boolean matches(Query from, Object listener) {
            return (listener == valueListener || listener == childListener)
                    && String.join("/", from.path).equals(String.join("/", query.path))
                    && (from instanceof DatabaseReference || from.sameQuery(query));
        }

        void stop() {
            active = false;
        }

        void start(Object tree) {
            View now = query.view(tree);
            if (valueListener != null) {
                postValue(now);
            } else {
                List<Object[]> events = new ArrayList<>();
                for (int i = 0; i < now.order.size(); i++) {
                    String key = now.order.get(i);
                    events.add(new Object[]{"added", childSnapshot(key, now.child(key)), i == 0 ? null : now.order.get(i - 1)});
                }
                postChildEvents(events);
            }
            last = now;
        }

        void refresh(Object tree) {
            View now = query.view(tree);
            if (valueListener != null) {
                if (!Objects.equals(last.node, now.node)) {
                    postValue(now);
                }
            } else {
                postChildEvents(childEvents(last, now));
            }
            last = now;
        }

        /**
         * The events that turn the old list of children into the new one, one step at a time:
         * removals first, then, in the new order, each child added, moved to its place, or changed.
         */
        private List<Object[]> childEvents(View before, View now) {
            List<Object[]> events = new ArrayList<>();
            List<String> list = new ArrayList<>(before.order);
            for (String key : before.order) {
                if (!now.has(key)) {
                    list.remove(key);
                    events.add(new Object[]{"removed", childSnapshot(key, before.child(key)), null});
                }
            }
            for (int i = 0; i < now.order.size(); i++) {
                String key = now.order.get(i);
                String previous = i == 0 ? null : now.order.get(i - 1);
                DataSnapshot snapshot = childSnapshot(key, now.child(key));
                if (!before.has(key)) {
                    list.add(i, key);
                    events.add(new Object[]{"added", snapshot, previous});
                    continue;
                }
                if (!list.get(i).equals(key)) {
                    list.remove(key);
                    list.add(i, key);
                    events.add(new Object[]{"moved", snapshot, previous});
                }
                if (!Objects.equals(before.child(key), now.child(key))) {
                    events.add(new Object[]{"changed", snapshot, previous});
                }
            }
            return events;
        }

        private DataSnapshot childSnapshot(String key, Object node) {
            return new DataSnapshot(query.getRef().child(key), node, null);
        }

        private void postValue(View now) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), now.node, now.order);
            query.database.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        valueListener.onDataChange(snapshot);
                    }
                }
            });
        }

        private void postChildEvents(final List<Object[]> events) {
            if (events.isEmpty()) {
                return;
            }
            query.database.post(new Runnable() {
                @Override
                public void run() {
                    for (Object[] event : events) {
                        if (!active) {
                            return;
                        }
                        DataSnapshot snapshot = (DataSnapshot) event[1];
                        String previous = (String) event[2];
                        switch ((String) event[0]) {
                            case "added":
                                childListener.onChildAdded(snapshot, previous);
                                break;
                            case "moved":
                                childListener.onChildMoved(snapshot, previous);
                                break;
                            case "changed":
                                childListener.onChildChanged(snapshot, previous);
                                break;
                            default:
                                childListener.onChildRemoved(snapshot);
                                break;
                        }
                    }
                }
            });
        }
    }
}
