// Stand-in for Answers (an analytics service, not rebuilt): an event and its attributes; each put returns the event's own type.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
