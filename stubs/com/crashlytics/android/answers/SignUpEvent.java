// Stand-in for Answers (an analytics service, not rebuilt).
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
