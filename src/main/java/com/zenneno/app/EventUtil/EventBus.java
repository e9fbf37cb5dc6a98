/*
 * Process-wide publish/subscribe bus keyed by integer event id. subscribe appends a listener to
 * the list for its id, unSubscribe removes it, and fireEvent calls each listener on that list
 * synchronously, in subscription order, on the caller's thread.
 */
package com.zenneno.app.EventUtil;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBus {
    private static final String TAG = EventBus.class.getName();

    public interface Listener {
        void onEvent(int eventId, Object data) ;
    }

    private static EventBus instance;

    private EventBus() {}

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Static, so every EventBus shares this one map. It is created lazily by
     * getEventListenerTracker, which subscribe, unSubscribe and fireEvent all go through.
     */
    private static HashMap<Integer, ArrayList<Listener>> eventListenerTracker;

    public HashMap<Integer, ArrayList<Listener>> getEventListenerTracker() {
        if (eventListenerTracker == null){
            eventListenerTracker = new HashMap<>();
        }
        return eventListenerTracker;
    }

    public void subscribe(int eventId, Listener eventListener) {
        ArrayList<Listener> listeners = getEventListenerTracker().get(eventId);
        if (listeners == null) {
            listeners = new ArrayList<>();

            getEventListenerTracker().put(eventId, listeners);
        }
        // There is no duplicate check, so a listener subscribed twice to the same id receives each
        // event twice.
        listeners.add(eventListener);
    }

    public void unSubscribe(int eventId, Listener  eventListener) {
        ArrayList<Listener> listeners = getEventListenerTracker().get(eventId);

        if (listeners != null) {
            // Removes one matching occurrence. A list that becomes empty stays in the map, and
            // removing a listener that was never added does nothing.
            listeners.remove(eventListener);
        }
    }

    public void fireEvent(int eventId, Object eventData) {
        ArrayList<Listener> listeners = getEventListenerTracker().get(eventId);

        // An id that has never had a subscriber is ignored without logging.
        if (listeners != null) {
            Log.i(TAG, "fireEvent(" + eventId + ")");

            // A copy, so that a listener may subscribe or unsubscribe from its own callback.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onEvent(eventId, eventData);
            }
        }
    }
}
