// Stand-in for the SendBird chat SDK (not served here): a text message sent by a user.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final User sender;
    private final String message;
    private final String data;
    private final String customType;

    UserMessage(long messageId, long createdAt, User sender, String message, String data, String customType) {
        super(messageId, createdAt);
        this.sender = sender;
        this.message = message;
        this.data = data == null ? "" : data;
        this.customType = customType == null ? "" : customType;
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }

    public String getData() {
        return data;
    }

    public String getCustomType() {
        return customType;
    }
}
