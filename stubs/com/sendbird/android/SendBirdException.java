// Stand-in for the SendBird chat SDK (not served here): a failed chat call.
package com.sendbird.android;

public class SendBirdException extends Exception {
    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
