package de.zendemex.mtsdk.mtxml.util;

import java.util.Comparator;
import java.util.HashMap;

/**
* 
* Orders types so that either the setter for a primitive type appears before the one for an object type or the one with the more specific object type appears before the one with a less specific type.
* 
* The known types appear in the following order:
* <code>
*  boolean, byte, char, short, int, long, float, double, Boolean, Byte, Character, Short, Integer, Long, Float, Double, everything else..., String, Object
* </code>
* 
*/
public class SetterTypeComparator implements Comparator<Class<?>>{
    /**
     * Stateless, so a single shared instance is enough.
     */
    static final SetterTypeComparator INSTANCE = new SetterTypeComparator();
    
    private SetterTypeComparator(){
        
    }
    
    /**
     * @return the shared instance
     */
    public static SetterTypeComparator getInstance() {
        return INSTANCE;
    }
    
    /**
     * Lower numbers sort first: primitives get 0 to 7 and wrappers get 8 to 15. Each known class
     * has its own number, so two distinct known classes never tie.
     */
    private static final HashMap<Class<?>, Integer> orderNumbers = new HashMap<>();

    // initialize default priorities
    static{
        int i = 0;
        
        orderNumbers.put(boolean.class, i++);
        orderNumbers.put(byte.class, i++);
        orderNumbers.put(char.class, i++);
        orderNumbers.put(short.class, i++);
        orderNumbers.put(int.class, i++);
        orderNumbers.put(long.class, i++);
        orderNumbers.put(float.class, i++);
        orderNumbers.put(double.class, i++);
        orderNumbers.put(Boolean.class, i++);
        orderNumbers.put(Byte.class, i++);
        orderNumbers.put(Character.class, i++);
        orderNumbers.put(Short.class, i++);
        orderNumbers.put(Integer.class, i++);
        orderNumbers.put(Long.class, i++);
        orderNumbers.put(Float.class, i++);
        orderNumbers.put(Double.class, i++);
        // String and Object sit at the very top, above the Integer.MAX_VALUE / 2 used for unlisted
        // classes, so they always sort after every other type.
        orderNumbers.put(String.class, Integer.MAX_VALUE - 1);
        orderNumbers.put(Object.class, Integer.MAX_VALUE);
    }
    
    /**
     * This Comparator can handle directly the following weights from highest to the lowest:
     * <pre>
     * boolean, byte, char, short, int, long, float, double, Boolean, Byte, Character, Short, Integer, Long, Float, Double, everything else..., String, Object
     * </pre>
     * <p>
     * If neither of the types is one of the mentioned types, it will be decided by the inheritance relationship between the classes: More special classes win over less
     * special class or interface. Without an inheritance relationship it's decided by the depth in the type hierarchy (deeper first) and then by the canonical class name.
     * </p>
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return comparison result
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Class<?> o1, Class<?> o2) {
        // Identical classes are the only pairs that return 0 here.
        if(o1 == o2){
            return 0;
        }
        
        Integer n1 = orderNumbers.get(o1);
        Integer n2 = orderNumbers.get(o2);
        
        if(n1 == null && n2 == null){
            // check for inheritance relationships
            if(o2.isAssignableFrom(o1)){
                // o1 is a subtype of o2, so the more specific type sorts first.
                return -1;
            }else if(o1.isAssignableFrom(o2)){
                return 1;
            }
            
            // Unrelated unlisted types are ordered by hierarchy depth, then by canonical name so
            // that the ordering is stable.
            int d1 = depth(o1);
            int d2 = depth(o2);
            if(d1 != d2){
                return d1 > d2 ? -1 : 1;
            }
            return o1.getCanonicalName().compareTo(o2.getCanonicalName());
        }
        
        // An unlisted class is ranked between the wrappers (at most 15) and String (MAX_VALUE -
        // 1). It cannot equal the other side's number, so no 0 is needed below.
        if(n1 == null){
            n1 = Integer.MAX_VALUE / 2;
        }else if(n2 == null){
            n2 = Integer.MAX_VALUE / 2;
        }
        
        return n1 < n2 ? -1 : 1;
    }

    /**
     * Length of the longest supertype chain up to Object; every proper subtype is deeper.
     */
    private static int depth(Class<?> c){
        if(c == Object.class){
            return 0;
        }
        if(c.isArray() && !c.getComponentType().isPrimitive()){
            return depth(c.getComponentType()) + 2;
        }
        int d = 1;
        Class<?> sc = c.getSuperclass();
        if(sc != null){
            d = depth(sc) + 1;
        }
        for(Class<?> i : c.getInterfaces()){
            d = Math.max(d, depth(i) + 1);
        }
        return d;
    }
}
