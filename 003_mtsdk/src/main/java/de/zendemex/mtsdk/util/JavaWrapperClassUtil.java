/*
 * Maps each of the eight primitive class objects to its wrapper class. The map is filled once when
 * the class loads and is only read afterwards. Any other class, including void.class or a wrapper
 * class itself, gives null.
 */
package de.zendemex.mtsdk.util;

import java.util.HashMap;
import java.util.Map;

public class JavaWrapperClassUtil {
    private static final Map<Class<?>, Class<?>> primToWrapperMap = new HashMap<Class<?>, Class<?>>();
    static {
        primToWrapperMap.put(double.class, Double.class);
        primToWrapperMap.put(int.class, Integer.class);
        primToWrapperMap.put(short.class, Short.class);
        primToWrapperMap.put(byte.class, Byte.class);
        primToWrapperMap.put(char.class, Character.class);
        primToWrapperMap.put(long.class, Long.class);
        primToWrapperMap.put(boolean.class, Boolean.class);
        primToWrapperMap.put(float.class, Float.class);
    }


    public static Class<?> getWrapperFromPrim(Class<?> c) {
        return primToWrapperMap.get(c);
    }
}
