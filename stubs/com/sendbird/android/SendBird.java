// Stand-in for the SendBird chat SDK and its chat server (neither can be had here): one in-memory chat
// server for the whole process. Users are the app's user ids; callbacks run on the main thread.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SendBird {
    static final Object LOCK = new Object();
    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Map<String, ChannelHandler>> handlers = new HashMap<>();
    private static User currentUser;

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public enum PushTokenRegistrationStatus {
        SUCCESS, PENDING, ERROR
    }

    public static boolean init(String appId, Context context) {
        return appId != null && !appId.isEmpty();
    }

    static User user(String userId) {
        synchronized (LOCK) {
            User user = users.get(userId);
            if (user == null) {
                user = new User(userId);
                users.put(userId, user);
            }
            return user;
        }
    }

    static User currentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    public static void connect(String userId, ConnectHandler handler) {
        User user;
        synchronized (LOCK) {
            currentUser = user(userId);
            user = currentUser;
        }
        post(() -> handler.onConnected(user, null));
    }

    /** A handler added again under the same id replaces the one before. */
    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        synchronized (LOCK) {
            // A handler added while no user is connected is dropped here, though SendBird keeps
            // channel handlers on the client whatever its connection; handlers are also filed
            // under the user connected at the time.
            if (currentUser != null) {
                Map<String, ChannelHandler> own = handlers.get(currentUser.userId);
                if (own == null) {
                    own = new LinkedHashMap<>();
                    handlers.put(currentUser.userId, own);
                }
                own.put(identifier, handler);
            }
        }
    }

    public static void removeChannelHandler(String identifier) {
        synchronized (LOCK) {
            if (identifier != null && currentUser != null && handlers.containsKey(currentUser.userId)) {
                handlers.get(currentUser.userId).remove(identifier);
            }
        }
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        PushTokenRegistrationStatus status = currentUser() != null ? PushTokenRegistrationStatus.SUCCESS : PushTokenRegistrationStatus.PENDING;
        post(() -> handler.onRegistered(status, null));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
