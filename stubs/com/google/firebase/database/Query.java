// Stand-in for the Firebase Realtime Database client (not served here): a path, optionally ordered,
// filtered and limited, that listeners are added to.
package com.google.firebase.database;

import java.util.Map;

public class Query {
    private static final String BY_KEY = "$key";
    private static final String BY_VALUE = "$value";

    final String path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    final int limitToFirst;
    final int limitToLast;

    Query(String path) {
        this(path, null, null, null, 0, 0);
    }

    private Query(String path, String orderBy, Object start, Object end, int limitToFirst, int limitToLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limitToFirst = limitToFirst;
        this.limitToLast = limitToLast;
    }

    String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    boolean isFiltered() {
        return orderBy != null || limitToFirst > 0 || limitToLast > 0;
    }

    boolean ordersByValue() {
        return orderBy != null && !BY_KEY.equals(orderBy);
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limitToFirst + "|" + limitToLast;
    }

    /**
     * With no orderBy call this stub orders and bounds children by key, while Firebase orders them
     * by priority.
     */
    private Object orderValue(String key, Object value) {
        if (orderBy == null || BY_KEY.equals(orderBy)) {
            return key;
        }
        if (BY_VALUE.equals(orderBy)) {
            return value;
        }
        Object child = value;
        for (String segment : orderBy.split("/")) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(segment) : null;
        }
        return child;
    }

    private int compareOrderValues(Object a, Object b) {
        if (orderBy == null || BY_KEY.equals(orderBy)) {
            return Keys.compareKeys((String) a, (String) b);
        }
        return Keys.compareValues(a, b);
    }

    int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        int byOrder = compareOrderValues(orderValue(a.getKey(), a.getValue()), orderValue(b.getKey(), b.getValue()));
        return byOrder != 0 ? byOrder : Keys.compareKeys(a.getKey(), b.getKey());
    }

    boolean matches(String key, Object value) {
        Object v = orderValue(key, value);
        if (start != null && compareBound(v, start) < 0) {
            return false;
        }
        return end == null || compareBound(v, end) <= 0;
    }

    private int compareBound(Object v, Object bound) {
        if (orderBy == null || BY_KEY.equals(orderBy)) {
            return Keys.compareKeys((String) v, (String) bound);
        }
        return Keys.compareValues(v, bound);
    }

    private Query with(String orderBy, Object start, Object end, int first, int last) {
        return new Query(path, orderBy, start, end, first, last);
    }

    /**
     * Unlike the Firebase client, which throws when a second orderBy call is made, each orderBy
     * method here just replaces the earlier ordering.
     */
    public Query orderByChild(String child) {
        Keys.normalize("", child);
        return with(child, start, end, limitToFirst, limitToLast);
    }

    public Query orderByKey() {
        return with(BY_KEY, start, end, limitToFirst, limitToLast);
    }

    public Query orderByValue() {
        return with(BY_VALUE, start, end, limitToFirst, limitToLast);
    }

    public Query equalTo(String value) {
        return with(orderBy, value, value, limitToFirst, limitToLast);
    }

    public Query equalTo(boolean value) {
        return with(orderBy, value, value, limitToFirst, limitToLast);
    }

    public Query startAt(String value) {
        return with(orderBy, value, end, limitToFirst, limitToLast);
    }

    public Query endAt(String value) {
        return with(orderBy, start, value, limitToFirst, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, where Firebase throws; setting a limit twice or
     * setting both limits is also accepted, and children() in Repo applies both.
     */
    public Query limitToFirst(int limit) {
        return with(orderBy, start, end, limit, limitToLast);
    }

    public Query limitToLast(int limit) {
        return with(orderBy, start, end, limitToFirst, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.get().addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.get().addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.get().addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.get().removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.get().removeListener(this, listener);
    }

    /** Everything is held in memory for the whole process already. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
