/*
 * Turns text, such as a DOM node's text content, into typed values through a static registry of
 * TextValueInterpreter objects keyed by class. Each AbstractSingleTypeTextValueInterpreter
 * registers itself when constructed, under its class and also under the class held in a public
 * static TYPE field if the class has one. The constants below therefore fill the registry for both
 * wrapper and primitive types while this class initializes. getInterpreter resolves a class from
 * the registry, builds and caches array interpreters, and falls back to the ENUM factory and then
 * to the added factories; getNodesValue applies an interpreter to a node.
 */
package de.zendemex.mtsdk.mtxml.util;

import java.awt.Color;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * 
 * Interpretes the text in a {@link Node} as an instance of a given class.
 * 
 */
public class TextValueInterpretation {
	
	/**
	 * Interpretes the text as an instance of a certain class.
	 */
	public interface TextValueInterpreter<T>{
		/**
		 * Implementations here throw a RuntimeException when the text does not fit, such as
		 * NumberFormatException or IllegalArgumentException.
		 */
		public T interprete(String text);
		/**
		 * Same contract as interprete, but returns null instead of throwing; the abstract classes
		 * here do this by catching RuntimeException.
		 */
		public T tryToInterprete(String text);
	}
	
	/**
	 * Creates {@link TextValueInterpreter}s for a whole kind of classes, e.g. {@link Enum}s,
	 * or returns null if the given class is not supported.
	 */
	public interface TextValueInterpreterFactory{
		<T> TextValueInterpreter<T> getInterpreter(Class<T> clazz);
	}
	
	/**
	 * Must stay declared above the interpreter constants: static fields initialize in text order,
	 * and each constant's constructor writes into this map.
	 */
	private static final HashMap<Class<?>, TextValueInterpreter<?>> classToInterpreter = 
		new HashMap<Class<?>, TextValueInterpreter<?>>();
	
	/**
	 * Factories are consulted in insertion order by getInterpreter, and only the
	 * AbstractTextValueInterpreterFactory constructor adds to this list.
	 */
	private static final List<TextValueInterpreterFactory> multiTypeInterpreter = new ArrayList<TextValueInterpreterFactory>();
	
	/**
	 * 
	 * @param <T>
	 * @param clazz
	 * @param interpreter
	 * @throws RuntimeException if an interpreter has already been registered for that
	 * 			class.
	 */
	public static <T> void registserTextValueInterpreter(Class<T> clazz, TextValueInterpreter<T> interpreter){
		// The check runs before the put, so after the exception the map still holds the old one.
		TextValueInterpreter<?> old = classToInterpreter.get(clazz);
		
		if(old != null){
			throw new RuntimeException("TextValueInterpreter already registered for class "+clazz);
		}
		classToInterpreter.put(clazz, interpreter);
	}
	
	public static synchronized <T> TextValueInterpreter<T> getInterpreter(Class<T> clazz) throws IllegalArgumentException{
		// Lookup order: exact class, then an array interpreter built and cached on demand, then
		// the ENUM factory, then the registered factories.
		@SuppressWarnings({"unchecked", "rawtypes"})
		TextValueInterpreter<T> i = (TextValueInterpreter<T>)classToInterpreter.get(clazz);
		
		// Arrays are resolved through their component type, so int[] uses the interpreter
		// registered under int.class, which is INTEGER through its TYPE field. The new
		// interpreter's constructor has already registered it, so the put stores the same object
		// again.
		if(i == null && clazz.isArray()){
		    TextValueInterpreter<T> res = createArrayInterpreter(clazz);
		    classToInterpreter.put(clazz, res);
		    return res;
		}
		
		if(i == null){
		    // Enum types are not registered in advance. The interpreter ENUM builds registers
		    // itself, so the next lookup for that enum is answered by the map.
		    i = ENUM.getInterpreter(clazz);
		}
		
		if(i == null){
		    for(TextValueInterpreterFactory factory : multiTypeInterpreter){
		        i = factory.getInterpreter(clazz);
		        if(i != null){
		            break;
		        }
		    }
		}
		
		if(i == null){
			throw new IllegalArgumentException("no text value interpreter for class "+clazz+" available");
		}
		return i;
	}
	
