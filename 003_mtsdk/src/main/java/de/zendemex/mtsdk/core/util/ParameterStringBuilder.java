package de.zendemex.mtsdk.core.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Creates formatted string representations of in-memory entities or collections 
 * of entities.
 *
 */
public final class ParameterStringBuilder {
	
	/**
	 * @param obj
	 * @return the class of the object, or its direct superclass if obj is of an anonymous class
	 */
	public static <T> Class<? super T> getFirstNonAnonymousClass(T obj) {
		// For an anonymous class the superclass is used, so new Foo() {} reports Foo; an anonymous
		// class that only implements an interface reports Object.
		return (Class<? super T>) (obj.getClass().isAnonymousClass() ? obj.getClass().getSuperclass() : obj.getClass());
	}
	
	private final LinkedList<String> collection = new LinkedList<String>();
	private boolean omitEmptyStrings;
	private final ParamBuffer buffer = new ParamBuffer();
	private Object outerObject = null;
	
	/**
	 * @return an object associated to this builder
	 */
	public Object getOuterObject() {
		return outerObject;
	}
	/**
	 * @param outerObject an object associated to this builder
	 */
	public void setOuterObject(Object outerObject) {
		this.outerObject = outerObject;
	}
	
	public ParameterStringBuilder(Object outerObject) {
		this.outerObject = outerObject;
	}
	public ParameterStringBuilder(boolean omitEmptyStrings) {
		this.omitEmptyStrings = omitEmptyStrings;
	}
	/**
	 * @param omitEmptyStrings
	 * @param outerObject an object associated to the builder
	 */
	public ParameterStringBuilder(boolean omitEmptyStrings, Object outerObject) {
		this.omitEmptyStrings = omitEmptyStrings;
		this.outerObject = outerObject;
	}
	

	public ParameterStringBuilder() {}

	/**
	 * Must stay declared after collection, because field initializers run in textual order and
	 * listIterator() would otherwise be called on null. Only addToList and gotoHead touch the
	 * list, so the iterator never sees a foreign modification.
	 */
	ListIterator<String> actualPos = collection.listIterator();
	private void addToList(String s) {
		// ListIterator.add inserts before the cursor and moves the cursor past the new entry, so
		// consecutive adds keep their call order at the current position.
		actualPos.add(s);
	}
	
	/**
	 * sets the actual position to the head of the list
	 * @return this ParamterStringBuilder
	 */
	public  ParameterStringBuilder gotoHead() {
		// Later adds go in front of existing entries, in call order: [a, b], gotoHead, add c, add
		// d gives [c, d, a, b].
		actualPos = collection.listIterator();
		return this;
	}
	/**
	 * @param omitEmptyStrings if true empty strings are omitted in {@link #add(String, String)}
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder setOmitEmptyStrings(boolean omitEmptyStrings) {
		this.omitEmptyStrings = omitEmptyStrings;
		return this;
	}
	
	/**
	 * adds a string value as parameter. Quotes are put around the value.
	 * @param name 
	 * @param value 
	 * @return this ParameterStringBuilder
	 */
	public ParameterStringBuilder add(String name, String value) {
		// omitEmptyStrings is honoured only here; the other named add overloads always add. With
		// the flag off, a null value renders as name = "null".
		if (omitEmptyStrings && (value == null || value.isEmpty())) {
			return this;
		}
		// newSession flushes any parameter still pending in the buffer before this one starts.
		return buffer.newSession(name).append('"').append(value).append('"').finish();
	}
	
	/**
	 * The returned buffer holds the parameter only until finish, the next newSession or a named
	 * add; toString reads the list alone, so an unfinished parameter is not printed.
	 */
	public  ParamBuffer newNamedValue(String name){
		return buffer.newSession(name);
	}
	
