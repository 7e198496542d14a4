/*
 * Null-or-empty checks for strings and for common container objects.
 */
package com.tencent.qcloud.tim.uikit.utils;

import java.util.Collection;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Only length counts: a string of spaces is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * False for null and for an empty string, collection or map.
     */
    public static boolean isObjNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() > 0;
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        // Any other type, numbers and arrays included, counts as not empty.
        return true;
    }
}
