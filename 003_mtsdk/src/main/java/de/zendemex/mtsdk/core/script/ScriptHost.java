/*
 * Compiles script sources and maps an exception raised for given content to a line number.
 */
package de.zendemex.mtsdk.core.script;

public interface ScriptHost {
	
	public <TARGET> MtCompiledScript<TARGET> compileScript(MtCompileableScript cs) throws Exception;
	public int getErrorLineNumber(String content, Exception e);

}
