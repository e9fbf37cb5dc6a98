// Stand-in for the SendBird chat SDK (not served here): the current user's channels, newest activity
// first, all in one page.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupChannelListQuery {
    private final User user;
    private boolean includeEmpty;
    private Set<String> exactMembers;

    GroupChannelListQuery(User user) {
        this.user = user;
    }

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /** The members must be exactly these users and the current one. */
    public void setUserIdsExactFilter(List<String> userIds) {
        exactMembers = new HashSet<>(userIds);
    }

    /**
     * Every call returns all matching channels again, whereas SendBird's query pages through them,
     * so there a later next() gives the following page or an empty list.
     */
    public void next(GroupChannelListQueryResultHandler handler) {
        if (user == null) {
            SendBird.post(() -> handler.onResult(null, new SendBirdException("Connection must be made before you query channels.", 800101)));
            return;
        }
        List<GroupChannel> result = new ArrayList<>();
        synchronized (SendBird.LOCK) {
            Set<String> exact = null;
            if (exactMembers != null) {
                exact = new HashSet<>(exactMembers);
                exact.add(user.userId);
            }
            for (GroupChannel channel : GroupChannel.channels.values()) {
                if (channel.memberIds.contains(user.userId)
                        && (includeEmpty || !channel.messages.isEmpty())
                        && (exact == null || exact.equals(channel.memberIds))) {
                    result.add(channel);
                }
            }
        }
        result.sort((a, b) -> Long.compare(b.lastActivity(), a.lastActivity()));
        SendBird.post(() -> handler.onResult(result, null));
    }
}
