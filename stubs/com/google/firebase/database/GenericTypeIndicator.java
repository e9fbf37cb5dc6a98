// Stand-in for the Firebase Realtime Database client (not served here): carries a generic type to DataSnapshot.getValue.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {
    Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new DatabaseException("GenericTypeIndicator needs a type argument");
        }
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
