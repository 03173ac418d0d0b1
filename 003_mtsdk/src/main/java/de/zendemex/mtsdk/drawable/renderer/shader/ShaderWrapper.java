package de.zendemex.mtsdk.drawable.renderer.shader;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Combines multiple fragment shaders when changing uniform names and function names to something unique.
 * </p>
 */
public class ShaderWrapper {
	
	private final static Pattern PATTERN_UNIFORMS = Pattern.compile("uniform[ ]+(sampler2D|sampler2DMS|int|float|vec2|vec3|vec4)[ ]+([a-zA-Z0-9\\_\\-]+)[ ]*;");

	private static int uniformPrefixId = 0;
	
	private final Renderer2D renderer[];
	
	private final HashMap<Renderer2D, String> prefixes = new HashMap<Renderer2D, String>();

	private HashMap<String, String> uniformNameMaps[];
	
	private int texCoordCount;

	private String fragmentShader;

	private final boolean customPartitions;
	
	public ShaderWrapper(Renderer2D renderer[], boolean customPartitions) {
		this.renderer = renderer;
		this.customPartitions = customPartitions;
		
		init();
	}

	/**
	 * <p>
	 * @return Map to transfer uniforms from shader objects (renderer) to the combined shader. First uniform name is the name in a renderer, second is the name in the combined shader.
	 * </p>
	 */
	public HashMap<String, String>[] getUniformNameMaps() {
		return uniformNameMaps;
	}

	/**
	 * <p>
	 * @return Combined fragment shader source
	 * </p>
	 */
	public String getFragmentShader() {
		return fragmentShader;
	}

	private void init() {
		// Create the prefixes and count tex coord count
		texCoordCount = 0;
		
		// Create the prefixes
		for (int i = 0; i < renderer.length; i++) {
			Renderer2D r = renderer[i];
			
			// Each partition dimension adds one vec2 coords argument to the combined computeColor.
			texCoordCount += r.getPartitionDimension();

			// Prefixes are keyed by renderer, so a renderer listed twice keeps the prefix of its
			// last position.
			prefixes.put(r, "p" + i + "_");
		}
		// Create the uniform maps
		uniformNameMaps = new HashMap[renderer.length];		
	}

	/**
	 * <p>
	 * Create a fragment shader from the renderer list
	 * </p>
	 */
	public void createShader(String fragmentShaderUniforms, String fragmentShaderCoordCode, String fragmentShaderCode) {
		// Accumulate shader function and uniforms
		StringBuilder fragmentShaderFunction = new StringBuilder();
		
		for (int i = 0; i < renderer.length; i++) {
			Renderer2D r = renderer[i];
			String prefix = prefixes.get(r);

			// Get a map for this object's uniforms
			uniformNameMaps[i] = new HashMap<String, String>();

			// Get the function and add a prefix to its uniform and function names
			String function = r.getFragmentShaderFunction();
			function = makeUniformNamesUnique(function, prefix, uniformNameMaps[i]);
			function = makeFunctionNameUnique(function, prefix);
			
			fragmentShaderFunction.append(function);
		}
		
		// Add original uniforms
		fragmentShaderFunction.append(fragmentShaderUniforms);
		
		// Combined color function - Variable arguments count
		// vec4 computeColor(vec2 coords0, vec2 coords1, ...)
		{
			fragmentShaderFunction.append("vec4 computeColor(");
			
			// Without custom partitions every renderer reads the single coords0.
			if (customPartitions) {
				
				// Example: dimensions 2 and 1 give computeColor(vec2 coords0,vec2 coords1,vec2
				// coords2); renderer 0 is then called with coords0,coords1 and renderer 1 with
				// coords2.
				for (int i = 0; i < texCoordCount; i++) {
					if (i > 0)	fragmentShaderFunction.append(",");
					fragmentShaderFunction.append("vec2 coords").append(i);
				}
			} else {
				fragmentShaderFunction.append("vec2 coords0");
			}
			
			fragmentShaderFunction.append("){");

			fragmentShaderFunction.append(fragmentShaderCoordCode);
			
			int idx = 0;
			for (int i = 0; i < renderer.length; i++) {
				Renderer2D r = renderer[i];
				
				String prefix = prefixes.get(r);

				fragmentShaderFunction.append("vec4 color").append(i).append(" = ").append(prefix).append("computeColor(");
				
				if (customPartitions) {
					// idx runs on across renderers, so each renderer takes the next block of
					// coords in list order.
					for (int j = 0; j < r.getPartitionDimension(); j++, idx++) {
						if (j > 0)	fragmentShaderFunction.append(",");
						fragmentShaderFunction.append("coords").append(idx);
					}
				} else {
					fragmentShaderFunction.append("coords0");
				}
				
				fragmentShaderFunction.append(");");
			}
					
			// This code must declare color; color0 up to one per renderer are in scope for it.
			fragmentShaderFunction.append(fragmentShaderCode);
			
			// color must be provided by the "shaderCode"
			fragmentShaderFunction.append("return color;}");
		}

		// Until this runs, getFragmentShader returns null and the uniform maps hold null entries.
		this.fragmentShader = fragmentShaderFunction.toString();
	}
	
