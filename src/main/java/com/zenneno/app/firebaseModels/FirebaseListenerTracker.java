package com.zenneno.app.firebaseModels;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of attached database listeners grouped by a caller-chosen listId. A screen can detach
 * its listeners as a group and attach the same objects again later.
 */
public class FirebaseListenerTracker {

    /**
     * Outer key is listId. The inner map goes from the reference or query to its listener, so
     * each ref holds one tracked listener. Adding again for the same ref replaces the tracked
     * listener.
     */
    public static HashMap<String, HashMap<Object, Object>> eventListenerTracker;

    /**
     * Created on first use. Every add and remove goes through here, so the field is never read
     * while still null.
     */
    public static HashMap<String, HashMap<Object, Object>> getEventListenerTracker() {
        if (eventListenerTracker == null) {
            eventListenerTracker = new HashMap<>();
        }
        return eventListenerTracker;
    }

    /**
     * The four overloads differ only in static types and all write into the same inner map. The
     * listener kind is recovered later with instanceof.
     */
    public static void addListenerToMap(String listId, DatabaseReference ref, ValueEventListener listener) {

        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners == null) {
            listeners = new HashMap<>();
            getEventListenerTracker().put(listId, listeners);
        }
        listeners.put(ref, listener);
    }

    public static void addListenerToMap(String listId, DatabaseReference ref, ChildEventListener listener) {

        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners == null) {
            listeners = new HashMap<>();
            getEventListenerTracker().put(listId, listeners);
        }
        listeners.put(ref, listener);
    }


    public static void addListenerToMap(String listId, Query ref, ValueEventListener listener) {

        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners == null) {
            listeners = new HashMap<>();
            getEventListenerTracker().put(listId, listeners);
        }
        listeners.put(ref, listener);
    }

    public static void addListenerToMap(String listId, Query ref, ChildEventListener listener) {

        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners == null) {
            listeners = new HashMap<>();
            getEventListenerTracker().put(listId, listeners);
        }
        listeners.put(ref, listener);
    }

    /**
     * Detaches every listener under listId but keeps the entries, which
     * subscribeToAllKilledListeners needs to reattach them. An unknown listId does nothing.
     */
    public static void killThemAll(String listId) {
        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners != null) {


            for (Map.Entry<Object, Object> entry : listeners.entrySet()) {
                if (entry.getKey() instanceof DatabaseReference) {
                    DatabaseReference key = (DatabaseReference) entry.getKey();
                    if (entry.getValue() instanceof ChildEventListener) {
                        key.removeEventListener((ChildEventListener) entry.getValue());
                    }
                    else if (entry.getValue() instanceof ValueEventListener) {
                        key.removeEventListener((ValueEventListener) entry.getValue());
                    }

                }

                // A DatabaseReference is a Query too, so this is only for other queries.
                else if (entry.getKey() instanceof Query) {
                    Query key = (Query) entry.getKey();
                    if (entry.getValue() instanceof ChildEventListener) {
                        key.removeEventListener((ChildEventListener) entry.getValue());
                    }
                    else if (entry.getValue() instanceof ValueEventListener) {
                        key.removeEventListener((ValueEventListener) entry.getValue());
                    }

                }


            }
        }
    }

    /**
     * Reattaches the same listener objects recorded for listId. A value listener receives the
     * current snapshot again once it is attached.
     */
    public static void subscribeToAllKilledListeners(String listId) {

        HashMap<Object, Object> listeners = getEventListenerTracker().get(listId);
        if (listeners != null) {

            for (Map.Entry<Object, Object> entry : listeners.entrySet()) {
                if (entry.getKey() instanceof DatabaseReference) {
                    DatabaseReference key = (DatabaseReference) entry.getKey();
                    if (entry.getValue() instanceof ChildEventListener) {
                        key.addChildEventListener((ChildEventListener) entry.getValue());
                    }
                    else if (entry.getValue() instanceof ValueEventListener) {
                        key.addValueEventListener((ValueEventListener) entry.getValue());
                    }

                }

                // A DatabaseReference is a Query too, so this is only for other queries.
                else if (entry.getKey() instanceof Query) {
                    Query key = (Query) entry.getKey();
                    if (entry.getValue() instanceof ChildEventListener) {
                        key.addChildEventListener((ChildEventListener) entry.getValue());
                    }
                    else if (entry.getValue() instanceof ValueEventListener) {
                        key.addValueEventListener((ValueEventListener) entry.getValue());
                    }

                }


            }

        }
    }
}
