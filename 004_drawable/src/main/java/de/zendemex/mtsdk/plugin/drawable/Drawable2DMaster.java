package de.zendemex.mtsdk.plugin.drawable;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.RendererContext;

import java.util.logging.Logger;

/**
 * Draws a drawable on behalf of another object and allows intercepting its
 * shader code.
 */
public class Drawable2DMaster {

    private static final Logger log = Logger.getLogger(Drawable2DMaster.class.getName());

    private final AbstractDrawable2D drawable;

    /**
     * Switches the drawable to skip rendering so that its own pass draws nothing and only this
     * master draws it. draw requires a non-null drawable.
     */
    public Drawable2DMaster(AbstractDrawable2D drawable) {
        this.drawable = drawable;
        if (null != this.drawable) {
            this.drawable.setSkipRendering(true);
        }
    }

    /**
     * Truncates the container size to int. Alpha is the container's effective alpha times the
     * drawable's alpha, for example 0.5 × 0.8 = 0.4.
     */
    public void draw(MtContainer container, MtCanvas canvas) {
        draw(container, canvas, (int) container.getWidth(), (int) container.getHeight(), (float) (container.getEffectiveAlpha() * drawable.getAlpha()));
    }

    public void draw(MtContainer container, MtCanvas canvas, int width, int height, float alpha) {
        // The drawable is loaded before the GL context is opened.
        drawable.load(canvas, true);
        GL2 gl2 = canvas.beginGL().getGL2();

        // Skip rendering is lifted only around this one call and then restored, so the drawable
        // stays hidden in its normal pass.
        drawable.setSkipRendering(false);
        drawable.drawRenderer(drawable.getRenderer(), container, canvas, gl2, width, height, alpha);
        drawable.setSkipRendering(true);

        canvas.endGL();
    }

    /**
     * Creates a new shader master for this drawable, which will allow you to
     * reintercept the shader code to perform your own operations with the
     * drawables renderer.
     * IMPORTANT: The shaders must be configured such as attributes are
     * of type in, uniforms are of type uniform, and varyings are
     * in and out respectively. For shaders older than 130, attributes are attribute,
     * uniforms are uniform, varying out is varying and varying in is varying
     * 
     * @param vertexShader   the main vertex shader code 
     * @param fragmentShader fragment shader main code
     * @param vertexShaderAccessDrawable automatically add the drawable shader functions for usage in the intercepted vertex shader. 
    *            add drawable functions that are prefixed with drawable_
    *            to the shader, assuming that uniforms are prefixed with
    *            drawable_ to. 
     * @param fragmentShaderAccessDrawable automatically add the drawable shader functions for usage in the intercepted fragment shader. 
*            add drawable functions that are prefixed with drawable_
*            to the shader, assuming that uniforms are prefixed with
*            drawable_ to.
     * @return the shader master
     */
    public Drawable2DShaderMaster createShader(String vertexShader, String fragmentShader, boolean vertexShaderAccessDrawable, boolean fragmentShaderAccessDrawable) {
        return new Drawable2DShaderMaster(drawable, vertexShader, fragmentShader, vertexShaderAccessDrawable, fragmentShaderAccessDrawable);
    }

    /**
     * Wraps the drawable's combined renderer in a custom shader program, between begin and end
     * calls.
     */
    public static class Drawable2DShaderMaster {

        private final AbstractDrawable2D drawable;
        private final String vertexShader;
        private final String fragmentShader;
        private final boolean vertexShaderAccessDrawable;
        private final boolean fragmentShaderAccessDrawable;

        private Renderer2D renderer;
        private final RendererContext context = new RendererContext();
        private ShaderProgram shader;

        private boolean hasErrors = false;

        public Drawable2DShaderMaster(AbstractDrawable2D drawable, String vertexShader, String fragmentShader, boolean vertexShaderAccessDrawable,
                boolean fragmentShaderAccessDrawable) {
            this.drawable = drawable;
            this.vertexShader = vertexShader;
            this.fragmentShader = fragmentShader;
            this.vertexShaderAccessDrawable = vertexShaderAccessDrawable;
            this.fragmentShaderAccessDrawable = fragmentShaderAccessDrawable;
        }

        /**
         * After any failure, hasErrors stays set and both begin and end do nothing for the rest of
         * this object's life.
         */
        public void begin(MtContainer container, MtCanvas canvas) {
            if (hasErrors)
                return;
            boolean begun = false;
            try {
                GL2 gl = canvas.beginGL().getGL2();
                begun = true;

                // The renderer and shader are created once, on first use, and then reused.
                if (renderer == null) {
                    renderer = drawable.getCombinedRenderer2D();
                }
                if (renderer == null)
                    return;
                // If the renderer is not ready, nothing is bound this frame and a later begin
                // tries again.
                if (renderer.isReady(gl)) {
                    if (shader == null) {
                        shader = createShader(gl, renderer);
                    }
                    // The program is bound before the context is initialized with its id, and both
                    // come before the renderer uploads its state.
                    shader.begin(gl);
                    context.init(canvas, gl, shader.getProgramId());
                    renderer.init(context, (int) container.getWidth(), (int) container.getHeight());
                }
            }
            catch (Throwable t) {
                log.severe("Begin failed with exception: " + t.getMessage());
                t.printStackTrace();
                hasErrors = true;
            }
            finally {
                if (begun)
                    canvas.endGL();
            }
        }

        /**
         * When the matching flag is set, renderer function source is placed before the main code
         * so that code can call drawable_ functions.
         */
        private ShaderProgram createShader(GL2 gl, Renderer2D renderer) {
            String vs = vertexShader;
            String fs = fragmentShader;
            if (vertexShaderAccessDrawable)
                vs = renderer.getFragmentShaderFunction() + vs;
            if (fragmentShaderAccessDrawable)
                fs = renderer.getFragmentShaderFunction() + fs;
            return new ShaderProgram(vs, fs);
        }


        /**
         * Only resets the context and unbinds when begin has created a shader.
         */
        public void end(MtCanvas canvas) {
            if (hasErrors)
                return;
            if (shader != null) {
                GL2 gl = canvas.beginGL().getGL2();
                context.reset();
                shader.end(gl);
                canvas.endGL();
            }
        }

    }
}
