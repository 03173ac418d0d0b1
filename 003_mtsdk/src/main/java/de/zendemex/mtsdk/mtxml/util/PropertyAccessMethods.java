package de.zendemex.mtsdk.mtxml.util;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods to get setter and getter related by naming rules.
 */
public class PropertyAccessMethods {

    /**
     * @param parentClazz is the {@link Class} on which the method is
     *            searched for
     * @param argClazz is the method's argument class
     * @param propertyName is one property name part e.g. "Service" or
     *            "Services"
     * @return the setter {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException if no matching method could be
     *             found
     */
    public static Method getSetterMethod(Class<?> parentClazz, Class<?> argClazz, String... propertyName) throws SecurityException, NoSuchMethodException {
        // Class.getMethod matches only public methods, inherited ones included, and the parameter
        // type must match exactly. An int setter is therefore not found with Integer.class.
        String methodName = determineAccessMethodName(AccessPrefix.SET, propertyName);
        return PropertyAccessMethods.getMethodWithOneArgumentByName(parentClazz, methodName, argClazz);
    }

    /**
     * 
     * Inspects the class <code>parentClazz</code> for '<code>set</code>' methods with exactly one argument.
     * 
     * @param parentClazz
     * @param methodsMap the map to fill, a new one is created if null
     * @param propertyName
     * @return the methods mapped by their argument type
     */
    public static Map<Class<?>, Method> getSetterMethods(Class<?> parentClazz, Map<Class<?>, Method> methodsMap, String... propertyName) {
        String methodName = determineAccessMethodName(AccessPrefix.SET, propertyName);
        return PropertyAccessMethods.getMethodsWithOneArgumentByName(parentClazz, methodName, methodsMap);
    }

    /**
     * 
     * @param parentClazz
     * @param propertyName
     * @return the generic getter {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public static Method getUniversalGetterMethod(Class<?> parentClazz, String... propertyName) throws SecurityException, NoSuchMethodException {
        String methodName = determineAccessMethodName(AccessPrefix.GET, propertyName);
        // This looks for a public getter that takes a Class argument, e.g. getValue(Class), not a
        // no-argument getter.
        return PropertyAccessMethods.getMethodWithOneArgumentByName(parentClazz, methodName, Class.class);
    }

    /**
     * @param parentClazz
     * @param propertyName
     * @return the '<code>get</code>' getter, or the '<code>is</code>' getter if there is none
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public static Method getGetterMethod(Class<?> parentClazz, String... propertyName) throws SecurityException, NoSuchMethodException {
        // Only a missing "get" method triggers the "is" fallback. A SecurityException from the
        // first lookup propagates.
        try {
            String methodName = determineAccessMethodName(AccessPrefix.GET, propertyName);
            return PropertyAccessMethods.getMethodWithNoArgumentByName(parentClazz, methodName);
        } catch (NoSuchMethodException e) {
            String methodName = determineAccessMethodName(AccessPrefix.IS, propertyName);
            return PropertyAccessMethods.getMethodWithNoArgumentByName(parentClazz, methodName);
        }
    }

    private static Method getMethodWithOneArgumentByName(Class<?> parentClazz, String methodName, Class<?> argClass) throws SecurityException, NoSuchMethodException {
        return parentClazz.getMethod(methodName, argClass);
    }

    private static Map<Class<?>, Method> getMethodsWithOneArgumentByName(Class<?> parentClazz, final String name, Map<Class<?>, Method> methodsMap) {
        Method[] allMethods = parentClazz.getMethods();

        // With a null map a new one is returned. Otherwise the caller's map is filled and
        // returned, and existing entries with the same key are overwritten.
        if (methodsMap == null) {
            methodsMap = new HashMap<Class<?>, Method>();
        }

        for (Method method : allMethods) {
            if (method.getName().equals(name)) {
                // Non-public methods are not seen here, because getMethods returns public ones
                // only.
                Type[] genericParameterTypes = method.getGenericParameterTypes();

                if (genericParameterTypes.length == 1) {
                    // The key is the erased parameter type. If two methods share it, the one
                    // getMethods returns later replaces the earlier, and getMethods gives no
                    // defined order.
                    methodsMap.put(method.getParameterTypes()[0], method);
                }
            }
        }

        return methodsMap;
    }

    private static Method getMethodWithNoArgumentByName(Class<?> parentClazz, String methodName) throws SecurityException, NoSuchMethodException {
        return parentClazz.getMethod(methodName);
    }

    /**
     * Prefixes for property access methods.
     */
    public static enum AccessPrefix {
        SET, GET, IS;

        public String getPrefix() {
            return this.prefix;
        }

        private String prefix;

        private AccessPrefix() {
            // The prefix is the lower-cased constant name, e.g. IS gives "is".
            this.prefix = toString().toLowerCase();
        }
    }

    /**
     * Upper-cases the first letter of each property name part and prepends
     * the accessPrefix (e.g. a propertyName like 3A will be written out as
     * 3A -> get3A, set3A and like A3 --> getA3, setA3).
     * 
     * @param accessPrefix
     * @param propertyNameParts
     * @return the access method name for the given property name parts
     */
    public static String determineAccessMethodName(AccessPrefix accessPrefix, String... propertyNameParts) {
        // Parts are concatenated with no separator, each capitalised, e.g. GET, "font", "size"
        // gives "getFontSize". Null and empty parts are skipped.
        StringBuilder b = new StringBuilder(accessPrefix.getPrefix());
        for (String propertyName : propertyNameParts) {
            appendWithFirstLetterUpperCase(b, propertyName);
        }
        return b.toString();
    }

    /**
     * Returns the property name without prefix and formatted with capital first letter of each single property name part.
     * 
     * @param propertyName
     * @return the property name
     */
    public static String getPropertyName(String... propertyName) {
        // Same concatenation without a prefix, e.g. "font", "size" gives "FontSize".
        StringBuilder b = new StringBuilder();
        for (String s : propertyName) {
            PropertyAccessMethods.appendWithFirstLetterUpperCase(b, s);
        }
        return b.toString();
    }

    
    /**
     * Appends a string to a {@link StringBuilder}, but ensures that the first
     * letter is upper case.
     * 
     * @param b
     * @param string
     * @return b
     */
    public static final StringBuilder appendWithFirstLetterUpperCase(StringBuilder b, String string) {
        if (string == null || string.isEmpty()) {
            return b;
        }

        b.append(Character.toUpperCase(string.charAt(0)));
        if (string.length() > 1) {
            b.append(string.substring(1));
        }

        return b;
    }


}