	public static final <T> TextValueInterpreter<T> createArrayInterpreter(Class<T> clazz){
        // The component lookup throws IllegalArgumentException for an unsupported component type,
        // so no array interpreter is created in that case.
        TextValueInterpreter<?> componentInterpreter = TextValueInterpretation.getInterpreter(clazz.getComponentType());
        if(componentInterpreter == null){
            return null;
        }
        
        return new AbstractSingleTypeTextValueInterpreter<T>(clazz) {

            @SuppressWarnings("unchecked")
            @Override
            public T interprete(String text) {
                // Tokens are separated by runs of spaces only, so "1  0x10 #ff" for int[] yields
                // {1, 16, 255}. A leading space gives an empty first token that the component
                // interpreter receives, and one bad token makes the whole call throw.
                String[] split = text.split(" +");
                Object result = Array.newInstance(clazz.getComponentType(), split.length);
                for(int i = 0; i < split.length; i++){
                    // Array.set unboxes the wrapper when the component type is primitive, for
                    // example an Integer into an int[] slot.
                    Array.set(result, i, componentInterpreter.interprete(split[i]));
                }
                return (T)result;
            }
        };
	}
	
	public static abstract class AbstractSingleTypeTextValueInterpreter<T> implements TextValueInterpreter<T>{
		final Class<T> clazz;
		public AbstractSingleTypeTextValueInterpreter(Class<T> clazz) {
			this.clazz = clazz;
			
			// try to find the TYPE field and create also a TextValueInterpreter for it
			try{
				// getField throws NoSuchFieldException for classes such as String or Color that
				// have no public TYPE field; the empty catch then leaves registration under clazz
				// alone.
				Field typeField = clazz.getField("TYPE");
				
				if(typeField != null && typeField.getType() == Class.class){
					@SuppressWarnings("unchecked")
					Class<T> typeClass = (Class<T>)typeField.get(clazz);
					TextValueInterpretation.registserTextValueInterpreter(typeClass, this);
				}
				
			}catch(Exception e){}
			
			// Registration throws if the class is already taken, so constructing a second
			// interpreter for the same class fails in this constructor.
			TextValueInterpretation.registserTextValueInterpreter(clazz, this);
		}
		
		@Override
		public abstract T interprete(String text);

		@Override
		public T tryToInterprete(String text) {
			try{
				return interprete(text);
			}catch(RuntimeException e){
				return null;
			}
		}
		
		@Override
		public String toString() {
			return "TextValueInterpreter("+clazz.getSimpleName()+")";
		}
	}
	
	public static final TextValueInterpreter<Double> DOUBLE = new AbstractSingleTypeTextValueInterpreter<Double>(Double.class){
		@Override
		public Double interprete(String text) {
			return Double.valueOf(text);
		}
	};
	public static final TextValueInterpreter<Float> FLOAT = new AbstractSingleTypeTextValueInterpreter<Float>(Float.class){
		@Override
		public Float interprete(String text) {
			return Float.valueOf(text);
		}
	};
	
	public static abstract class AbstractOrdinalTextValueInterpreter<T> extends AbstractSingleTypeTextValueInterpreter<T>{
		public AbstractOrdinalTextValueInterpreter(Class<T> clazz) {
			super(clazz);
		}
		
		@Override
		public T interprete(String text) {
			int radix = 10;
			// Hex prefixes are stripped before parsing, so "0x1F" and "#1F" both give 31 in radix
			// 16. Any other text is parsed in radix 10, which makes "-0x10" fail.
			if(text.startsWith("0x")){
				text = text.substring(2);
				radix = 16;
			}else if(text.startsWith("#")){
				text = text.substring(1);
				radix = 16;
			}
			
			return interprete(text, radix);
		}
		
		public abstract T interprete(String text, int radix);
		
		@Override
		public T tryToInterprete(String text) {
			try{
				return interprete(text);
			}catch(RuntimeException e){
				return null;
			}
		}
	}
	
