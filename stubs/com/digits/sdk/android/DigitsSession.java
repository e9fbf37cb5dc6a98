// Stand-in for Digits (a phone sign-in service, not rebuilt).
package com.digits.sdk.android;

public class DigitsSession {
    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
