package de.zendemex.mtsdk.rhino;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtCompileableScript;
import de.zendemex.mtsdk.core.script.MtCompiledScript;
import de.zendemex.mtsdk.core.script.MtContainerScript;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.script.ScriptHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * A script engine which is build using mozilla's Rhino.
 */
public class RhinoScriptHost implements ScriptHost {

	final ContextFactory factory;
	private final MtProject project;
	private final ScriptableObject globalScope;
	final WrapFactory wrapFactory;

	public RhinoScriptHost(MtProject project) {
		factory = new ContextFactory();
		this.project = project;
		wrapFactory = new MtObjectAwareWrapFactory();

		Context cx = factory.enterContext();
		try {
			// Initialize the standard objects (Object, Function, etc.).
			globalScope = createGlobalScope(cx);
		} finally {
			Context.exit();
		}

	}

	private GlobalScope createGlobalScope(Context cx) {

		GlobalScope globalScope = new GlobalScope();

		cx.initStandardObjects(globalScope, true);

		// functions of the global scope

		try {
			globalScope.defineProperty("mtQuery",
					new FunctionObject("mtQuery", GlobalScope.class.getMethod("mtQuery", String.class), globalScope),
					ScriptableObject.READONLY);

			globalScope.defineProperty("sendActionMessage",
					new FunctionObject("sendActionMessage",
							GlobalScope.class.getMethod("sendActionMessage", String.class, Object.class, Object.class),
							globalScope),
					ScriptableObject.READONLY);
			globalScope.defineProperty("setProperty", new FunctionObject("setProperty",
					GlobalScope.class.getMethod("setProperty", String.class, Object.class), globalScope),
					ScriptableObject.READONLY);
			globalScope.defineProperty("removeProperty", new FunctionObject("removeProperty",
					GlobalScope.class.getMethod("removeProperty", String.class), globalScope), ScriptableObject.READONLY);
			globalScope.defineProperty("clearProperties", new FunctionObject("clearProperties",
					GlobalScope.class.getMethod("clearProperties"), globalScope), ScriptableObject.READONLY);
			globalScope.defineProperty("getProperty", new FunctionObject("getProperty",
					GlobalScope.class.getMethod("getProperty", String.class), globalScope), ScriptableObject.READONLY);
			globalScope.defineProperty("getPropertyKeys", new FunctionObject("getPropertyKeys",
					GlobalScope.class.getMethod("getPropertyKeys"), globalScope), ScriptableObject.READONLY);
			globalScope.defineProperty("getProject", new FunctionObject("getProject",
					GlobalScope.class.getMethod("getProject"), globalScope), ScriptableObject.READONLY);
			globalScope.defineProperty("println",
					new FunctionObject("println", GlobalScope.class.getMethod("println", String.class), globalScope),
					ScriptableObject.READONLY);

			globalScope.defineProperty("execScript",
					new FunctionObject("execScript",
							GlobalScope.class.getMethod("execScript", String.class, Object.class, String.class,
									String.class, String.class),
							globalScope),
					ScriptableObject.READONLY);

			globalScope.defineProperty("execSystemCommand",
					new FunctionObject("execSystemCommand",
							GlobalScope.class.getMethod("execSystemCommand", Scriptable.class), globalScope),
					ScriptableObject.READONLY);

			globalScope.defineProperty("callScript", new CallScriptFunction(), ScriptableObject.READONLY);

			globalScope.sealObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return globalScope;
	}

	@Override
	public <TARGET> MtCompiledScript<TARGET> compileScript(final MtCompileableScript mtScript) throws Exception {

		return (MtCompiledScript<TARGET>) new ContextFunctor<RhinoCallableScript>() {
			@Override
			protected RhinoCallableScript apply(Context cx, ScriptableObject topScope) {
				final Script compiledScript = cx.compileString(mtScript.getScriptText(), mtScript.getId(), 1, null);
				return new RhinoCallableScript() {
					@Override
					public Object call(final Object target, final String[] argNamesOrNull, final Object... values) {

						// static MtScope, Arguments via Variables
						return factory.call(new ContextAction() {
							@Override
							public Object run(Context cx) {
								cx.setWrapFactory(wrapFactory);
								int numArgNames = argNamesOrNull != null ? argNamesOrNull.length : 0;
								if (numArgNames != values.length) {
									throw new IllegalArgumentException(
											"Parameter argNames must have exactly as many entries as values!");
								}
								Scriptable localScope = cx.newObject(topScope);
								localScope.setPrototype(topScope);
								localScope.setParentScope(null);
								localScope.put("target", localScope, target);
								if (numArgNames > 0) {
									int i = 0;
									for (String name : argNamesOrNull) {
										localScope.put(name, localScope, values[i++]);
									}
								}
								return callRhino(cx, localScope);
							}
						});

					}

					/**
					 * Simple scope chain implementation by using the normal rhino features
					 * 
					 * @param target
					 *            the current target(s) for bindings
					 * @param scopeOrNull
					 *            the current scope with additional bindings, maybe null
					 */
					@Override
					public Object call(final Object target, final MtScope scopeOrNull) {
						return factory.call(new ContextActionWithMtScope<Object>(target,
								scopeOrNull != null ? scopeOrNull : MtScope.EMPTY_SCOPE) {

							private static final long serialVersionUID = 1168460915568796630L;

							@Override
							public Object run(Context cx) {
								setContex(cx);

								// Use translated script as prototype, reset parent scope
								setPrototype(topScope);
								setParentScope(null);
								cx.setWrapFactory(wrapFactory);
								return callRhino(cx, this);
							}
						});
					}

					/**
					 *
					 * @param cx
					 *            the rhino {@link Context}
					 * @param scope
					 *            the rhino scope for executing
					 * @return the target result
					 */
					@Override
					public Object callRhino(Context cx, Scriptable scope) {
						return compiledScript.exec(cx, scope);
					}

				};
			}
		}.call();
	}

	abstract static class ContextActionWithMtScope<TARGET> extends NativeObject implements ContextAction {

		private static final long serialVersionUID = 3221123427410444266L;

		private final MtScope scope;
		private final TARGET target;
		private Context cx;

		public ContextActionWithMtScope(TARGET target, MtScope scope) {
			this.scope = scope;
			this.target = target;
		}

		public void setContex(Context cx) {
			this.cx = cx;
		}

		@Override
		public Object get(String name, Scriptable start) {
			Object object = super.get(name, start);
			if (object != NOT_FOUND) {
				return object;
			}
			if (target != null && "target".equals(name)) {
				object = target;
				return javaToJS(cx, object, start);
			}
			object = MtScope.Util.getFromScopeChain(name, scope);
			if (object != MtScope.NOT_FOUND) {
				return javaToJS(cx, object, start);
			}
			return NOT_FOUND;
		}

	}

	/**
	 * Converts Java primitive wrappers to JavaScript primitives like Strings,Numbers and Booleans.
	 */
	public static Object javaToJS(Context cx, Object value, Scriptable scope) {
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Scriptable) {
			return value;
		}
		if (value instanceof Character) {
			return String.valueOf(((Character) value).charValue());
		}
		return cx.getWrapFactory().wrap(cx, scope, value, null);
	}

