// Stand-in for the Firebase Realtime Database client (not served here): key rules, ordering and push keys.
package com.google.firebase.database;

import java.util.Random;

final class Keys {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    private Keys() {
    }

    /**
     * Only these five characters are refused here; the real client also refuses ASCII control
     * characters and keys longer than 768 bytes.
     */
    static void validate(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + key
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    /** A path's segments joined by '/', each one checked; ".info" is allowed as the first segment. */
    static String normalize(String base, String path) {
        StringBuilder out = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(out.length() == 0 && segment.equals(".info"))) {
                validate(segment);
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(segment);
        }
        return out.toString();
    }

    static Integer asIndex(String key) {
        if (!key.matches("-?[0-9]{1,10}")) {
            return null;
        }
        long value = Long.parseLong(key);
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE || (key.length() > 1 && key.matches("-?0.*"))) {
            return null;
        }
        return (int) value;
    }

    /** Keys that are 32-bit integers come first, in numeric order; the others follow as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /** null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    /** 20 characters: the time of creation, then a counter, so that later keys sort after earlier ones. */
    static synchronized String push() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i < 0) {
                now = ++lastPushTime;
            } else {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