	/**
	 * inserts each object as seperate parameter
	 * @param mtos
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder addIterable(Iterable<? extends Object> mtos) {
		for (Object mto : mtos) {
			add(mto);
		}		
		return this;
	}
	/**
	 * inserts each object as seperate parameter
	 * @param mtos
	 * @return this ParameterStringBuilder
	 */
	public <T> ParameterStringBuilder addArray(T[] mtos) {
		for (Object mto : mtos) {
			add(mto);
		}		
		return this;
	}
	
	/**
	 * inserts the object as parameter, arrays and collections are unpacked
	 * @param mto
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder add(Object mto) {
		// Iterables are unpacked recursively, so nested collections are flattened into separate
		// parameters; null is skipped because instanceof is false for null.
		if (mto instanceof Iterable) {
			addIterable((Iterable<?>) mto);
		} else if (mto != null) {
			if (mto.getClass().isArray()) {
				if (mto instanceof Object[]) {
					addArray((Object[])mto);
				} else {
					for (int i = 0; i < Array.getLength(mto); i++) {
						add(Array.get(mto, i));
					}
				}
			} else {
				addToList(mto.toString());
			}
		}
		return this;
	}
	
	/**
	 * inserts each object as seperate parameter, arrays and collections are unpacked
	 * @param mto
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder addAll(Object... mto) {
		return addIterable(Arrays.asList(mto));
	}
	
	/**
	 * @return the string of this parameter builder constructed as function call:
	 * <code>
	 * objectname(parameter1, parameter2...)
	 * </code>
	 */
	public String toString() {
		// LinkedList.toString gives "[x = 1, n = "a"]"; removing the first and last character
		// leaves x = 1, n = "a", and an empty list gives "".
		String s = collection.toString();
		s = s.substring(1, s.length() - 1);
		if (outerObject != null) {
			// A String outer object is used verbatim as the name, otherwise the simple class name:
			// a String outer object "Foo" gives Foo(x = 1, n = "a").
			return (outerObject instanceof String ? outerObject : getFirstNonAnonymousClass(outerObject).getSimpleName()) + "(" + s + ")";
		} else {
			return s;
		}
	}
	/**
	 * ParamBuffer is useful if you want to construct a string-representaion of a single value
	 * 
	 */
	public final class ParamBuffer {
		/**
		 * Holds at most one pending parameter; a non-empty buffer means a session is open.
		 */
		StringBuilder buffer = new StringBuilder(100);
		/**
		 * begins a new parameter and concatenates the previous one.
		 * @param name of the param, must be non null
		 * @return this ParamBuffer
		 */
		public  ParamBuffer newSession(String name) {
			// The previous parameter is committed before the null check below, so it is kept even
			// when this call throws.
			if(buffer.length() != 0){
				finish();
			}
			if(name == null){
				throw new IllegalArgumentException("name should be non null");
			}
			buffer.append(name);
			buffer.append(" = ");
			return this;
		}
		/**
		 * discards the parameter currently held in the buffer
		 * @return this ParameterStringBuilder
		 */
		public  ParameterStringBuilder discardParam(){
			// Drops the pending parameter without adding it to the list.
			buffer.setLength(0);
			return ParameterStringBuilder.this;
		}
		/**
		 * adds the buffered parameter to the ParameterStringBuilder and clears the buffer
		 * @return this ParameterStringBuilder
		 */
		public  ParameterStringBuilder finish(){
			// An empty buffer adds nothing, so calling finish twice adds no empty entry.
			if(buffer.length() != 0){
				addToList(buffer.toString());
				buffer.setLength(0);
				return ParameterStringBuilder.this;
			}
			return ParameterStringBuilder.this;
		}
		/**
		 * @return the underlying StringBuilder
		 */
		public StringBuilder getBuffer() {
			// This is the live buffer: text written to it becomes part of the pending parameter,
			// and setLength(0) has the same effect as discardParam.
			return buffer;
		}
		