	protected interface RhinoCallableScript<TARGET> extends MtCompiledScript<TARGET> {

		/**
		 *
		 * @param cx
		 *            the rhino {@link Context}
		 * @param scope
		 *            the rhino scope for executing
		 * @return the target result
		 */
		Object callRhino(Context cx, Scriptable scope);
	}

	protected class CallScriptFunction extends AbstractMinimalFunction {

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			// get first argument as string
			if (args.length < 1) {
				throw new IllegalArgumentException(
						"At least the script id is necessary but got no arguments for callScript!");
			}
			String id = (String) org.mozilla.javascript.FunctionObject.convertArg(cx, scope, args[0], FunctionObject.JAVA_STRING_TYPE);
			MtContainerScript script = project.getScript(id);

			if (script == null) {
				throw new IllegalArgumentException("Could not find script with id='" + id + "' in callScript!");
			}

			if (script.getCompiledContainerScript() instanceof RhinoCallableScript) {
				Object oldArgs = scope.get("args", scope);
				scope.put("args", scope, javaToJS(cx, Arrays.copyOfRange(args, 1, args.length), scope));
				try {
					return ((RhinoCallableScript<?>) script.getCompiledContainerScript()).callRhino(cx, scope);
				} finally {
					scope.put("args", scope, oldArgs);
				}
			} else {
				throw new IllegalArgumentException("Found script with id='" + id
						+ "' in callScript but it is no compiled RhinoScript but a "
						+ script.getCompiledContainerScript() + "!");
			}

		}

	}

	protected class GlobalScope extends ScriptableObject {
		private static final long serialVersionUID = -5516914437212609027L;

		private final Map<String, Object> properties = new HashMap<>();

		/**
		 * The JS function definition for the global mtQuery function. The parameters will be automatically defined from
		 * the first arguments to the function.
		 * 
		 * @param mtQuery
		 *            the query to execute, if it fails an appropriated exception will be thrown.
		 * @return the result set of the query
		 * @throws MtQuerySyntaxError
		 *             error
		 */
		public MtQueryResultSet mtQuery(String mtQuery) throws MtQuerySyntaxError {
			MtProject project = getProject();
			return project.mtQuery(mtQuery);
		}

		@Override
		public String getClassName() {
			return GlobalScope.class.getSimpleName();
		}

		/**
		 * The JS function definition for the global sendActionMessage function. Creates an {@link ActionMessage} and
		 * distributes it. The parameters will be automatically defined from the first arguments to the function.
		 * 
		 * @param type
		 *            the {@link ActionMessage#type}
		 * @param source
		 *            the {@link ActionMessage#source}
		 * @param hint
		 *            the {@link ActionMessage#hint}
		 */
		public void sendActionMessage(String type, Object source, Object hint) {
			hint = unwrapContainerWrapper(hint);
			source = unwrapContainerWrapper(source);
			if (source instanceof MtContainer) {
				if (hint instanceof MtContainer) {
					getProject()
							.distributeMessage(new ActionMessage(type, (MtContainer) source, (MtContainer) hint));
				} else {
					getProject().distributeMessage(
							new ActionMessage(type, (MtContainer) source, RhinoScriptHost.toStringOrNull(hint)));
				}
			} else if (hint instanceof MtContainer) {
				getProject().distributeMessage(
						new ActionMessage(type, RhinoScriptHost.toStringOrNull(source), (MtContainer) hint));
			} else {
				getProject().distributeMessage(new ActionMessage(type, RhinoScriptHost.toStringOrNull(source),
						RhinoScriptHost.toStringOrNull(hint)));
			}

		}

		/**
		 * The JS function definition for the {@link MtProject#execScript(String, MtContainer, String, String, String)}
		 * method.
		 */
		public boolean execScript(String id, Object target, String type, String source, String hint) {
			MtContainer container;
			if (target instanceof MtContainer) {
				container = (MtContainer) target;
			} else if (target instanceof ContainerWrapper) {
				container = ((ContainerWrapper) target).unwrap();
			} else {
				throw new IllegalArgumentException("The target has to be a MtContainer object!");
			}
			return getProject().execScript(id, container, type, source, hint);
		}

		/**
		 * The JS function definition for the global setProperty function.
		 */
		public void setProperty(String key, Object value) {
			this.properties.put(key, value);
		}

		/**
		 * The JS function definition for the global removeProperty function.
		 */
		public void removeProperty(String key) {
			this.properties.remove(key);
		}

		/**
		 * The JS function definition for the global clearProperties function.
		 */
		public void clearProperties() {
			this.properties.clear();
		}

		/**
		 * The JS function definition for the global getProperty function.
		 */
		public Object getProperty(String key) {
			return this.properties.get(key);
		}

		/**
		 * The JS function definition for the global getProject function.
		 */
		public MtProject getProject() {
			return RhinoScriptHost.this.project;
		}

		/**
		 * Resolves scope names of the project's {@link MtScriptable}s before the default lookup.
		 */
		@Override
		public Object get(String name, Scriptable start) {
			Object ret = NOT_FOUND;

			// check if prop name is a defined scopename in the global scope
			Object mtScriptableByName = ExtendibleAttributeObjectCarrierWrapper.getMtScriptableByName(name, this,
					RhinoScriptHost.this.project);
			if (mtScriptableByName != null) {
				ret = mtScriptableByName;
			}

			// fallback: use default ret
			if (ret == NOT_FOUND) {
				ret = super.get(name, start);
			}
			return ret;
		}

		/**
		 * The JS function definition for the global getPropertyKeys function.
		 */
		public String[] getPropertyKeys() {
			Set<String> keys = this.properties.keySet();
			return keys.toArray(new String[keys.size()]);
		}

		/**
		 * The JS function definition for the global execSystemCommand function. The string in <code>args</code> are
		 * executed as system command.
		 * 
		 * @param args
		 *            the system command including the parameters
		 */
		public void execSystemCommand(Scriptable args) {
			ProcessBuilder processBuilder = new ProcessBuilder();

			List<String> buffer = new ArrayList<>();

			Object o = null;
			int i = 0;
			while ((o = args.get(i++, args)) != null && o != Scriptable.NOT_FOUND) {
				if (o instanceof CharSequence == false) {
					throw new IllegalArgumentException("Array of Strings expected.");
				}
				buffer.add(o.toString());
			}
			if (buffer.size() == 0) {
				throw new IllegalArgumentException(
						"Array of Strings starting with the command to be executed expected.");
			}

			String[] command = buffer.toArray(new String[buffer.size()]);
			processBuilder.command(command);
			Process process = null;
			try {
				process = processBuilder.start();
			} catch (IOException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
			if (null != process) {
				redirectToStdout(process.getInputStream(), "Read stdout of execSystemCommand(" + Arrays.toString(command) + ")");
				redirectToStdout(process.getErrorStream(), "Read stderr of execSystemCommand(" + Arrays.toString(command) + ")");
			}
		}

		/**
		 * Redirects in to System.out in a new thread which writes until the stream is read completely.
		 */
		private void redirectToStdout(final InputStream in, String name) {
			Thread readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int b = 0;
					try {
						while ((b = in.read()) != -1) {
							System.out.write(b);
						}
						System.out.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, name);
			readThread.setDaemon(true);
			readThread.start();
		}

		/**
		 * The JS function definition for the global println function.
		 */
		public void println(String in) {
			System.out.println(in == null ? "null" : in);
		}
	}

	/**
	 *
	 * @return object != null ? object.toString() : null
	 */
	private static String toStringOrNull(Object object) {
		return object != null ? object.toString() : null;
	}

	abstract class ContextFunctor<RET> implements ContextAction {

		@Override
		public final RET run(Context cx) {
			cx.setWrapFactory(wrapFactory);
			return apply(cx, globalScope);
		}

		protected abstract RET apply(Context cx, ScriptableObject scope);

		public final RET call() throws Exception {
			return (RET) factory.call(this);
		}

	}

	@Override
	public int getErrorLineNumber(String name, Exception e) {

		Pattern p = Pattern.compile(".*\\(\\Q" + name + "\\E#([0-9]+)\\).*");

		Matcher matcher = p.matcher(e.getMessage());
		if (matcher.matches()) {
			return Integer.parseInt(matcher.group(1));
		}
		return -1;

	}

	/**
	 * Unwraps object if object is of type {@link ContainerWrapper}.
	 * 
	 * @return the wrapped object if object is of type {@link ContainerWrapper}, object itself otherwise.
	 */
	private Object unwrapContainerWrapper(Object object) {
		if (object instanceof ContainerWrapper) {
			object = ((ContainerWrapper) object).unwrap();
		}
		return object;
	}

}
