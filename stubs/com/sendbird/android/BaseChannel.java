// Stand-in for the SendBird chat SDK (not served here): a channel, its metadata and its messages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChannel {
    private static long lastMessageId;

    final String url;
    final String name;
    final String data;
    final String customType;
    final Map<String, String> metaData = new LinkedHashMap<>();
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url, String name, String data, String customType) {
        this.url = url;
        this.name = name == null ? "" : name;
        this.data = data == null ? "" : data;
        this.customType = customType == null ? "" : customType;
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    public interface MetaDataHandler {
        void onResult(Map<String, String> map, SendBirdException e);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getCustomType() {
        return customType;
    }

    public UserMessage sendUserMessage(String message, SendUserMessageHandler handler) {
        return sendUserMessage(message, null, null, handler);
    }

    public UserMessage sendUserMessage(String message, String data, String customType, SendUserMessageHandler handler) {
        User sender = SendBird.currentUser();
        if (sender == null) {
            SendBird.post(() -> handler.onSent(null, new SendBirdException("Connection must be made before you send message.", 800101)));
            return null;
        }
        UserMessage sent;
        synchronized (SendBird.LOCK) {
            long now = System.currentTimeMillis();
            // The id comes from this process's clock, not from a chat server as in SendBird:
            // max(last + 1, now), so two messages sent in the same millisecond 1000 get ids 1000
            // and 1001.
            lastMessageId = Math.max(lastMessageId + 1, now);
            sent = new UserMessage(lastMessageId, now, sender, message, data, customType);
            messages.add(sent);
            delivered(sent);
        }
        final UserMessage result = sent;
        SendBird.post(() -> handler.onSent(result, null));
        return sent;
    }

    /** Called with the lock held, after a message is stored. */
    abstract void delivered(UserMessage message);

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    public void createMetaData(Map<String, String> data, MetaDataHandler handler) {
        Map<String, String> created;
        synchronized (SendBird.LOCK) {
            metaData.putAll(data);
            created = new HashMap<>(data);
        }
        SendBird.post(() -> handler.onResult(created, null));
    }

    public void getAllMetaData(MetaDataHandler handler) {
        Map<String, String> all;
        synchronized (SendBird.LOCK) {
            all = new HashMap<>(metaData);
        }
        SendBird.post(() -> handler.onResult(all, null));
    }
}
