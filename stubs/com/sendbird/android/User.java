// Stand-in for the SendBird chat SDK (not served here): a chat user, keyed by the app's user id.
package com.sendbird.android;

public class User {
    final String userId;
    String nickname;
    String profileUrl;

    User(String userId) {
        this.userId = userId;
        this.nickname = userId;
        this.profileUrl = "";
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
