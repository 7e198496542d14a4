/*
 * Null-tolerant equality and ordering helpers, plus converters between primitive and boxed long
 * and int arrays.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class ObjectUtils {

    /**
     * Two nulls are equal, and a null against a non-null is unequal; otherwise the first object's
     * equals decides.
     */
    public static boolean isEquals(Object object1, Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    public static Long[] transformLongArray(long[] data) {
        Long[] longArr = new Long[data.length];
        for (int i = 0; i < data.length; i++) {
            longArr[i] = Long.valueOf(data[i]);
        }
        return longArr;
    }

    /**
     * Each element is unboxed, so a null entry throws NullPointerException; a null array throws as
     * well.
     */
    public static long[] transformLongArray(Long[] data) {
        long[] longArr = new long[data.length];
        for (int i = 0; i < data.length; i++) {
            longArr[i] = data[i];
        }
        return longArr;
    }

    public static Integer[] transformIntArray(int[] data) {
        Integer[] intArr = new Integer[data.length];
        for (int i = 0; i < data.length; i++) {
            intArr[i] = Integer.valueOf(data[i]);
        }
        return intArr;
    }

    /**
     * Unboxes like the long version: a null element or a null array throws NullPointerException.
     */
    public static int[] transformIntArray(Integer[] data) {
        int[] intArr = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            intArr[i] = data[i];
        }
        return intArr;
    }

    /**
     * Nulls sort first: compare(null, "a") is -1, compare("a", null) is 1, and two nulls give 0.
     * Otherwise v1 is cast to Comparable, and a v1 that is not Comparable throws
     * ClassCastException.
     */
    public static <V> int compare(V v1, V v2) {
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        return ((Comparable<? super V>) v1).compareTo(v2);
    }



}