	public void appendFunctionCall(Renderer2D r, String args, StringBuilder stringBuilder) {
		// Uses the same prefix as the renamed function; args are inserted as given.
		stringBuilder.append(prefixes.get(r)).append("computeColor(").append(args).append(")");
	}
	
	private static String makeFunctionNameUnique(String fragmentShaderFunction, String prefix) {
		// Every computeColor, with or without a prefix of p, digits and underscores, gets the
		// prefix; with p1_ a call computeColor( becomes p1_computeColor(.
		StringBuffer buffer = new StringBuffer();
		
		// Prefix function names to avoid name conflicts
		Matcher mReplaceFunctionNames = Pattern.compile("[ =;]{0,1}([p0-9_]*computeColor)[ (]").matcher(fragmentShaderFunction);
		while (mReplaceFunctionNames.find()) {

			String matchingPart = mReplaceFunctionNames.group(0);
			String functionName = mReplaceFunctionNames.group(1);
					
			mReplaceFunctionNames.appendReplacement(buffer, matchingPart.replace(functionName, prefix + functionName));
		}
		mReplaceFunctionNames.appendTail(buffer);

		return buffer.toString();		
	}

	private static String makeUniformNamesUnique(String fragmentShaderFunction, String uniformNamePrefix, HashMap<String, String> uniformNameMap) {
		
		// Make uniforms unique to avoid conflicts between different uniform shaders
		// Find all uniforms
		StringBuilder uniformNames = new StringBuilder();
		Matcher m = PATTERN_UNIFORMS.matcher(fragmentShaderFunction);
		// Each declared uniform maps its name to prefix plus name; the names are joined into one
		// alternation for the replacement pass.
		while (m.find()) {
			// Handle this uniform
			uniformNameMap.put(m.group(2), uniformNamePrefix + m.group(2));
			
			if (uniformNames.length() > 0)	uniformNames.append("|");
			uniformNames.append(m.group(2));
		}
		
		// Nothing to rename without uniforms
		if (uniformNames.length() == 0)	return fragmentShaderFunction;
		
		// Replace all uniforms 
		StringBuffer buffer = new StringBuffer();
		// A name is replaced only with a delimiter character on each side, which also renames its
		// own declaration ending in ';'.
		Matcher mReplaceUniformNames = Pattern.compile("(?<=[( ;=*+,\\-./:<>?@\\[\\\\])(" + uniformNames + ")(?=[). ;=*+,\\-/:<>?@\\[\\\\])").matcher(fragmentShaderFunction);
		while (mReplaceUniformNames.find()) {
			mReplaceUniformNames.appendReplacement(buffer, mReplaceUniformNames.group().replace(mReplaceUniformNames.group(1), uniformNameMap.get(mReplaceUniformNames.group(1))));
		}
		mReplaceUniformNames.appendTail(buffer);
		
		return buffer.toString();
	}
	
	
}
