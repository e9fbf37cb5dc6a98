// Stand-in for Answers (an analytics service, not rebuilt).
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}
