package de.zendemex.mtsdk.core.typography2.rendering;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.Transformation;

public abstract class Renderer {
    /**
     * Abstract drawing entry point; the caller supplies the canvas, its GL2 handle, the alpha and
     * the transformation.
     */
    public abstract void display(MtCanvas canvas, GL2 gl, float alpha, Transformation transformation);
}
