// Stand-in for Digits (a phone sign-in service, not rebuilt): there is never an active session.
package com.digits.sdk.android;

public class Digits {
    private static final Digits INSTANCE = new Digits();
    private static final SessionManager<DigitsSession> SESSIONS = new SessionManager<>();

    public static Digits getInstance() {
        return INSTANCE;
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return SESSIONS;
    }
}
