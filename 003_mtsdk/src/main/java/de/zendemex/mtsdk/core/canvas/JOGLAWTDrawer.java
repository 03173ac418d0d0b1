/*
 * Runs drawing on a JOGL AWT GLCanvas. A GL event listener forwards the surface's init, display
 * and dispose to the inherited Drawable and keeps the inherited size fields current. Frame pacing
 * comes from an animator that setFrameRate builds and setRunning starts or stops, so a rate must
 * be set before the first start. Registration with the global execution service happens when a
 * subclass asks for it or the passiveGLExecutor property is true.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.AnimatorBase;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.logging.Logger;

public class JOGLAWTDrawer extends AbstractDrawBackend {

    /**
     * Boolean.getBoolean is true only when the system property passiveGLExecutor equals the string
     * true, ignoring case.
     */
    private static final boolean USE_PASSIVE_GLEXECUTOR = Boolean.getBoolean("passiveGLExecutor");

    private static final Logger log = Logger.getLogger(JOGLAWTDrawer.class.getName());

    protected final GLAutoDrawable autoDrawable;

    protected AnimatorBase animator = null;

    private boolean running;
    private float fps;

    public JOGLAWTDrawer(CanvasProperties canvasProperties) {
        GLCapabilities capabilities = getGLCapabilities(canvasProperties);
        final GLCanvas cv = new GLCanvas(capabilities);
        this.autoDrawable = (GLAutoDrawable) (this.awtComponent = cv);
        awtComponent.addComponentListener(new ComponentListener() {

            public void componentShown(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }

            // Tracks AWT resizes as well as GL reshapes; both write the same inherited width and
            // height.
            public void componentResized(ComponentEvent e) {
                width = awtComponent.getWidth();
                height = awtComponent.getHeight();
            }
        });
        // Calls shouldRegisterToGlobalExecutionService during construction, so an override must
        // not rely on subclass fields, which are not yet set.
        prepareAutoDrawable();


        if (!shouldRegisterToGlobalExecutionService() && USE_PASSIVE_GLEXECUTOR) {
            log.info("using passive GL executor as requested.");
        }
    }

    protected static GLCapabilities getGLCapabilities(CanvasProperties canvasProperties) {
        if (canvasProperties == null) {
            canvasProperties = new CanvasProperties();
        }

        return canvasProperties.getCapabilities();
    }

    /**
     * This path does not assign awtComponent itself, which is why prepareAutoDrawable checks it
     * for null.
     */
    protected JOGLAWTDrawer(GLAutoDrawable autoDrawable) {
        this.autoDrawable = autoDrawable;
        prepareAutoDrawable();
    }

    private void registerToGlobalExecutionService() {
        GlobalExecutionServiceProvider.getInstance().getGLAutoDrawableExecutionService(autoDrawable);
    }

    private void prepareAutoDrawable() {
        autoDrawable.addGLEventListener(new GLEventListener() {

            private GLContext context;

            public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
                width = w;
                height = h;
            }

            public void init(GLAutoDrawable drawable) {
                // Keeps the context so display can notice a replacement and dispose can reach GL.
                context = drawable.getContext();

                initWidth = drawable.getSurfaceWidth();
                initHeight = drawable.getSurfaceHeight();
                initDrawable();
            }

            private void initDrawable() {
                // The outer drawable must already be set through setDrawable, since each callback
                // here forwards to it without a null check.
                JOGLAWTDrawer.this.drawable.init(context.getGL());
            }

            public void display(GLAutoDrawable drawable) {
                // When display runs before init, or after the surface got a new context, the
                // current context is adopted. A replacement is logged as severe, but drawing goes
                // on with the new GL.
                if (context == null) {
                    context = drawable.getContext();
                } else if (context != drawable.getContext()) {
                    context = drawable.getContext();
                    log.severe("GLContext change detected. This is not yet supported, but should be soon (see ticket #257).");
                }
                JOGLAWTDrawer.this.drawable.draw(context.getGL());
            }

            public void dispose(GLAutoDrawable drawable) {
                JOGLAWTDrawer.this.drawable.dispose(context.getGL());
            }
        });
        if (shouldRegisterToGlobalExecutionService() || USE_PASSIVE_GLEXECUTOR) {
            registerToGlobalExecutionService();
        }

        if (awtComponent != null) {
            awtComponent.setFocusable(true);
        }
    }

    protected boolean shouldRegisterToGlobalExecutionService() {
        return false;
    }

    @Override
    public void dispose() {
        if (animator != null) {
            this.animator.stop();
        }
    }

    @Override
    public void setRunning(boolean start) {
        // Repeated calls with the same state return at once.
        if (running == start) {
            return;
        }
        this.running = start;
        if (start) {
            if (animator == null) {
                throw new IllegalStateException("before starting the drawer set the framerate!");
            }

            // The animator is rebuilt at the stored rate before starting.
            updateAnimator(fps);
            animator.start();
        } else {
            this.animator.stop();
        }
    }

    @Override
    public void setFrameRate(final float fps) {
        // fps starts at 0, so a first call with 0 returns here and builds no animator, which
        // setRunning(true) then rejects.
        if (this.fps == fps) {
            return;
        }
        log.config("Framerate changed from " + this.fps + " to " + fps);
        this.fps = fps;


        updateAnimator(fps);
        // Example: running at 60, setFrameRate(30) stops the old animator, builds a 30 fps one and
        // starts it; when stopped, the new animator is only built.
        if (running) {
            animator.start();
        }
    }

    private void updateAnimator(final float fps) {
        if (animator != null) {

            animator.stop();
            // Detaching the old animator from the drawable lets the new one attach to it.
            autoDrawable.setAnimator(null);
        }
        animator = createAnimator(fps);
    }

    protected AnimatorBase createAnimator(final float fps) {
        // The rate is truncated to an int, so 29.97 becomes 29.
        return new AccurateFPSAnimator(autoDrawable, (int) fps, true);
    }
}
