/*
 * Holds an ordered array of DrawStyles and forwards start and end calls to each one, passing the
 * canvas, the GL context, itself and the shared RenderingState.
 */
package de.zendemex.mtsdk.core.typography2.data.rendering;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.rendering.RenderingState;
import de.zendemex.mtsdk.core.typography2.style.DrawStyle;

import java.util.Arrays;

/**
 * 
 * TextElement - Tree element, RenderingElement - Rendering list element
 * 
 *
 */
public class StyleElement extends RenderingElement {

	public final DrawStyle[] styles;

	public StyleElement(TextElement textElement, DrawStyle[] styles) {
		super(textElement, Type.STYLE);
		this.styles = styles;
	}

	/**
	 * An empty styles array makes both start and end do nothing.
	 */
	public void start(MtCanvas canvas, GL2 gl, RenderingState state) {
		for (int i=0; i<styles.length; i++)
			styles[i].start(canvas, gl, this, state);
	}

	/**
	 * Ends styles in reverse of start order, so the last style started is ended first, like nested
	 * brackets: with styles A and B, start runs A then B and end runs B then A.
	 */
	public void end(MtCanvas canvas, GL2 gl, RenderingState state) {
		for (int i=styles.length-1; i>=0; i--)
			styles[i].end(canvas, gl, this, state);
	}

	@Override
	public String toString() {
		return "StyleElement [styles=" + Arrays.toString(styles) + "]";
	}
}
