/*
 * Computes, per class, the set of its interfaces, the set of its classes plus interfaces, and its
 * public methods, and caches each result in a static HashMap. It walks the superclass chain and,
 * for each class, the superinterfaces recursively. The public getters are synchronized on
 * ReflectionUtils, and each fills its own map on the first request. Every later call for the same
 * class returns the same Set or array object, so that object is shared by all callers.
 */
package de.zendemex.mtsdk.mtos.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReflectionUtils {
    
    /**
     * Depth-first walk: each directly declared interface is added, then its own superinterfaces;
     * the Set absorbs interfaces reached by more than one path.
     */
    private static void collectImplementedInterfaces(Class<?> c, Set<Class<?>> interfaces) {
        
        for (Class<?> i : c.getInterfaces()) {
          interfaces.add(i);
          collectImplementedInterfaces(i, interfaces);
        }
      }

      /**
       * Climbs getSuperclass() until null, so for an interface or Object only c itself (when
       * returnClasses) and its superinterfaces are visited.
       */
      private static Set<Class<?>> collectImplementedClasses(Class<?> c, boolean returnClasses, boolean returnInterfaces) {
        
        Set<Class<?>> interfaces = new HashSet<Class<?>>();
        Class<?> i = c;
        while (i != null) {
          if (returnClasses) {
            interfaces.add(i);
          }
          if (returnInterfaces) {
            collectImplementedInterfaces(i, interfaces);
          }
          i = i.getSuperclass();
        }
        return interfaces;
      }
    
      private final static Map<Class<?>, Set<Class<?>>> class2interfaceMap = new HashMap<Class<?>, Set<Class<?>>>();

      /**
       * Interfaces only, no classes: the argument itself appears only if it is an interface
       * reached as a superinterface, never as the start.
       */
      public static synchronized Set<Class<?>> getInterfaces(Class<?> aClass) {
        Set<Class<?>> interfaces = class2interfaceMap.get(aClass);
        if (interfaces != null) {
          return interfaces;
        }
        interfaces = collectImplementedClasses(aClass, false, true);
        class2interfaceMap.put(aClass, interfaces);
        return interfaces;
      }
    
      private final static Map<Class<?>, Set<Class<?>>> class2classesMap = new HashMap<Class<?>, Set<Class<?>>>();

      /**
       * Includes aClass and each superclass up to Object, plus every interface collected along the
       * way.
       */
      public static synchronized Set<Class<?>> getClasses(Class<?> aClass) {
        Set<Class<?>> classes = class2classesMap.get(aClass);
        if (classes != null) {
          return classes;
        }
        classes = collectImplementedClasses(aClass, true, true);
        class2classesMap.put(aClass, classes);
        return classes;
      }
      
      private final static Map<Class<?>, Method[]> class2methodMap = new HashMap<Class<?>, Method[]>();

      public static synchronized Method[] getMethods(Class<?> aClass) {
        Method[] methods = class2methodMap.get(aClass);
        if (methods != null) {
          return methods;
        }
        // Class.getMethods() yields the public methods, inherited ones included; the cached array
        // is returned to every caller.
        methods = aClass.getMethods();
        class2methodMap.put(aClass, methods);
        return methods;
      }
    
}
