package de.zendemex.mtsdk.mtxml.util;

import de.zendemex.mtsdk.mtos.util.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * Derives accessor names from an attribute name and looks them up by reflection.
 */
public class AttributeObjectAccessMethods {

    /**
     * Returns the add method for the attribute/sequence name. The name
     * must always been of the singular form e.g. "Service" for
     * "addService".
     *
     * @param parentClazz is the {@link Class} on which the method is
     *            searched
     * @param argClazz is the method's first argument class
     * @param attributeName is the attribute name e.g. "Service"
     * @return the add {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException if no matching method could be found
     */
    public static Method getAddMethod(Class<?> parentClazz, Class<?> argClazz, String attributeName) throws SecurityException, NoSuchMethodException {
        // Never pluralised, even for sequences. argClazz fixes only the parameter count and the
        // error text; its type is not compared.
        String methodName = determineAccessMethodName(AccessPrefix.ADD, attributeName, false);
        return AttributeObjectAccessMethods.getMethod(parentClazz, methodName, argClazz);
    }

    /**
     * Returns the remove method for the attribute/sequence name. The
     * name must always been of the singular form e.g. "Service" for
     * "removeService".
     *
     * @param parentClazz is the {@link Class} on which the method is
     *            searched
     * @param argClazz is the method's first argument class
     * @param attributeName is the attribute name e.g. "Service"
     * @return the remove {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException if no matching method could be
     *             found
     */
    public static Method getRemoveMethod(Class<?> parentClazz, Class<?> argClazz, String attributeName) throws SecurityException, NoSuchMethodException {
        // As for add, argClazz fixes only the parameter count (one), not the parameter type.
        String methodName = determineAccessMethodName(AccessPrefix.REMOVE, attributeName, false);
        return AttributeObjectAccessMethods.getMethod(parentClazz, methodName, argClazz);
    }

    /**
     * Returns the setter method for the attribute name, e.g. "setService" for "Service".
     *
     * @param parentClazz is the {@link Class} on which the method is
     *            searched
     * @param argClazz is the method's argument class
     * @param attributeName is the attribute name e.g. "Service" or
     *            "Services"
     * @return the setter {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException if no matching method could be
     *             found
     */
    public static Method getSetterMethod(Class<?> parentClazz, Class<?> argClazz, String attributeName) throws SecurityException, NoSuchMethodException {
        // The name is used as given, so a plural attribute name yields a plural setter, e.g.
        // "Services" gives "setServices".
        String methodName = determineAccessMethodName(AccessPrefix.SET, attributeName, false);
        return AttributeObjectAccessMethods.getMethod(parentClazz, methodName, argClazz);
    }

    /**
     * Returns the getter method for the attribute/sequence name. The
     * name must be of the singular form e.g. "Service"; with
     * isMultiValue set, an 's' is appended, e.g. "getServices".
     *
     * @param parentClazz is the {@link Class} on which the method is searched
     * @param isMultiValue true if multiple, false otherwise
     * @param attributeName is the attribute name e.g. "Service"
     * @return the getter {@link Method}
     * @throws SecurityException
     * @throws NoSuchMethodException if no matching method could be
     *             found
     */
    public static Method getGetterMethod(Class<?> parentClazz, boolean isMultiValue, String attributeName) throws SecurityException, NoSuchMethodException {
        // Getters are looked up with zero parameters, so a get method taking arguments is never
        // matched.
        String methodName = determineAccessMethodName(AccessPrefix.GET, attributeName, isMultiValue);
        return AttributeObjectAccessMethods.getMethod(parentClazz, methodName);
    }

    /**
     * Get the method with the name methodName and the same number of
     * arguments as given argument types.
     *
     * @param parentClazz
     * @param methodName
     * @param argClazzes
     * @return the method
     * @throws NoSuchMethodException if there is no method with the given
     *             name and the given number of arguments
     */
    private static Method getMethod(Class<?> parentClazz, String methodName, Class<?>... argClazzes) throws NoSuchMethodException {
        // Only the name and the parameter count are compared. With overloads of the same arity,
        // the first one in the order returned by ReflectionUtils.getMethods wins.
        for (Method m : ReflectionUtils.getMethods(parentClazz)) {
            if (methodName.equals(m.getName()) && m.getParameterTypes().length == argClazzes.length) {
                return m;
            }
        }

        // Built only on failure. Simple type names are joined by commas, e.g.
        // "...:addService(Service)".
        StringBuilder argTypesString = new StringBuilder();
        for (int i = 0; i < argClazzes.length; i++) {
            if (i > 0) {
                argTypesString.append(',');
            }
            argTypesString.append(argClazzes[i].getSimpleName());
        }

        throw new NoSuchMethodException(parentClazz.getName() + ":" + methodName + "(" + argTypesString + ")");
    }

    /**
     * Prefixes for methods related to attributes/sequence
     */
    public static enum AccessPrefix {
        SET, GET, ADD, REMOVE;

        public String getPrefix() {
            return this.prefix;
        }

        private final String prefix;

        private AccessPrefix() {
            // The prefix is the constant name in lower case, e.g. REMOVE gives "remove", so
            // renaming a constant changes every generated method name.
            this.prefix = toString().toLowerCase();
        }
    }

    /**
     * Returns the method name associated with an attribute/sequence for a given access prefix and a given attribute name. If
     * the name should be plural, you have to set 'attributeNameIsSequence' to 
     * true. Please note that 'attributeNameIsSequence' also needs to true in the getter case, if the attribute is generated from a sequence statement.
     * The return name will be for example for attribute "user": 
     * 
     * <pre>for SET: "setUser"
     * for ADD: "addUser"
     * for GET: "getUser"</pre>
     * 
     * or for attribute "user" with attributeNameIsSequence==true:
     * 
     * <pre>for ADD: "addUsers"
     * for GET: "getUsers"</pre>
     * 
     * @param prefix
     * @param attributeName
     * @param attributeNameIsSequence set to true to append an 's'
     * @return the attribute access method name
     */
    public static String determineAccessMethodName(AccessPrefix prefix, String attributeName, boolean attributeNameIsSequence){
        // Only the first letter of the attribute is changed and the rest is kept, e.g. GET,
        // "user", true gives "getUsers".
        StringBuilder b = new StringBuilder(prefix.getPrefix());
        appendWithFirstLetterUpperCase(b, attributeName);

        if(attributeNameIsSequence){
            b.append('s');
        }

        return b.toString();
    }
    
    /**
     * Appends a string to a {@link StringBuilder}, but ensures that the first letter is upper case.
     * 
     * @param b
     * @param string
     * @return b
     */
    public static final StringBuilder appendWithFirstLetterUpperCase(StringBuilder b, String string){
        // With a null or empty string nothing is appended, so the method name collapses to the
        // bare prefix, e.g. "get".
        if(string == null || string.isEmpty()){
            return b;
        }
        
        b.append(Character.toUpperCase(string.charAt(0)));
        if(string.length() > 1){
            b.append(string.substring(1));
        }
        
        return b;
    }
}
