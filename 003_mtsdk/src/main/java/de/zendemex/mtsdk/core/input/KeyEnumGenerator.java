/*
 * Generates the source of a Key enum by reflecting over the public VK_ constants of the AWT and
 * NEWT key event classes. run scans AWT first and NEWT second into one name-keyed pool of Key
 * objects and two code-to-Key maps. It then calls generate, whose printBody appends one
 * switch-based resolve function per toolkit. A name found in both toolkits yields a single enum
 * constant, and within one toolkit a code keeps the first name seen for it.
 */
package de.zendemex.mtsdk.core.input;

import de.zendemex.mtsdk.generators.util.EnumGenerator;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Generates the Key enum from the VK_ constants of the AWT and NEWT key events.
 */
public class KeyEnumGenerator extends EnumGenerator<KeyEnumGenerator.Key> {
	public KeyEnumGenerator(){
		super(KeyEnumGenerator.class.getPackage().getName(), "Key");
	}
	private final static String PREFIX ="VK_"; 
	
	/**
	 * Maps code value to Key for each toolkit; the TreeMap emits the cases in ascending code order
	 * and rejects a second name for the same code.
	 */
	TreeMap<Integer, Key> awtSet = new TreeMap<Integer, Key>();
	TreeMap<Integer, Key> jogampSet = new TreeMap<Integer, Key>();
	
	class Key implements Comparable<Key> {
		final String name;
		private Key(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return this.name;
		}
		@Override
		public int hashCode() {
			return this.name.hashCode();			
		}
		@Override
		public boolean equals(Object obj) {
			return (obj instanceof Key) ? (((Key)obj).name == this.name) : false;
		}
		@Override
		public int compareTo(Key o) {
			return this.name.compareTo(o.name);
		}
	}
	
	public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException, FileNotFoundException {
		new KeyEnumGenerator().run();
	}

	@Override
	protected void printBody(PrintStream out) {
		super.printBody(out);
		out.println();
		
		printResolveFunction(out, "AWTKeyCode", "KeyEvent", awtSet);
		// NEWT's class is written fully qualified because the simple name KeyEvent in the
		// generated file resolves to the imported AWT class.
		printResolveFunction(out, "JogampKeyCode", com.jogamp.newt.event.KeyEvent.class.getName(), jogampSet);
	}
	private void printResolveFunction(PrintStream out, String byWhat , String keyEventClass, TreeMap<Integer, Key> set){
		out.println("	public static Key getKeyBy" + byWhat + "(int keyCode){");
		out.println("		switch(keyCode){");
		for(Map.Entry<Integer, Key> entry : set.entrySet()){
			String name = entry.getValue().name;
			// Each case names the toolkit constant rather than its number, so it compiles against
			// that class, and the number follows as a trailing comment.
			out.println("			case " + keyEventClass + "."+name+": return " + name + "; //"+ entry.getKey() );
		}
		out.println("		}");
		// Codes not listed return null, which the adapters turn into VK_UNDEFINED.
		out.println("		return null;\n	}");
	}
	private void run() throws  FileNotFoundException, IllegalArgumentException, IllegalAccessException {
		this.addImport(java.awt.event.KeyEvent.class.getName());
		HashMap<String, Key> nameMap = new HashMap<String, Key>();
		for(Field field : java.awt.event.KeyEvent.class.getFields()){
			processField(nameMap, field, awtSet);
		}
		for(Field field : com.jogamp.newt.event.KeyEvent.class.getFields()){
			processField(nameMap, field, jogampSet);
		}
		generate();
	}
	
	/**
	 * Only int or short fields starting with VK_ count. One Key object is shared per name across both
	 * toolkits through nameMap.
	 */
	private void processField(HashMap<String, Key> nameMap, Field field, TreeMap<Integer, Key> set) throws IllegalAccessException {
		String name = field.getName();
		// NEWT's VK_ codes are short constants, AWT's are int.
		if (name.startsWith(PREFIX) && (field.getType() == Integer.TYPE || field.getType() == Short.TYPE)){
			Key key = nameMap.get(name);
			boolean isNewKey = false;
			if (key == null){
				key = new Key(name);
				isNewKey = true;
				nameMap.put(name, key);
			}
			// getInt widens NEWT's short constants to int, and the object argument is ignored for
			// static fields.
			int value = field.getInt(java.awt.event.KeyEvent.class);
			if (!set.containsKey(value)){
				set.put(value, key);
				if (isNewKey)add(key);
			}else{
				// A skipped name is not in the enum, so the other toolkit must create it anew.
				if (isNewKey) nameMap.remove(name);
				System.out.println("skipping duplicate " + key);
			}
		}
	}

}
