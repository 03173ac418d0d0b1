/*
 * Wraps a script's source text and its lazily compiled form so scene containers can run it.
 * Attaching to a project requires an id, registers the script and compiles it through the
 * project's script host. Changing the text drops the compiled form, which is rebuilt only when
 * compile runs again while a project is present. Both call variants run synchronously and return
 * the result; both exec variants queue a visitor on the project and also broadcast start and
 * finish messages. Runtime and compile failures are logged together with the script text, marked
 * at the failing line when the host can locate it.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtCompiledScript;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

public class Script extends MtAttributeObjectBase implements MtScript {

	/**
	 * Failures are reported through this logger instead of being thrown to callers.
	 */
	private static final Logger log = Logger.getLogger(Script.class.getCanonicalName());

	/**
	 * Must be set before the script is attached to a project, otherwise onAttach throws.
	 */
	private String id = null;

	private String scriptText;
	/**
	 * Null until compile succeeds and again after every setScriptText; while null, the call
	 * methods return null without running anything.
	 */
	private MtCompiledScript<MtContainer> compiledScript;

	public Script() {
	}

	public Script(String id, String scriptText) {
		this.id = id;
		setScriptText(scriptText);
	}

	@Override
	protected void onAttach(MtProject project) {
		super.onAttach(project);
		// Register and compile happen only after the id check, so a script without an id never
		// enters the project's registry.
		if (id == null) {
			throw new IllegalStateException();
		}
		project.registerScript(this);
		compile();
	}

	@Override
	protected void onDetach(MtProject project) {
		super.onDetach(project);
	}

	@Override
	public Object call(final MtContainer target, String[] argNamesOrNull, Object... values) {
		return callCompiledScript(target, null, argNamesOrNull, values, false);
	}

	@Override
	public void exec(final MtContainer target, final String[] argNamesOrNull, final Object... values) {
		// run asynchronously via the project's container visitor queue
		project.acceptMtContainerVisitor(new MtContainerVisitorAsync() {

			@Override
			public void visit(MtContainer container) {
				// The visitor's own container argument is ignored; the script runs against the
				// target captured when exec was called.
				callCompiledScript(target, null, argNamesOrNull, values, true);
			}

			@Override
			public String toString() {
				return Script.class.getCanonicalName() + " (" + id + ")";
			}
		});
	}

	@Override
	public Object call(final MtContainer target, final MtScope scope) {
		return callCompiledScript(target, scope, null, null, false);
	}

	@Override
	public void exec(final MtContainer target, final MtScope scope) {
		project.acceptMtContainerVisitor(new MtContainerVisitorAsync() {

			@Override
			public void visit(MtContainer container) {
				callCompiledScript(target, scope, null, null, true);
			}

			@Override
			public String toString() {
				return Script.class.getCanonicalName() + " (" + id + ")";
			}
		});
	}

	/**
	 * values picks the calling form: the scope-based entry points pass null and use the scope
	 * call, while the others use the named-argument call. distributeMessages is true only when
	 * called from exec.
	 */
	private Object callCompiledScript(MtContainer target, MtScope scopeOrNull, String[] argNamesOrNull,
			Object[] values, boolean distributeMessages) {
		if (compiledScript == null) {
			return null;
		}

		Object ret = null;

		if (distributeMessages) {
			project.distributeMessage(new ActionMessage("ACTION_SCRIPT_STARTED", id, target));
		}

		// Exceptions are caught and logged, so ret stays null and the finished message is still
		// sent.
		try {
			if (values == null) {
				ret = compiledScript.call(target, scopeOrNull);
			} else {
				ret = compiledScript.call(target, argNamesOrNull, values);
			}
		} catch (EcmaError ee) {
			log.severe(ee.toString());
			log.severe(getMarkedScriptText(ee, "RUNTIME ERROR"));
		} catch (WrappedException we) {
			we.printStackTrace();
			log.severe(getMarkedScriptText(we, "RUNTIME ERROR"));
		} catch (Exception e) {
			e.printStackTrace();
			log.severe(getMarkedScriptText(e, "RUNTIME ERROR"));
		}

		if (distributeMessages) {
			project.distributeMessage(new ActionMessage("ACTION_SCRIPT_FINISHED", id, target));
		}

		return ret;
	}

	public abstract class Statement {
		abstract void exec();
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	protected String parametersToString() {
		return new ParameterStringBuilder().setOmitEmptyStrings(true).add("id", id).toString();
	}

	@Override
	public String getScriptText() {
		return scriptText;
	}

	@Override
	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
		// discard the compiled version of the old text
		compiledScript = null;
	}

	protected void compile() {
		// Does nothing when already compiled, not attached, or without text, so a repeated
		// onAttach does not recompile.
		if (compiledScript != null || project == null || scriptText == null) {
			return;
		}

		try {
			compiledScript = project.getScriptHost().compileScript(this);
		} catch (Exception e) {
			log.severe("Could not compile script: " + e + "\nscript text:\n" + getMarkedScriptText(e, "COMPILE ERROR"));
		}
	}

	public String getMarkedScriptText(Exception e, String errorType) {
		// The host's line number is used as 1-based, and a negative value returns the unmarked
		// text. For 3, the text is split into at most 4 pieces, the marker is appended to the
		// third, and the rest stays joined in the last piece.
		int errorLineNumber = project.getScriptHost().getErrorLineNumber(getId(), e);
		if (errorLineNumber >= 0) {
			String[] lines = scriptText.split("\\n", errorLineNumber + 1);
			lines[errorLineNumber - 1] += " // " + errorType + ": " + e.getMessage();
			return StringUtils.join(lines, "\n");
		}
		return scriptText;
	}

	@Override
	public MtCompiledScript<MtContainer> getCompiledContainerScript() {
		return compiledScript;
	}
}
