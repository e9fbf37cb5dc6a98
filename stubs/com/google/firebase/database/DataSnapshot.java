// Stand-in for the Firebase Realtime Database client (not served here): an immutable copy of the data at a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Long for whole numbers, Double, String, Boolean, HashMap or ArrayList; null when nothing is stored. */
    public Object getValue() {
        return Mapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) Mapper.deserialize(value, typeIndicator.getType());
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
