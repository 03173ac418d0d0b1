/*
 * Exposes a fixed list of containers to Rhino scripts as one object, so that reading, writing or
 * calling a name acts across the containers. Script reads enter through get(String, Scriptable),
 * which answers "length", "get" and "set" itself. Any other name is read from the first container
 * that has a bean getter for it; when none yields a value, a function is returned that calls the
 * same-named method on each container through callFunction. Script writes enter through put and
 * reach set, which picks one setter per container from the value's type and can add a number to
 * the current value. Numeric indexes map directly onto list positions.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtxml.MtXmlParser;
import de.zendemex.mtsdk.mtxml.util.PropertyAccessMethods;
import de.zendemex.mtsdk.rhino.AbstractMinimalFunction;
import de.zendemex.mtsdk.rhino.MinimalSealedScriptable;
import de.zendemex.mtsdk.util.JavaWrapperClassUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class QueryResultSet extends MinimalSealedScriptable implements MtQueryResultSet {

    private static final Logger log = Logger.getLogger(QueryResultSet.class.getCanonicalName());

    /**
     * The list passed to the constructor is held and returned by getContainerList; length is read
     * from its size once in the constructor and is not updated afterwards.
     */
    private final List<MtContainer> containerSet;

    public final int length;
    /**
     * The query text is used only to make log messages readable.
     */
    private final String query;

    public QueryResultSet(List<MtContainer> containerSet, String query) {
        this.containerSet = containerSet;
        this.length = this.containerSet.size();
        this.query = query;
    }

    /**
     * Calls the named method on every container and returns the result of the last call that
     * succeeded, or null when none did; three containers returning 1, 2 and 3 give 3. A call that
     * throws is logged and skipped, but its container still counts as found, so the "could not
     * find" warning appears only when no container exposed a function under that name.
     */
    public Object callFunction(final String name, Context cx, Scriptable scope, Object... args) {
        Class<?>[] classes = new Class<?>[args.length];
        for (int i=0; i<args.length; i++) {
            if (args[i] instanceof Wrapper) {
                // The unwrapped object is written back into args, so the caller's array is changed
                // and the plain Java value is what later gets passed to each call.
                args[i] = ((Wrapper)args[i]).unwrap();
            }
            classes[i] = args[i].getClass();
        }

        // TODO: query specificity in method name
        Object ret = null;
        boolean found = false;
        for (MtContainer c : containerSet) {
            Method[] allMethods = c.getClass().getMethods();
            // The block runs once for the first public method with this name. The result of the
            // last successful call is returned.
            for (Method method : allMethods) {
                if (method.getName().equals(name)) {
                    // Looking the name up through a NativeJavaObject lets Rhino pick among
                    // overloads and convert the script arguments, instead of invoking the
                    // reflected Method directly.
                    NativeJavaObject scriptable = new NativeJavaObject(scope, c, c.getClass());
                    Object object = scriptable.get(name, scriptable);
                    if (object instanceof Function) {
                        found = true;
                        try {
                            // TODO: what to do with return values of multiple calls?
                            ret = ((Function)object).call(cx, scope, scriptable, args);
                        }
                        catch (Throwable e) {
                            // TODO: additional information about the objects
                            log.warning("error in mtQuery (" + query + ") method call " + name
                                    + Arrays.toString(args));
                        }
                    }
                    // Leaves the method scan after the first name match, so each container is
                    // called at most once even when several overloads share the name.
                    break;
                }
            }
        }

        if (!found) {
            log.warning("Could not find property " + name + " to call or get it in mtQuery "
                    + query + ".");
        }

        return ret;
    }

    /**
     * For each container, tries the setters in the order MtXmlParser returns them and invokes only
     * the first one that accepts the value. When relative is true, the current value is read
     * through the getter first and numbers are added to it. If that read fails, the error is
     * logged and currentVal stays null, so the plain value is set instead.
     */
    @Override
    public void set(final String propertyName, Object value, boolean relative) {
        // TODO: this method is actually not specific enough about the type of the property
        // (but maybe it should be ...)
        // TODO: allow for String-to-Object conversion,
        // maybe for scalars and/or scriptable

        /* unwrap a java value (@see org.mozilla.javascript.Wrapper) */
        if (value instanceof Wrapper)
            value = ((Wrapper)value).unwrap();

        boolean found = false;
        for (MtContainer c : containerSet) {
            Object currentVal = null;
            if (relative) {
                try {
                    Method getter = PropertyAccessMethods.getGetterMethod(c.getClass(),
                            propertyName);
                    currentVal = getter.invoke(c);
                }
                catch (Exception e) {
                    log.severe(e.getMessage());
                }
            }

            Map<Class<?>, Method> setters = MtXmlParser.getSetterMapInTypePriorityOrder(
                    c.getClass(), propertyName);

            for (Map.Entry<Class<?>, Method> entry : setters.entrySet()) {
                Class<?> type = entry.getKey();
                Object newValue = value;

                // Numbers are not checked for assignability but converted to the setter's numeric
                // type, so a script Double can feed an int setter; setters of any other parameter
                // type are skipped with continue.
                if (value instanceof Number) {
                    if (type.isPrimitive()) {
                        // Example: relative set of 2.7 on an int property currently 3 gives
                        // intValue 2 plus 3, so the setter receives 5.
                        if (type == Integer.TYPE)
                            newValue = addIfPossibleInt((Number) value, currentVal);
                        else if (type == Long.TYPE)
                            newValue = addIfPossibleLong((Number) value, currentVal);
                        else if (type == Short.TYPE)
                            newValue = addIfPossibleShort((Number) value, currentVal);
                        else if (type == Byte.TYPE)
                            newValue = addIfPossibleByte((Number) value, currentVal);
                        else if (type == Double.TYPE)
                            newValue = addIfPossibleDouble((Number) value, currentVal);
                        else if (type == Float.TYPE)
                            newValue = addIfPossibleFloat((Number) value, currentVal);
                        else continue;
                    }
                    else {
                        if (type == Integer.class)
                            newValue = addIfPossibleInt((Number) value, currentVal);
                        else if (type == Long.class)
                            newValue = addIfPossibleLong((Number) value, currentVal);
                        else if (type == Short.class)
                            newValue = addIfPossibleShort((Number) value, currentVal);
                        else if (type == Byte.class)
                            newValue = addIfPossibleByte((Number) value, currentVal);
                        else if (type == Double.class)
                            newValue = addIfPossibleDouble((Number) value, currentVal);
                        else if (type == Float.class)
                            newValue = addIfPossibleFloat((Number) value, currentVal);
                        else continue;
                    }
                }
                else {
                    /* everything but numbers */
                    Class<?> parameterClass = (entry.getKey().isPrimitive())
                            ? JavaWrapperClassUtil.getWrapperFromPrim(entry.getKey())
                                    : entry.getKey();

                    if(!parameterClass.isAssignableFrom(value.getClass())) {
                        continue;
                    }
                }

                /* invoke the setter method */
                try {
					// A setter that throws ends the whole call with a RuntimeException, so
					// containers later in the list are left unchanged.
					entry.getValue().invoke(c, newValue);
				} 
                catch (Exception e) {
					throw new RuntimeException(e);
				}
                // A successful set on any one container is enough to suppress the warning below;
                // the break moves on to the next container.
                found = true;
                break;
            }
        }

        if (!found) {
            log.warning("Could not find property " + propertyName + " to set it in mtquery "
                    + query + ".");
        }
    }

    /**
     * Plain property read without the call fallback, so an unknown name yields NOT_FOUND rather
     * than a function.
     */
    protected Object get(String propertyName) {
        return get(propertyName, false);
    }

    /**
     * Only the first container whose getter reads successfully supplies the value; later
     * containers that also have a getter just trigger an ambiguity warning. Containers without a
     * getter are skipped. If a getter throws, currentVal stays NOT_FOUND, so the next container
     * with a getter is tried instead. A getter returning null still counts as a match.
     */
    private Object get(final String propertyName, boolean allowCall) {
        Object currentVal = NOT_FOUND;
        for (MtContainer c : containerSet) {
            Method getter;
            try {
                getter = PropertyAccessMethods.getGetterMethod(c.getClass(), propertyName);
            }
            catch (Exception e) {
                continue;
            }
            if (currentVal != NOT_FOUND) {
                log.warning("Ambiguous property " + propertyName + " in mtquery "
                        + query + ": returning the first match's value.");
                continue;
            }

            try {
                currentVal = getter.invoke(c);
            }
            catch (Exception e) {
                log.severe("Could not read property " + propertyName + " in mtquery "
                        + query + " : " + e);
            }
        }

        // This is how a script call such as result.foo(1) works: Rhino first reads "foo", receives
        // this function, and calling it runs foo on every container through callFunction.
        if (currentVal == NOT_FOUND && allowCall) {
            currentVal = new AbstractMinimalFunction() {

                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    return callFunction(propertyName, cx, scope, args);
                }
            };
        }

        return currentVal;
    }

    /**
     * Each helper converts value to the setter's type and adds currentVal in that same type when
     * currentVal is a Number, which happens only for relative sets. Otherwise the converted value
     * is returned alone.
     */
    private static final Object addIfPossibleInt(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return value.intValue() + ((Number)currentVal).intValue();
        else
            return value.intValue();
    }

    private static final Object addIfPossibleLong(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return value.longValue() + ((Number)currentVal).longValue();
        else
            return value.longValue();
    }

    /**
     * The sum is computed in int and cast back, so it wraps around; for byte, 100 plus 100 gives
     * (byte) 200, which is -56.
     */
    private static final Object addIfPossibleShort(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return (short) (value.shortValue() + ((Number)currentVal).shortValue());
        else
            return value.shortValue();
    }

    private static final Object addIfPossibleByte(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return (byte) (value.byteValue() + ((Number)currentVal).byteValue());
        else
            return value.byteValue();
    }

    private static final Object addIfPossibleDouble(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return value.doubleValue() + ((Number)currentVal).doubleValue();
        else
            return value.doubleValue();
    }

    private static final Object addIfPossibleFloat(Number value, Object currentVal) {
        if (currentVal instanceof Number)
            return value.floatValue() + ((Number)currentVal).floatValue();
        else
            return value.floatValue();
    }

    @Override
    public void set(String propertyName, Object value) {
        set(propertyName, value, false);
    }

    /**
     * Indexes are not checked here; List.get throws IndexOutOfBoundsException when the index is
     * outside 0 to length - 1.
     */
    @Override
    public MtContainer get(int i) {
        return containerSet.get(i);
    }

    @Override
    public String toString() {
        // Builds the text from the ids of the containers, in list order.
        ParameterStringBuilder parameterStringBuilder =
                new ParameterStringBuilder(this);
        for(MtContainer c : containerSet)
            parameterStringBuilder.add(c.getId());
        return parameterStringBuilder.toString();
    }

    @Override
    public List<MtContainer> getContainerList() {
        return containerSet;
    }

    /**
     * The names length, get and set are reserved for the result set. A container property with one
     * of these names can still be read through the script call get("length"), which goes straight
     * to the container lookup.
     */
    @Override
    public Object get(String name, Scriptable start) {
        if(name.equals("length")) {
            return new Integer(length);
        }
        if(name.equals("get")) {
            return GET_FUNCTION;
        }
        if(name.equals("set")) {
            return SET_FUNCTION;
        }

        return get(name, true);
    }

    @Override
    public boolean has(String name, Scriptable start) {
        // Only the three reserved names are reported as present; container properties are resolved
        // by get without being listed here.
        return name.equals("length") || name.equals("get") || name.equals("set");
    }

    @Override
    public boolean has(int index, Scriptable start) {
        return index >= 0 && index < length;
    }

    @Override
    public Object get(int index, Scriptable start) {
        if(has(index, start)) {
            return get(index);
        }
        else {
            // Indexes outside the list fall back to the superclass lookup.
            return super.get(index, start);
        }
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        // A write made on this object itself is applied to the containers as an absolute set. The
        // value is then passed on to super.put in every case.
        if(start == this) {
            set(name, value);
        }
        super.put(name, start, value);
    }

    /**
     * Script function get(x): a numeric argument returns the container at that index, and a string
     * argument reads that property without the call fallback. Scriptable results are returned as
     * they are; other non-null results are wrapped through the context's WrapFactory. A null
     * result, a wrong number of arguments or a receiver that is not a QueryResultSet all fall out
     * of the switch and raise a TypeError.
     */
    static final Function GET_FUNCTION = new AbstractMinimalFunction() {

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            switch(args.length) {
            case 1:
                QueryResultSet queryResultSet = null;
                Object ret = null;
                if(thisObj instanceof QueryResultSet) {
                    queryResultSet = (QueryResultSet)thisObj;
                    if(args[0] instanceof Number) {
                        ret = queryResultSet.get(((Number)args[0]).intValue());
                    }
                    else if(args[0] instanceof CharSequence) {
                        ret = queryResultSet.get(args[0].toString(), false);
                    }
                    if(ret instanceof Scriptable) {
                        return ret;
                    }
                    else if (ret != null) {
                        return cx.getWrapFactory().wrap(cx, scope, ret, null);
                    }
                }
            }
            throw ScriptRuntime.typeError1("msg.incompat.call", "get");
        }
    };

    /**
     * Script function set(name, value[, relative]); for example set("x", 5, true) adds 5 to each
     * container's x. Another argument count, or a name or flag of the wrong type (shown by the
     * ClassCastException), raises a TypeError. Exceptions thrown by setters pass through
     * unchanged.
     */
    static final Function SET_FUNCTION = new AbstractMinimalFunction() {

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            try {
                switch(args.length) {
                case 2:
                    ((QueryResultSet)thisObj).set((String) args[0], args[1]);
                    break;
                case 3:
                    ((QueryResultSet)thisObj).set((String) args[0], args[1],
                            ((Boolean)args[2]).booleanValue());
                    break;
                default:
                    throw ScriptRuntime.typeError1("msg.incompat.call", "set");
                }
            }
            catch(ClassCastException ex) {
                throw ScriptRuntime.typeError1("msg.incompat.call", "set");
            }
            return Undefined.instance;
        }
    };
}
