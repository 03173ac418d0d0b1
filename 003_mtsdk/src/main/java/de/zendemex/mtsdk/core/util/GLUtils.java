/*
 * Wraps OpenGL error polling and blend-function setup for a GL2 context. check turns any pending
 * error code into a RuntimeException whose message comes from getErrorString, and the two blending
 * helpers each set color and alpha factors in one call.
 */
package de.zendemex.mtsdk.core.util;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES1;

public class GLUtils {
    public static void check(GL2 gl) {
        // glGetError returns and clears one error flag per call, so other pending flags remain for
        // later checks.
        final int err = gl.glGetError();
        if (err != GL2.GL_NO_ERROR) {
            throw new RuntimeException("GL Error: " + getErrorString(err));
        }
    }

    public static String getErrorString(int err) {
        final String extra;
        switch (err) {
            case GL2.GL_INVALID_ENUM:
                extra = "invalid enum";
                break;
            case GL2.GL_INVALID_VALUE:
                extra = "invalid value";
                break;
            case GL2.GL_INVALID_OPERATION:
                extra = "invalid operation";
                break;
            case GL2ES1.GL_STACK_OVERFLOW:
                extra = "stack overflow";
                break;
            case GL2ES1.GL_STACK_UNDERFLOW:
                extra = "stack underflow";
                break;
            case GL2.GL_OUT_OF_MEMORY:
                extra = "out of memory";
                break;
            case GL2.GL_NO_ERROR:
                extra = "no error";
                break;
            case GL2.GL_TABLE_TOO_LARGE:
                extra = "table too large";
                break;
            // Codes not listed here are reported as "unknown error" instead of failing.
            default:
                extra = "unknown error";
        }
        return extra;
    }

    public static void additiveBlending(GL2 gl) {
        // Color adds alpha-weighted source onto the unchanged destination; alpha factors match
        // normalBlending.
        gl.glBlendFuncSeparate(GL2.GL_SRC_ALPHA, GL2.GL_ONE, GL2.GL_SRC_ALPHA_SATURATE,
                GL2.GL_ONE);
    }

    public static void normalBlending(GL2 gl) {
        // Standard source-over blending for color.
        gl.glBlendFuncSeparate(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA,
                GL2.GL_SRC_ALPHA_SATURATE, GL2.GL_ONE);
    }
}