		/**
		 * @param s appended to the builder if non null
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(CharSequence s) {
			if( s != null ){
				buffer.append(s);
			}
			return this;
		}
		/**
		 * @param b appends the string-representation 
		 * of the value to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(boolean b) {
			buffer.append(b);
			return this;
		}
		/**
		 * @param c appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(char c) {
			buffer.append(c);
			return this;
		}
		/**
		 * @param str the characters to append
		 * @param offset index of the first character to append
		 * @param len number of characters to append
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(char[] str, int offset, int len) {
			buffer.append(str, offset, len);
			return this;
		}
		/**
		 * @param str appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(char[] str) {
			buffer.append(str);
			return this;
		}
		/**
		 * @param s the sequence to append
		 * @param start start index of the subsequence to append
		 * @param end end index of the subsequence to append
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(CharSequence  s, int start, int end) {
			buffer.append(s, start, end);
			return this;
		}
		/**
		 * @param d appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(double d) {
			buffer.append(d);
			return this;
		}
		/**
		 * @param f
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(float f) {
			buffer.append(f);
			return this;
		}
		/**
		 * @param i appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(int i) {
			buffer.append(i);
			return this;
		}
		/**
		 * @param lng appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(long lng) {
			buffer.append(lng);
			return this;
		}
		/**
		 * @param obj appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(Object obj) {
			// Arrays are written element-wise, e.g. int[] {1, 2} becomes [1, 2]; null is written
			// as "null".
			buffer.append(toStringIfArray(obj));
			return this;
		}
		/**
		 * @param str appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(String str) {
			buffer.append(str);
			return this;
		}
		/**
		 * @param sb appends the parameter object or string-representation 
		 * of the object to the builder
		 * @return this ParamBuffer itself 
		 */
		public ParamBuffer append(ParamBuffer sb) {
			buffer.append(sb == null ? null : sb.buffer);
			return this;
		}
	}

	/**
	 * Non-arrays and null come back unchanged. Primitive array types are tested first; Object[]
	 * catches every reference array, and its elements use their own toString, so inner arrays are
	 * not expanded.
	 */
	public static Object toStringIfArray(Object obj) {
		if (obj != null && obj.getClass().isArray()) {
			if (obj instanceof double[]) {
				obj = Arrays.toString((double[]) obj);					
			} else if (obj instanceof float[]) {
				obj = Arrays.toString((float[]) obj);
			} else if (obj instanceof long[]) {
				obj = Arrays.toString((long[]) obj);
			} else if (obj instanceof short[]) {
				obj = Arrays.toString((short[]) obj);
			} else if (obj instanceof int[]) {
				obj = Arrays.toString((int[]) obj);
			} else if (obj instanceof boolean[]) {
				obj = Arrays.toString((boolean[]) obj);
			} else if (obj instanceof char[]) {
				obj = Arrays.toString((char[]) obj);
			} else if (obj instanceof byte[]) {
				obj = Arrays.toString((byte[]) obj);
			} else if (obj instanceof Object[]) {
				obj = Arrays.toString((Object[]) obj);
			}
		}
		return obj;
	}

	/**
	 * inserts the double value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public ParameterStringBuilder add(String name, double value) {
		// The named add overloads append the value unquoted; only add(String, String) puts quotes
		// around it.
		return buffer.newSession(name).append(value).finish();
	}
	
	/**
	 * inserts the float value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public ParameterStringBuilder add(String name, float value) {
		return buffer.newSession(name).append(value).finish();
	}
	/**
	 * inserts the int value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public ParameterStringBuilder add(String name, int value) {
		return buffer.newSession(name).append(value).finish();
	}
	/**
	 * inserts the boolean value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder add(String name,boolean value) {
		return buffer.newSession(name).append(value).finish();
	}
	/**
	 * inserts the long value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder add(String name,long value) {
		return buffer.newSession(name).append(value).finish();
	}
	/**
	 * inserts the Object value as parameter
	 * @param name 
	 * @param value
	 * @return this ParameterStringBuilder
	 */
	public  ParameterStringBuilder add(String name,Object value) {
		// Overloads are chosen by static type: a String passed as Object ends up here and is not
		// quoted.
		return buffer.newSession(name).append(value).finish();
	}

}
