// Stand-in for the SendBird chat server's platform API (not to be had here): what the app's backend
// (stubs/server) asks of the in-memory chat server.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class ChatServer {

    /** The name and picture the chat shows for a user. */
    public static void upsertUser(String userId, String nickname, String profileUrl) {
        synchronized (SendBird.LOCK) {
            User user = SendBird.user(userId);
            user.nickname = nickname == null ? userId : nickname;
            user.profileUrl = profileUrl == null ? "" : profileUrl;
        }
    }

    /** The user messages of a channel, oldest first; empty for an unknown channel. */
    public static List<UserMessage> messages(String channelUrl) {
        List<UserMessage> out = new ArrayList<>();
        synchronized (SendBird.LOCK) {
            GroupChannel channel = GroupChannel.channels.get(channelUrl);
            if (channel != null) {
                for (BaseMessage message : channel.messages) {
                    if (message instanceof UserMessage) {
                        out.add((UserMessage) message);
                    }
                }
            }
        }
        return out;
    }

    /** The URLs of the channels the user is a member of. */
    public static List<String> channelsOf(String userId) {
        List<String> out = new ArrayList<>();
        synchronized (SendBird.LOCK) {
            for (GroupChannel channel : GroupChannel.channels.values()) {
                if (channel.memberIds.contains(userId)) {
                    out.add(channel.url);
                }
            }
        }
        return out;
    }
}
