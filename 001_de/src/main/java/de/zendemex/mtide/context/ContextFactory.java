/*
 * Builds a Context by reflection from the class named in the property map, defaulting to
 * LessCMSContext, then initialises it from the same map.
 */
package de.zendemex.mtide.context;

import java.util.Map;
import java.util.logging.Logger;

public class ContextFactory {

	private static Logger log = Logger.getLogger(ContextFactory.class.getName());
	
	private ContextFactory() {
		// do not instantiate
	}
		
	public static Context createContext(Map<String, String> properties) throws ContextException  {
		String className = properties.get(Context.KEY_CONTEXT_CLASS);
		if (className == null || className.trim().equals("")) {
			className = LessCMSContext.class.getName();
		}
		
		Context context = null;
		try {
			Class<?> clazz = Class.forName(className);
			// Any failure, including a missing class or one that is not a Context, is logged and
			// wrapped in a ContextException.
			context = (Context) clazz.newInstance();
		} catch(Throwable t) {
			log.warning("cannot create context for class " + className);
			throw new ContextException(t);
		}
		
		context.init(properties);
		return context;
	}
}
