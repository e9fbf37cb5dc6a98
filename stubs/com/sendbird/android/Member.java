// Stand-in for the SendBird chat SDK (not served here): a user as a member of a channel.
package com.sendbird.android;

public class Member extends User {
    Member(User user) {
        super(user.userId);
        nickname = user.nickname;
        profileUrl = user.profileUrl;
    }
}