	public static final TextValueInterpreter<Character> CHAR = new AbstractSingleTypeTextValueInterpreter<Character>(Character.class){
		@Override
		public Character interprete(String text) {
			// Only exactly one character is accepted; empty or longer text throws.
			if(text.length() != 1) throw new IllegalArgumentException();
			return text.charAt(0);
		}
	};
	public static final TextValueInterpreter<Short> SHORT = new AbstractOrdinalTextValueInterpreter<Short>(Short.class){
		@Override
		public Short interprete(String text, int radix) {
			return Short.parseShort(text, radix);
		}
	};
	public static final TextValueInterpreter<Integer> INTEGER = new AbstractOrdinalTextValueInterpreter<Integer>(Integer.class){

		@Override
		public Integer interprete(String text, int radix) {
			return Integer.parseInt(text, radix);
		}
	};
	public static final TextValueInterpreter<Long> LONG = new AbstractOrdinalTextValueInterpreter<Long>(Long.class){
		@Override
		public Long interprete(String text, int radix) {
			return Long.parseLong(text, radix);
		}
	};
	public static final TextValueInterpreter<String> STRING = new AbstractSingleTypeTextValueInterpreter<String>(String.class){
		@Override
		public String interprete(String text) {
			return text;
		}
	};
	public static final TextValueInterpreter<Boolean> BOOLEAN = new AbstractSingleTypeTextValueInterpreter<Boolean>(Boolean.class){
		@Override
		public Boolean interprete(String text) {
			// The text is lower-cased first, so "TRUE" and "True" both give true; only true,
			// false, 1 and 0 are accepted.
			text = text.toLowerCase();
			if(text.equals("true")){
				return true;
			}else if(text.equals("false")){
				return false;
			}else if(text.equals("1")){
				return true;
			}else if(text.equals("0")){
				return false;
			}else{
				throw new IllegalArgumentException();
			}
		}
	};
	public static final TextValueInterpreter<Color> COLOR = new AbstractSingleTypeTextValueInterpreter<Color>(Color.class){
		@Override
		public Color interprete(String text) {
			// Reuses INTEGER and its hex prefixes, so "#FF0000" gives 0xFF0000; Color's single-int
			// constructor takes the low 24 bits as RGB and makes the colour opaque.
			return new Color(INTEGER.interprete(text));
		}
	};

	
	/**
	 * Each instance appends itself to multiTypeInterpreter on construction, so factories are tried
	 * in creation order. As a non-static inner class, a subclass instance needs an enclosing
	 * TextValueInterpretation instance.
	 */
	public abstract class AbstractTextValueInterpreterFactory implements TextValueInterpreterFactory{
	    public AbstractTextValueInterpreterFactory() {
	        TextValueInterpretation.multiTypeInterpreter.add(this);
	    }
	}
	
	
	public static final TextValueInterpreterFactory ENUM = new TextValueInterpreterFactory() {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TextValueInterpreter<T> getInterpreter(Class<T> clazz) {
            // Enum constants with their own bodies are covered too. Such a constant's class is a
            // subclass for which isEnum is false, so the loop climbs to the declaring enum and
            // reuses that enum's interpreter.
            if(Enum.class.isAssignableFrom(clazz)){
                if(!clazz.isEnum()){
                    // find enum superclass
                    while(!clazz.isEnum()){
                        clazz = (Class<T>)clazz.getSuperclass();
                    }
                    
                    return TextValueInterpretation.getInterpreter(clazz);
                }
                
                return new AbstractSingleTypeTextValueInterpreter<T>(clazz) {

                    @SuppressWarnings({ "rawtypes", "unchecked" })
                    @Override
                    public T interprete(String text) {
                        try{
                            // The text is upper-cased with the English locale before lookup, so
                            // "red" finds RED, and constant names containing lower-case letters
                            // cannot be matched. Failures are rethrown as RuntimeException, which
                            // tryToInterprete and getNodesValue turn into null.
                            return (T) Enum.valueOf((Class)clazz, text.toUpperCase(Locale.ENGLISH));
                        }catch(Exception e){
                            throw new RuntimeException(e);
                        }
                    }
                    
                };
            }
            
            return null;
        }
	};
	
	
	/**
	 * Interprets the text content of a Node with the given {@link TextValueInterpreter}.
	 * Returns null if the node or its text content is null or the interpretation fails.
	 * 
	 * 
	 * @param <T>
	 * @param node
	 * @param interpreter
	 * @return the interpreted value or null
	 */
	public static <T> T getNodesValue(Node node, TextValueInterpreter<T> interpreter){
		if(node == null){
			return null;
		}
		
		String textContent = node.getTextContent();
		
		if(textContent == null){
			return null;
		}
		
		// Every interpreter here signals bad text with a RuntimeException subclass, which this
		// catch maps to null.
		try{
			return interpreter.interprete(textContent);
		}catch(RuntimeException e){
			return null;
		}
	}
}
