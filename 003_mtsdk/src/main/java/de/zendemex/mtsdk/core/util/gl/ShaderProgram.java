package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;

/**
 * Class that wraps a GLSL shader program
 * 
 */
public class ShaderProgram
{
	/**
	 * Old program ID
	 */
	private final int[] oldProgramIdArray = new int[1];

	/**
	 * Shader program ID
	 */
	private int programId = -1;

	/**
	 * Shader IDs
	 */
	private int fragmentShaderId, vertexShaderId, geometryShaderId;

	/**
	 * Shader code
	 */
	private final String fragmentShader, vertexShader, geometryShader;

	/**
	 * Shader error
	 */
	private boolean hasError = false;

	/**
	 * Create new GLSL program from a vertex and fragment shader
	 * 
	 * @param vertexShader
	 *            Vertex shader for program (required)
	 * @param fragmentShader
	 *            Fragment shader for program (required)
	 * @throws IllegalArgumentException
	 *             Thrown when vertexShader or fragmentShader is null
	 */
	public ShaderProgram(String vertexShader, String fragmentShader)
	{

		// A null geometry shader means there is no geometry stage.
		this(vertexShader, null, fragmentShader);
	}

	/**
	 * Creates new GLSL program from a vertex, geometry, and fragment shader
	 * 
	 * @param vertexShader
	 *            Vertex shader for program (required)
	 * @param geometryShader
	 *            Geometry shader for program (optional / can be null)
	 * @param fragmentShader
	 *            Fragment shader for program (required)
	 * @throws IllegalArgumentException
	 *             Thrown when vertexShader or fragmentShader is null
	 */
	public ShaderProgram(String vertexShader, String geometryShader, String fragmentShader)
	{
		// Only null is rejected. An empty source is skipped later by createShader, so that stage
		// is simply left out.
		if (vertexShader == null || fragmentShader == null) throw new IllegalArgumentException();
		this.vertexShader = vertexShader;
		this.geometryShader = geometryShader;
		this.fragmentShader = fragmentShader;
	}

	/**
	 * Create and compile a shader of the given type and attach it to the
	 * program. Returns 0 if no shader code is given.
	 * 
	 * @return Shader ID or 0
	 */
	private static int createShader(GL2 gl, int programId, int shaderType, String shaderCode)
	{
		int shaderId = 0;

		// Generate shader
		if (shaderCode != null && !shaderCode.isEmpty())
		{
			// Create shader
			shaderId = gl.glCreateShader(shaderType);
			// Passing the length explicitly means the source does not need to be null-terminated.
			gl.glShaderSource(shaderId, 1, new String[] { shaderCode }, new int[] { shaderCode.length() }, 0);
			gl.glCompileShader(shaderId);
			// A compile failure is only printed here. checkGlError throws only when a GL error
			// flag is set.
			ErrorUtils.checkShaderStatus(gl, shaderId);
			ErrorUtils.checkGlError(gl, "Shader compilation failed", shaderId);

			// Attach shader to our program
			gl.glAttachShader(programId, shaderId);
			ErrorUtils.checkGlError(gl, "Shader attachment failed", shaderId);
		}
		return shaderId;
	}

	/**
	 * Compile the required GLSL shaders
	 */
	private void init(GL2 gl)
	{
		// Runs once. A program id other than -1 means init has already run.
		if (this.programId != -1) return;

		// Generate a new program object
		programId = gl.glCreateProgram();

		// Create shaders
		vertexShaderId = createShader(gl, programId, GL2.GL_VERTEX_SHADER, vertexShader);
		// This is 0 when no geometry source is given, and that 0 is still passed to the error
		// reports below.
		geometryShaderId = createShader(gl, programId, GL3.GL_GEOMETRY_SHADER, geometryShader);
		fragmentShaderId = createShader(gl, programId, GL2ES2.GL_FRAGMENT_SHADER, fragmentShader);

		// Link the program
		gl.glLinkProgram(programId);
		// Link and validate failures are only printed. An exception follows only from a GL error
		// flag, and begin turns that into hasError.
		ErrorUtils.checkProgramStatus(gl, programId, GL2.GL_LINK_STATUS);
		ErrorUtils.checkGlError(gl, "Linking shader failed", programId, vertexShaderId, geometryShaderId, fragmentShaderId);
		// Validation runs against the GL state that is current at the first begin.
		gl.glValidateProgram(programId);
		ErrorUtils.checkProgramStatus(gl, programId, GL2.GL_VALIDATE_STATUS);
		ErrorUtils.checkGlError(gl, "Validating shader failed", programId, vertexShaderId, geometryShaderId, fragmentShaderId);
	}

	/**
	 * Save current program
	 * 
	 * @param gl
	 */
	private void saveState(GL2 gl)
	{
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, oldProgramIdArray, 0);
	}

	/**
	 * Restore previously saved program
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	private void restoreState(GL2 gl)
	{
		gl.glUseProgram(oldProgramIdArray[0]);
	}

	/**
	 * Activate shader
	 */
	private void use(GL2 gl)
	{
		// Return immediately if the program has not been created
		if (this.programId == -1) return;
		// Use the compiled program in this shader
		gl.glUseProgram(programId);
		// If this throws, the program may already be active, which is why begin restores the
		// previous program.
		ErrorUtils.checkGlError(gl, "Using shader program failed", programId, vertexShaderId, geometryShaderId, fragmentShaderId);
	}

	/**
	 * Begin using a program
	 * 
	 * @param gl
	 *            OpenGL context
	 * @return False indicates there was an error during program compilation
	 */
	public boolean begin(GL2 gl)
	{
		// Do nothing if there is an error
		if (hasError) return false;

		// Save state of current program
		saveState(gl);

		// Any exception from init or use disables this object for good: hasError is set, and begin
		// and end become no-ops.
		try
		{
			// Initialize and use my program
			init(gl);
			use(gl);
			return true;
		}
		catch (Exception e)
		{
			// Log errors only once
			e.printStackTrace();
			System.out.println(this.toString());
			// The previous program is restored because use may already have switched programs.
			restoreState(gl);
			hasError = true;
			return false;
		}
	}

	/**
	 * End using a program
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	public void end(GL2 gl)
	{
		// Do nothing if there is an error
		if (hasError) return;

		// Restore previous state of GLSL programs
		restoreState(gl);
	}

	public int getProgramId()
	{
		// -1 until the first begin.
		return programId;
	}

	@Override
	public String toString()
	{
		return "ShaderProgram [vertexShader=" + vertexShader + ", geometryShader=" + geometryShader + ", fragmentShader=" + fragmentShader + ", hasError=" + hasError + "]";
	}
}
