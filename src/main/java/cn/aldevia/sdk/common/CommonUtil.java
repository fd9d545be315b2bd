package cn.aldevia.sdk.common;

import java.util.Collection;
import java.util.Objects;

/**
 * Null-safe comparisons and emptiness checks used by the SDK models.
 */
public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /** True when obj is non-null and of exactly the class clazz (a subclass does not match). */
    public static boolean isClassEquals(Class<?> clazz, Object obj) {
        return obj != null && clazz != null && clazz == obj.getClass();
    }

    /** Null-safe equals; arrays are compared by content. */
    public static boolean isObjEquals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    /**
     * The class of the first non-null element when obj is a collection, otherwise null.
     */
    public static Class<?> getCollectionValueType(Object obj) {
        if (obj instanceof Collection) {
            for (Object item : (Collection<?>) obj) {
                if (item != null) {
                    return item.getClass();
                }
            }
        }
        return null;
    }
}
