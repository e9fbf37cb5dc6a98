// Stand-in for Digits (a phone sign-in service, not rebuilt): nobody signs in through it.
package com.digits.sdk.android;

public class SessionManager<T> {
    public T getActiveSession() {
        return null;
    }
}
