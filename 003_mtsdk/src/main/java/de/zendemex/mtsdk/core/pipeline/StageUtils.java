package de.zendemex.mtsdk.core.pipeline;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * Provides some methods to manipulate Stage instances or the pipeline they're
 * chained in.
 */
public class StageUtils {
	
	/**
	 * Field handles into Stage, resolved once. If a field is missing, class initialization fails.
	 */
	private static final Field sFieldPrevious;
	private static final Field sFieldNext;
	private static final Field sFieldInput;
	static {
		try {
			sFieldPrevious = Stage.class.getDeclaredField("mPrevious");
			sFieldNext = Stage.class.getDeclaredField("mNext");
			sFieldInput = Stage.class.getDeclaredField("mInput");
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
	
	static void setStageNext(Stage<?,?,?> stage, Stage<?,?,?> next) {
		try {
			sFieldNext.set(stage, next);
		} catch (IllegalAccessException e) {
			// An access failure is only printed and the field keeps its old value.
			e.printStackTrace();
		}
	}
	
	static void setStagePrevious(Stage<?,?,?> stage, Stage<?,?,?> previous) {
		try {
			sFieldPrevious.set(stage, previous);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the input of the Stage to the provided Object (as if you'd transfer it along a pipeline)
	 * @param stage - The Stage whose input to set
	 * @param input - The Object to use as input
	 */
	static void setStageInput(Stage<?,?,?> stage, Object input) {
		try {
			sFieldInput.set(stage, input);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clone the Stage chain from the provided Stage to the last Stage in the chain.
	 * @param from - The first Stage to clone
	 * @return The cloned chain of Stages
	 */
	static Stage<?,?,?> cloneStages(Stage<?,?,?> from) {
		return cloneStages(from, null);
	}
	
	/**
	 * Clone the Stage chain from the provided Stage to the Stage before the provided Stage.
	 * @param from - The first Stage to clone
	 * @param to - The Stage before which to stop cloning 
	 * @return The cloned chain of Stages
	 */	
	static Stage<?,?,?> cloneStages(Stage<?,?,?> from, Stage<?,?,?> to) {
		Stage<?,?,?> stage = from;
		Stage<?,?,?> cloneStart = null;
		Stage<?,?,?> cloneCurrent = null;
		// Do-while, so from is always cloned, even when from == to. Cloning stops at the chain's
		// end or at to, which is not cloned: A->B->C with to=C yields A'->B'.
		do {
			Stage<?, ?, ?> clone = cloneStage(stage);
			// The input is shared by reference, not cloned.
			if (stage.getInput() != null) {
				StageUtils.setStageInput(clone, stage.getInput());
			}
			if (cloneStart == null) {
				cloneStart = clone;
			} else {
				// Links are set both ways so the clone can be walked in either direction; the
				// first clone's previous stays unset.
				StageUtils.setStageNext(cloneCurrent, clone);
				StageUtils.setStagePrevious(clone, cloneCurrent);					
			}
			cloneCurrent = clone;
			stage = stage.getNext();
		} while (stage != null && stage != to);

		return cloneStart;
	}
	
	/**
	 * Create a completely unconnected clone of the given Stage, does NOT 
	 * clone the input!
	 * @param stage the Stage to clone
	 * @return clone
	 */
	public static Stage<?,?,?> cloneStage(Stage<?,?,?> stage) {
		Class<?> cls = stage.getClass();
		Object[] params = stage.getParams();
		// Only public constructors are tried. The first one whose arity and types fit getParams()
		// is used, and getConstructors returns them in no particular order.
		for (Constructor<?> c : cls.getConstructors()) {
			Class<?>[] paramTypes = c.getParameterTypes();
			if (paramTypes.length != params.length) continue;
			boolean match = true;
			for (int i=0; i<paramTypes.length; i++) {
				// primitive parameters are matched against the boxed parameter values
				if (paramTypes[i].isPrimitive() && paramTypes[i]!=toPrimitiveClass(params[i].getClass())
						|| !paramTypes[i].isPrimitive() && !paramTypes[i].isInstance(params[i])) {
					match = false;
					break;
				}
			}
			if (match) {
				try {
					return (Stage<?,?,?>) c.newInstance(params);
				} catch (InstantiationException e) {
					throw new RuntimeException("Unable to clone Stage", e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Unable to clone Stage", e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException("Unable to clone Stage", e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Unable to clone Stage", e);
				}
			}
		}
		// Reached only when no constructor fits the parameter values.
		throw new IllegalStateException("No available constructor to clone " + cls.getSimpleName() + " using " + Arrays.toString(params));
	}
	
	private static Class<?> toPrimitiveClass(Class<? extends Object> cls) {
		if (cls==Integer.class) return Integer.TYPE;
		if (cls==Float.class) return Float.TYPE;
		if (cls==Double.class) return Double.TYPE;
		if (cls==Character.class) return Character.TYPE;
		if (cls==Byte.class) return Byte.TYPE;
		if (cls==Boolean.class) return Boolean.TYPE;
		if (cls==Short.class) return Short.TYPE;
		if (cls==Long.class) return Long.TYPE;
		if (cls==Void.class) return Void.TYPE;
		// Non-wrapper classes give null, which never equals a primitive type.
		return null;
	}
	
	/**
	 * Get the first stage in the chain of stages that the provided Stage is part of
	 * @param stage - The Stage of which to find the first Stage in the chain
	 * @return First Stage of the chain
	 */
	static public Stage<?,?,?> getFirstStage(Stage<?,?,?> stage) {
		while (stage.getPrevious()!=null) stage = stage.getPrevious();
		return stage;
	}
	
	/**
	 * Get the last stage in the chain of stages that the provided Stage is part of
	 * @param stage - The Stage of which to find the last Stage in the chain
	 * @return Last Stage of the chain
	 */	
	static public Stage<?,?,?> getLastStage(Stage<?,?,?> stage) {
		while (stage.getNext() != null) stage = stage.getNext();
		return stage;
	}
}
