// Stand-in for the SendBird chat SDK (not served here): a channel of some members, kept by the
// in-memory chat server under a generated URL that is also a valid Firebase key.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupChannel extends BaseChannel {
    static final Map<String, GroupChannel> channels = new LinkedHashMap<>();

    final Set<String> memberIds = new LinkedHashSet<>();
    final Map<String, Integer> unread = new HashMap<>();
    final long createdAt = System.currentTimeMillis();

    private GroupChannel(String url, String name, String data, String customType) {
        super(url, name, data, customType);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public static void getChannel(String url, GroupChannelGetHandler handler) {
        GroupChannel channel;
        synchronized (SendBird.LOCK) {
            channel = url == null ? null : channels.get(url);
        }
        if (channel == null) {
            SendBird.post(() -> handler.onResult(null, new SendBirdException("Channel not found: " + url, 400201)));
        } else {
            SendBird.post(() -> handler.onResult(channel, null));
        }
    }

    /** The current user becomes a member too. */
    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name, String coverUrl,
                                                String data, String customType, GroupChannelCreateHandler handler) {
        User me = SendBird.currentUser();
        if (me == null) {
            SendBird.post(() -> handler.onResult(null, new SendBirdException("Connection must be made before you create a channel.", 800101)));
            return;
        }
        // isDistinct and coverUrl are ignored, so every call makes a new channel under a fresh
        // URL; SendBird instead returns the channel already made when a distinct request names the
        // same members.
        GroupChannel channel = new GroupChannel("sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", ""), name, data, customType);
        synchronized (SendBird.LOCK) {
            channel.memberIds.add(me.userId);
            channel.memberIds.addAll(userIds);
            channels.put(channel.url, channel);
        }
        SendBird.post(() -> handler.onResult(channel, null));
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery(SendBird.currentUser());
    }

    @Override
    void delivered(UserMessage message) {
        for (String memberId : memberIds) {
            if (memberId.equals(message.getSender().userId)) {
                continue;
            }
            Integer count = unread.get(memberId);
            unread.put(memberId, count == null ? 1 : count + 1);
            Map<String, SendBird.ChannelHandler> own = SendBird.handlers.get(memberId);
            if (own != null) {
                for (SendBird.ChannelHandler handler : new ArrayList<>(own.values())) {
                    SendBird.post(() -> handler.onMessageReceived(this, message));
                }
            }
        }
    }

    public int getUnreadMessageCount() {
        User me = SendBird.currentUser();
        synchronized (SendBird.LOCK) {
            Integer count = me == null ? null : unread.get(me.userId);
            return count == null ? 0 : count;
        }
    }

    public BaseMessage getLastMessage() {
        synchronized (SendBird.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    long lastActivity() {
        BaseMessage last = getLastMessage();
        return last == null ? createdAt : last.createdAt;
    }

    public List<Member> getMembers() {
        List<Member> out = new ArrayList<>();
        synchronized (SendBird.LOCK) {
            for (String id : memberIds) {
                out.add(new Member(SendBird.user(id)));
            }
        }
        return out;
    }

    public void markAsRead() {
        User me = SendBird.currentUser();
        synchronized (SendBird.LOCK) {
            if (me != null) {
                unread.put(me.userId, 0);
            }
        }
    }
}
