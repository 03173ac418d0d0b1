package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;

import de.zendemex.mtsdk.core.util.GLUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Static helpers for OpenGL error and shader/program status. checkGlError throws, while the status
 * checks only print.
 */
public class ErrorUtils
{
	/**
	 * Check if an OpenGL error occurred during rendering
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param location
	 *            This string is included in the exception message if an error
	 *            has occurred
	 * @param programs
	 *            Shader or program identifiers whose error messages are
	 *            appended to the exception message
	 * @throws RuntimeException
	 *             Throws a runtime exception ({@link IllegalStateException}) if
	 *             an error occurred
	 */
	public static void checkGlError(GL2 gl, String location, int... programs)
	{
		// glGetError returns and clears one error flag. Any other pending flags remain for later
		// calls.
		int error = gl.glGetError();
		if (error != GL.GL_NO_ERROR)
		{
			location = location + ": 0x" + Integer.toHexString(error) + " " + GLUtils.getErrorString(error) + "\n";
			// Each id appends its log text. An id that reports no failure appends the text "null".
			for (int programId : programs)
			{
				location = location + getShaderOrProgramError(gl, programId);
			}
			throw new IllegalStateException(location);
		}
	}

	/**
	 * Use to check if shader compilation was successful
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param shader
	 *            Shader identifier
	 */
	public static void checkShaderStatus(GL2 gl, int shader)
	{
		IntBuffer out = IntBuffer.allocate(1);
		gl.glGetShaderiv(shader, GL2.GL_COMPILE_STATUS, out);
		// A failed compile is only printed, never thrown.
		if (out.get(0) == GL.GL_FALSE)
		{
			System.out.println(getShaderOrProgramError(gl, shader));
		}
	}

	/**
	 * Use to check a program status such as link or validation status
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param program
	 *            Program identifier
	 * @param status
	 *            Status code
	 */
	public static void checkProgramStatus(GL2 gl, int program, int status)
	{
		IntBuffer out = IntBuffer.allocate(1);
		gl.glGetProgramiv(program, status, out);
		if (out.get(0) == GL.GL_FALSE)
		{
			// Read the program log directly, since the queried status may not be the link status.
			gl.glGetProgramiv(program, GL2.GL_INFO_LOG_LENGTH, out);
			int bufferSize = out.get(0);
			if (bufferSize > 0)
			{
				ByteBuffer bytesBuffer = ByteBuffer.allocate(bufferSize);
				gl.glGetProgramInfoLog(program, bufferSize, out, bytesBuffer);
				System.out.println("Program: " + new String(bytesBuffer.array()));
			}
			else
			{
				System.out.println("Program: unknown");
			}
		}
	}

	/**
	 * Returns an error message for a shader or program
	 * @param gl OpenGL context
	 * @param shaderOrProgram Identifies the shader or program
	 * @return Error message for shader or program, or null if there is no error
	 */
	public static String getShaderOrProgramError(GL2 gl, int shaderOrProgram)
	{
		// glIsShader separates the two kinds of id. Anything that is not a shader is queried as a
		// program.
		boolean isShader = gl.glIsShader(shaderOrProgram);
		IntBuffer out = IntBuffer.allocate(1);
		String type;
		if (isShader)
		{
			gl.glGetShaderiv(shaderOrProgram, GL2.GL_SHADER_TYPE, out);
			switch (out.get(0))
			{
			case GL2.GL_VERTEX_SHADER:
				type = "Vertex Shader";
				break;
			case GL3.GL_GEOMETRY_SHADER:
				type = "Geometry Shader";
				break;
			case GL2ES2.GL_FRAGMENT_SHADER:
				type = "Fragment Shader";
				break;
			default:
				type = "Other Shader";
			}
			// The buffer is reused, so after the type query it now holds the compile status.
			gl.glGetShaderiv(shaderOrProgram, GL2.GL_COMPILE_STATUS, out);
		}
		else
		{
			type = "Program";
			// For programs only the link status is examined, not the validate status.
			gl.glGetProgramiv(shaderOrProgram, GL2.GL_LINK_STATUS, out);
		}
		if (out.get(0) == GL.GL_FALSE)
		{
			// Determine length of info log
			if (isShader)
			{
				gl.glGetShaderiv(shaderOrProgram, GL2.GL_INFO_LOG_LENGTH, out);
			}
			else
			{
				gl.glGetProgramiv(shaderOrProgram, GL2.GL_INFO_LOG_LENGTH, out);
			}
			// The log length includes the terminating null character, and new String keeps that
			// character at the end of the text.
			int bufferSize = out.get(0);
			if (bufferSize > 0)
			{
				// Fill buffer
				ByteBuffer bytesBuffer = ByteBuffer.allocate(bufferSize);
				if (isShader)
				{
					gl.glGetShaderInfoLog(shaderOrProgram, bufferSize, out, bytesBuffer);
				}
				else
				{
					gl.glGetProgramInfoLog(shaderOrProgram, bufferSize, out, bytesBuffer);
				}
				// The bytes are decoded with the platform default charset.
				return type + ": " + new String(bytesBuffer.array());
			}
			else
			{
				// A failed status with an empty log still produces a message.
				return type + ": unknown";
			}
		}
		// null means the shader or program reports no failure.
		return null;
	}
}
