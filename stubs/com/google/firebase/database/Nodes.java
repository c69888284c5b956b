// Stand-in for Firebase Realtime Database (no registry serves it): the tree's values, its
// ordering and the mapping between stored values and the app's Java objects.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the tree is null (absent), a String, Long, Double or Boolean leaf, or a TreeMap of
 * child key to node (never empty) ordered by KEY_ORDER. Nodes are never changed after they are
 * built: a write builds new maps along its path, so a snapshot keeps the node it was given.
 */
final class Nodes {

    private Nodes() {
    }

    /** Keys that read as 32-bit integers come first, by value; then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : a.compareTo(b);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        if (key.length() == start || key.length() > 11) {
            return null;
        }
        for (int i = start; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    /** Value order: absent/null, false, true, numbers, strings, then nodes with children. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static String[] split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments.toArray(new String[0]);
    }

    static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** True when one path lies at or below the other. */
    static boolean related(String[] a, String[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, String[] path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    /** The tree with node put at path; empty parents disappear. */
    @SuppressWarnings("unchecked")
    static Object put(Object tree, String[] path, int index, Object node) {
        if (index == path.length) {
            return node;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (tree instanceof Map) {
            children.putAll((Map<String, Object>) tree);
        }
        Object child = put(children.get(path[index]), path, index + 1, node);
        if (child == null) {
            children.remove(path[index]);
        } else {
            children.put(path[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    /** A value the app writes (String, Number, Boolean, Map, List) as a node. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) {
                    children.put(String.valueOf(e.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
        } else {
            // Any other type, a model object included, throws here. Firebase itself turns such
            // objects into maps through their getters and public fields before storing them.
            throw new DatabaseException("No value of type " + value.getClass().getName() + " can be stored");
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * A node as the app reads it with getValue(): leaves as they are, a node whose keys are all
     * integers from 0 (at least half of them present) as a List, any other node as a HashMap.
     */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = (Map<String, Object>) node;
        int max = -1;
        for (String key : children.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0 || !String.valueOf(i).equals(key)) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            map.put(e.getKey(), toJava(e.getValue()));
        }
        return map;
    }

    /** A value from toJava() as the given type: String, numbers, Boolean, List, Map, models. */
    @SuppressWarnings("unchecked")
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    list.add(convert(item, args[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    map.put(e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            throw failed(value, type);
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return value;
        }
        // An enum type fails further down, even for a String holding a constant's name. Firebase
        // converts such a String to that enum constant.
        if (c == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw failed(value, type);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw failed(value, type);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == Long.class || c == long.class) {
                return n.longValue();
            }
            if (c == Integer.class || c == int.class) {
                if (n.longValue() < Integer.MIN_VALUE || n.longValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
                }
                return n.intValue();
            }
            if (c == Double.class || c == double.class) {
                return n.doubleValue();
            }
            if (c == Float.class || c == float.class) {
                return n.floatValue();
            }
            if (c == Number.class) {
                return n;
            }
            throw failed(value, type);
        }
        if (c.isInstance(value) && (value instanceof List || value instanceof Map)) {
            return value;
        }
        if (value instanceof Map && !c.isPrimitive() && !Number.class.isAssignableFrom(c)
                && !Collection.class.isAssignableFrom(c) && !Map.class.isAssignableFrom(c)) {
            return toBean((Map<String, Object>) value, c);
        }
        throw failed(value, type);
    }

    private static DatabaseException failed(Object value, Type type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getTypeName());
    }

    private static Object toBean(Map<String, Object> values, Class<?> c) {
        Object bean;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        }
        // A key with no matching setter or public field is skipped silently. Firebase also skips
        // it, but logs a warning that no setter or field was found.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            try {
                // Property names come only from setter and field names here. Firebase also honours
                // the @PropertyName and @Exclude annotations, so annotated models map differently
                // under this stub.
                Method setter = setter(c, e.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = field(c, e.getKey());
                if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException(ex.toString());
            }
        }
        return bean;
    }

    private static Method setter(Class<?> c, String property) {
        for (Method m : c.getMethods()) {
            if (m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                    && m.getName().equalsIgnoreCase("set" + property)) {
                return m;
            }
        }
        return null;
    }

    private static Field field(Class<?> c, String property) {
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && f.getName().equalsIgnoreCase(property)) {
                return f;
            }
        }
        return null;
    }
}
