// Stand-in for the Firebase Realtime Database client (not served here): maps Java values and model
// objects to the stored tree and back, the way the real client's class mapper does.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private static final String TAG = "FirebaseMapper";

    private Mapper() {
    }

    // ---- writing: any value -> stored form (LinkedHashMap, Long, Double, String, Boolean, or null) ----

    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Here a Character becomes a one-letter String, whereas the real mapper refuses Characters
        // and asks for Strings.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = serialize(entry.getValue());
                if (child != null) {
                    out.put((String) entry.getKey(), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        // Any Collection and any object array is written here as a map keyed by index, whereas the
        // real mapper accepts only Lists and refuses arrays and other collections.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (Object item : (Object[]) value) {
                    items.add(item);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                Object child = serialize(items.get(i));
                if (child != null) {
                    out.put(String.valueOf(i), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return serializeBean(value);
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E18) {
                return (long) d;
            }
            return d;
        }
        // Short and Byte values become longs here, whereas the real mapper refuses them and
        // accepts only int, long, float and double.
        return n.longValue();
    }

    private static Object serializeBean(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isPublic(field.getModifiers()) && isMappedField(field) && !properties.containsKey(field.getName())) {
                    try {
                        properties.put(field.getName(), field.get(bean));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Could not read " + field, e);
                    }
                }
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            String name = getterName(method);
            if (name != null) {
                try {
                    properties.put(name, method.invoke(bean));
                } catch (Exception e) {
                    throw new DatabaseException("Could not serialize property " + name, e);
                }
            }
        }
        return serialize(properties);
    }

    private static boolean isMappedField(Field field) {
        int mod = field.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && field.getAnnotation(Exclude.class) == null;
    }

    private static String getterName(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || name.equals("getClass")
                || Modifier.isStatic(method.getModifiers()) || method.getAnnotation(Exclude.class) != null) {
            return null;
        }
        return propertyName(name.substring(prefix));
    }

    private static String propertyName(String suffix) {
        char[] chars = suffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- reading: stored form -> plain Java values or model objects ----

    /** HashMap for objects, ArrayList for nodes whose keys are the indexes of a list. */
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<?, ?> map = (Map<?, ?>) stored;
        TreeMap<Integer, Object> indexed = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Integer index = Keys.asIndex((String) entry.getKey());
            if (index == null || index < 0) {
                indexed = null;
                break;
            }
            indexed.put(index, toPlain(entry.getValue()));
        }
        if (indexed != null && !indexed.isEmpty() && indexed.lastKey() < 2 * indexed.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= indexed.lastKey(); i++) {
                list.add(indexed.get(i));
            }
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object stored, Class<T> type) {
        return (T) deserialize(stored, type);
    }

    static Object deserialize(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(stored, args[1]);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                return toList(stored, args[0]);
            }
            return deserialize(stored, raw);
        }
        if (type instanceof WildcardType) {
            return deserialize(stored, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof GenericArrayType || !(type instanceof Class)) {
            throw new DatabaseException("Type " + type + " is not supported");
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return toPlain(stored);
        }
        if (cls == String.class) {
            if (stored instanceof String) {
                return stored;
            }
            throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName() + " to String");
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (stored instanceof Boolean) {
                return stored;
            }
            throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName() + " to boolean");
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            return toNumber(stored, cls);
        }
        if (cls.isEnum()) {
            for (Object constant : cls.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(stored)) {
                    return constant;
                }
            }
            throw new DatabaseException("No enum constant " + stored + " in " + cls.getName());
        }
        if (Map.class.isAssignableFrom(cls)) {
            return toMap(stored, Object.class);
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return toList(stored, Object.class);
        }
        if (!(stored instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + stored.getClass().getName() + " to type " + cls.getName());
        }
        return toBean((Map<?, ?>) stored, cls);
    }

    private static Object toNumber(Object stored, Class<?> cls) {
        if (!(stored instanceof Number)) {
            throw new DatabaseException("Failed to convert a value of type " + stored.getClass().getName() + " to " + cls.getName());
        }
        Number n = (Number) stored;
        if (cls == Double.class || cls == double.class) {
            return n.doubleValue();
        }
        if (cls == Float.class || cls == float.class) {
            return n.floatValue();
        }
        if (cls == Long.class || cls == long.class) {
            if (n instanceof Double && (n.doubleValue() > Long.MAX_VALUE || n.doubleValue() < Long.MIN_VALUE)) {
                throw new DatabaseException("Numeric value out of 64-bit long range");
            }
            return n.longValue();
        }
        if (cls == Integer.class || cls == int.class) {
            if (n.doubleValue() > Integer.MAX_VALUE || n.doubleValue() < Integer.MIN_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range");
            }
            return n.intValue();
        }
        // Shorts and bytes are narrowed here with no range check, whereas the real mapper refuses
        // to deserialize to these types.
        if (cls == Short.class || cls == short.class) {
            return n.shortValue();
        }
        if (cls == Byte.class || cls == byte.class) {
            return n.byteValue();
        }
        if (cls == Number.class) {
            return n;
        }
        throw new DatabaseException("Deserializing to " + cls.getName() + " is not supported");
    }

    private static HashMap<String, Object> toMap(Object stored, Type valueType) {
        if (!(stored instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + stored.getClass().getName());
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
            out.put((String) entry.getKey(), deserialize(entry.getValue(), valueType));
        }
        return out;
    }

    private static ArrayList<Object> toList(Object stored, Type itemType) {
        TreeMap<Integer, Object> byIndex = new TreeMap<>();
        if (stored instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                Integer index = Keys.asIndex((String) entry.getKey());
                if (index == null || index < 0) {
                    byIndex = null;
                    break;
                }
                byIndex.put(index, entry.getValue());
            }
        }
        if (byIndex == null || !(stored instanceof Map)) {
            throw new DatabaseException("Expected a List while deserializing, but got a " + stored.getClass().getName());
        }
        ArrayList<Object> out = new ArrayList<>();
        for (int i = 0; !byIndex.isEmpty() && i <= byIndex.lastKey(); i++) {
            out.add(deserialize(byIndex.get(i), itemType));
        }
        return out;
    }

    private static Object toBean(Map<?, ?> stored, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new DatabaseException("Could not create " + cls.getName(), e);
        }
        for (Map.Entry<?, ?> entry : stored.entrySet()) {
            String name = (String) entry.getKey();
            Method setter = findSetter(cls, name);
            try {
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(cls, name);
                if (field != null) {
                    field.set(bean, deserialize(entry.getValue(), field.getGenericType()));
                } else {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + cls.getName());
                }
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("Could not set property " + name + " on " + cls.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                        && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())
                        && method.getAnnotation(Exclude.class) == null
                        && propertyName(name.substring(3)).equals(property)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(property) && Modifier.isPublic(field.getModifiers()) && isMappedField(field)) {
                    return field;
                }
            }
        }
        return null;
    }
}
