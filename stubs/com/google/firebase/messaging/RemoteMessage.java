// Stand-in for Firebase Cloud Messaging (not served here): a data message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    /**
     * The id here is a fresh random UUID, where Firebase takes the id from the delivered message.
     */
    private final String messageId = UUID.randomUUID().toString();

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
