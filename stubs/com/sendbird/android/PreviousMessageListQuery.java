// Stand-in for the SendBird chat SDK (not served here): the latest messages of a channel.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    private final BaseChannel channel;

    PreviousMessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> list, SendBirdException e);
    }

    /** Up to limit of the latest messages; reverse gives them newest first. */
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        List<BaseMessage> result;
        synchronized (SendBird.LOCK) {
            int size = channel.messages.size();
            result = new ArrayList<>(channel.messages.subList(Math.max(0, size - limit), size));
        }
        if (reverse) {
            Collections.reverse(result);
        }
        SendBird.post(() -> handler.onResult(result, null));
    }
}
