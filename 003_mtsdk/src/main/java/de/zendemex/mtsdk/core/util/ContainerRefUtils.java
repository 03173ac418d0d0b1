package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.mtxml.util.PropertyAccessMethods;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Resolves dotted references such as "a.b.c" to a reflective handle on the last part, walked from
 * a source object.
 */
public class ContainerRefUtils {

	private static final Logger log = Logger.getLogger(ContainerRefUtils.class.getName());

	/**
	 * Holds either a public field or a getter/setter pair. In the pair either method may be null;
	 * calls through a missing one end in the static helpers' catch blocks.
	 */
	public static class ContainerRef {

		private final Object target;
		private final Method get;
		private final Method set;
		private final Field field;

		public ContainerRef(Object target, Field field) {
			this.target = target;
			this.get = null;
			this.set = null;
			this.field = field;
		}

		public ContainerRef(Object target, Method get, Method set) {
			this.target = target;
			this.get = get;
			this.set = set;
			this.field = null;
		}

		public <U> U invokeGet(Class<U> type) {
			if (field != null) {
				return invokeGetField(target, field, type);
			} else {
				return ContainerRefUtils.invokeGet(target, get, type);
			}
		}

		public void invokeSet(Object object) {
			if (field != null) {
				invokeSetField(target, field, object);
			} else {
				ContainerRefUtils.invokeSet(target, set, object);
			}
		}

		/**
		 * Getter return type wins; the setter's single parameter type is the fallback.
		 */
		public Class<?> getType() {
			if (field != null) {
				return field.getType();
			}
			if (null != get) {
				return get.getReturnType();
			}
			return set.getParameterTypes()[0];
		}
	}

	public static ContainerRef findRef(Object source, String ref) {
		return findRef(source, ref, true, true);
	}

	/**
	 * Returns null when an intermediate value is null, when nothing matches the last part, or on
	 * any exception, including a null ref.
	 */
	public static ContainerRef findRef(Object source, String ref, boolean getter, boolean setter) {
		try {
			String[] parts = ref.split("\\.");

			Object target = source;

			// Every part except the last selects the next target. The order per part is:
			// scriptable attribute object by scope name, property getter, no-argument method,
			// public field. If none matches, the target stays the same and the next part is tried
			// on it.
			for (int i = 0; i < parts.length - 1; i++) {
				// Check if the current object has attribute objects
				if (target instanceof MtAttributeObjectCarrier) {
					MtScriptable scriptableObject = null;
					for (MtScriptable scriptable : ((MtAttributeObjectCarrier) target).getAttributeObjects(MtScriptable.class)) {
						if (parts[i].equals(scriptable.getScopeName())) {
							scriptableObject = scriptable;
							break;
						}
					}
					if (scriptableObject != null) {
						target = scriptableObject;
						// A matching scope name takes precedence over a property of the same name.
						continue;
					}
				}

				// lookup the getter method of the current attribute name and invoke it to acquire next object 
				Method methodGet = findGetterMethod(target, parts[i]);
				// fall back to a plain method if no property getter exists for the current part of the ref
				// we do have to check properties and methods at every level of parts because instances of the current target could be different
				if (methodGet == null) {
					methodGet = findMethod(target, parts[i]);
				}
				if (methodGet != null) {
					// really retrieve the new target
					Object value = methodGet.invoke(target);
					if (value == null) {
						return null;
					}
					target = value;

				} else {
					// if we are here then the current part did not lead to a method to get the target that is used in the next iteration
					// if every part of the ref has been checked as methods already then this means we are currently at a field
					Field field = findField(target, parts[i]);
					if (field != null) {
						Object value = field.get(target);
						if (value == null) {
							return null;
						}
						target = value;
					}
				}
			}

			// now retrieve the last part as getter and setter

			Method methodGet = null;
			if (getter) {
				methodGet = findGetterMethod(target, parts[parts.length - 1]);
				if (methodGet == null) {
					methodGet = findMethod(target, parts[parts.length - 1]);
				}
				if (methodGet == null) {
					// no getter found; only log it, a setter or field may still be used
					log.severe("Could not find get method for ref " + ref + " in " + source);
				} else {
					// The getter is really invoked here; a null result is only logged.
					Object value = methodGet.invoke(target);
					if (value == null) {
						log.severe("Get method did not return a value for ref " + ref + " in " + source);
					}
				}
			}

			Method methodSet = null;
			if (setter) {
				// without a getter the value type is unknown, so any setter with this name is taken
				if (null == methodGet) {
					methodSet = findSetterMethod(target, parts[parts.length - 1]);
				} else {
					// The setter's parameter type must match the getter's return type.
					methodSet = findSetterMethod(target, methodGet.getReturnType(), parts[parts.length - 1]);
				}
				if (methodSet == null) {
					log.severe("Could not find set method for ref " + ref + " in " + source);
				}
			}

			// Methods take precedence; the field is only looked up if neither was found or both
			// flags are false.
			if (methodGet != null || methodSet != null) {
				// if a getter or a setter has been found then we will use the Java reflection based method access
				return new ContainerRef(target, methodGet, methodSet);
			}

			// otherwise fall back to a public field
			Field field = findField(target, parts[parts.length - 1]);
			if (field == null) {
				return null;
			}

			return new ContainerRef(target, field);
		} catch (Exception e) {
			log.severe("Exception retrieving container reference: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Class.getField finds public fields only; the first class in the hierarchy that yields one
	 * wins.
	 */
	private static Field findField(Object o, String name) throws SecurityException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			Field f = null;
			try {
				f = c.getField(name);
			} catch (NoSuchFieldException e) {
			}
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static Method findMethod(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			Method m = null;
			try {
				m = c.getMethod(name);
			} catch (NoSuchMethodException e) {
			}
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static Method findGetterMethod(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			Method m = null;
			try {
				m = PropertyAccessMethods.getGetterMethod(c, name);
			} catch (NoSuchMethodException e) {
			}
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static Method findSetterMethod(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			Map<Class<?>, Method> methods = PropertyAccessMethods.getSetterMethods(c, null, name);
			// With several setter overloads, the first entry the map yields is taken.
			Method m = (methods != null && !methods.isEmpty()) ? methods.values().iterator().next() : null;
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static Method findSetterMethod(Object o, Class<?> type, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			Method m = null;
			try {
				m = PropertyAccessMethods.getSetterMethod(c, type, name);
			} catch (NoSuchMethodException e) {
			}
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public static <U> U invokeGet(Object o, Method m, Class<U> type) {
		Object result = null;
		try {
			result = m.invoke(o);
			if (result == null) {
				log.severe("Method " + m + " on object " + o + " returned null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// type.cast(null) returns null, so a failed or null invocation yields null; a value of the
		// wrong type yields IllegalArgumentException.
		try {
			return type.cast(result);
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Returned value did not conform to expected type " + type.getSimpleName());
		}
	}

	public static void invokeSet(Object o, Method m, Object value) {
		try {
			m.invoke(o, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <U> U invokeGetField(Object o, Field f, Class<U> type) {
		try {
			return type.cast(f.get(o));
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void invokeSetField(Object o, Field f, Object value) {
		try {
			f.set(o, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
