/*
 * Renders OpenGL frames into an AWT GLCanvas on a dedicated thread. A GL listener's init callback
 * stores the context and notifies the canvas monitor. init() starts a thread running CanvasDrawer,
 * which first blocks until that context exists. Each loop pass pauses while running is false,
 * paces by frameRate, makes the context current, hands its GL to the drawable, requests a repaint
 * and releases the context. setRunning and dispose set volatile flags and wake the paused loop
 * through the CanvasDrawer monitor.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.nativewindow.NativeWindowFactory;
import com.jogamp.nativewindow.awt.AWTGraphicsConfiguration;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawable;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.Threading;
import com.jogamp.opengl.awt.GLCanvas;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.logging.Level;
import java.util.logging.Logger;

class OwnThreadAWTDrawer extends AbstractDrawBackend
{
    static
    {
        // Disables JOGL's single-threading mode so GL work may run on the drawer thread; the
        // static block runs once when the class loads.
        Threading.disableSingleThreading();
    }


    private static final Logger log = Logger.getLogger(OwnThreadAWTDrawer.class.getName());

    private final GLCapabilities capabilities;


    public OwnThreadAWTDrawer(CanvasProperties canvasProperties)
    {
        if (canvasProperties == null)
            canvasProperties = new CanvasProperties();

        capabilities = canvasProperties.getCapabilities();

        awtComponent = new GLCanvas(capabilities)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void addNotify()
            {
                // Runs once the peer exists; the drawable is created on the first attach and
                // reused afterwards.
                super.addNotify();

                // init drawable
                if (joglDrawable == null)
                    joglDrawable = createGLDrawable();

                initWidth = OwnThreadAWTDrawer.this.width;
                initHeight = OwnThreadAWTDrawer.this.height;
            }

            // Both setSize overloads refresh width and height from the resized component.
            @Override
            public void setSize(Dimension d)
            {
                super.setSize(d);
                updateSize();
            }

            @Override
            public void setSize(int width, int height)
            {
                super.setSize(width, height);
                updateSize();
            }

            @Override
            public void paint(Graphics g)
            {
                // Once the context is captured, AWT paint does no GL work here, which leaves
                // drawing to the drawer thread.
                if (glContext == null)
                    super.paint(g);
            }
        };

        if (awtComponent instanceof GLAutoDrawable)
        {
            ((GLAutoDrawable)awtComponent).addGLEventListener(new GLEventListener()
            {

                @Override
                public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
                {
                }

                @Override
                public void init(GLAutoDrawable drawable)
                {
                    // JOGL calls init when the context is ready; because the context is set and
                    // notified under the same canvas monitor that initDrawer holds while checking,
                    // the waiting thread cannot miss the signal.
                    synchronized (awtComponent)
                    {
                        glContext = ((GLAutoDrawable)joglDrawable).getContext();
                        awtComponent.notify();
                    }
                }

                @Override
                public void display(GLAutoDrawable drawable)
                {
                }

                @Override
                public void dispose(GLAutoDrawable drawable)
                {
                }
            });

            awtComponent.setFocusable(true);
        }
    }

    protected GLDrawable createGLDrawable()
    {
        GLDrawable drawable;
        // For a GLAutoDrawable the canvas is its own drawable and its context arrives later
        // through the init callback; otherwise a drawable is built on the component's native
        // window and its context is created at once.
        if (awtComponent instanceof GLAutoDrawable)
        {
            drawable = (GLDrawable)awtComponent;
        }
        else
        {
            AWTGraphicsConfiguration graConf = AWTGraphicsConfiguration.create(awtComponent.getGraphicsConfiguration(), capabilities, capabilities);
            drawable = GLDrawableFactory.getFactory(GLProfile.getDefault()).createGLDrawable(
                    NativeWindowFactory.getNativeWindow(awtComponent, graConf));
            glContext = drawable.createContext(null);
        }
        return drawable;
    }

    @Override
    public void init()
    {
        // start
        animator = new Thread(canvasDrawer);
        animator.start();
    }

    // redraw initialization

    protected void initDrawer()
    {
        // Skips locking when the context already exists; interrupts are ignored and the loop
        // re-checks, which also covers spurious wakeups.
        if (glContext == null)
        {
            synchronized (awtComponent)
            {
                while (glContext == null)
                {
                    try
                    {
                        awtComponent.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
    }

    protected void afterDraw()
    {
        awtComponent.repaint();
    }

    // hooks

    private void updateSize()
    {
        Dimension size = awtComponent.getSize();
        width = size.width;
        height = size.height;
    }

    // canvas drawer manager

    private CanvasDrawer canvasDrawer = new CanvasDrawer();
    /**
     * Both flags are written by callers and read by the drawer thread on each pass, hence
     * volatile; nothing here resets disposed once it is set.
     */
    private volatile boolean disposed;
    private volatile boolean running;

    protected class CanvasDrawer implements Runnable
    {
        private boolean makeCurrentFailed;

        public void run()
        {
            initDrawer();

            long lastDraw = 0;
            while (!disposed)
            {
                // Waits on this object's monitor; setRunning and dispose notify it, and the
                // condition is re-checked after each wakeup.
                if (!running)
                {
                    synchronized (this)
                    {
                        while (!running && !disposed)
                        {
                            try
                            {
                                wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                }
                long duration = getDuration(frameRate);
                // Paces from the last draw: at 60 fps the duration is 16 ms, so if the last frame
                // ended at t=1000 and now is 1010, the thread sleeps 6 ms.
                long toWait = lastDraw + duration - System.currentTimeMillis();
                if (toWait > 0)
                {
                    try
                    {
                        Thread.sleep(toWait);
                    }
                    catch (InterruptedException e)
                    {
                        continue;
                    }
                }
                else if (duration != 0 && lastDraw != 0)
                {
                    // Duration minus a negative toWait is the time since the last draw, so
                    // duration 16 and toWait -4 logs 20 / 16. Nothing is logged without a frame
                    // limit or before the first frame.
                    log.info("drawing took to long: " + (duration - toWait) + " / " + duration);
                }
                if (!makeCurrent())
                {
                    // Updating lastDraw on failure paces the retries by the frame duration.
                    lastDraw = System.currentTimeMillis();
                    continue;
                }
                try
                {
                    // Reads the field once so the null check and the call use the same value even
                    // if another thread replaces it.
                    final GLDrawBackend.Drawable drawBackendDrawable = OwnThreadAWTDrawer.this.drawable;
                    if (drawBackendDrawable != null)
                    {
                        drawBackendDrawable.draw(OwnThreadAWTDrawer.this.glContext.getGL());
                    }

                    afterDraw();
                }
                finally
                {
                    // Releasing in finally keeps the context from staying current on this thread
                    // when draw throws; lastDraw marks the end of the frame for pacing.
                    OwnThreadAWTDrawer.this.glContext.release();
                    lastDraw = System.currentTimeMillis();
                }
            }
            if (GLContext.getCurrent() != null)
                glContext.release();
        }

        /**
         * Tries to make this drawer current. Catches any thrown exception and logs the first of a
         * run of failures.
         *
         * @return true if drawer could be made current without exception.
         */
        private boolean makeCurrent()
        {
            try
            {
                // CONTEXT_CURRENT and CONTEXT_CURRENT_NEW both count as success and clear the
                // flag; CONTEXT_NOT_CURRENT fails without logging and leaves the flag unchanged.
                switch (glContext.makeCurrent())
                {
                    case GLContext.CONTEXT_NOT_CURRENT:
                        return false;
                    default:
                        makeCurrentFailed = false;
                        return true;
                }
            }
            catch (Throwable e)
            {
                // Logged once per run of failures, not on every retry.
                if (!makeCurrentFailed)
                    log.log(Level.WARNING, "could not make GL context current", e);
                makeCurrentFailed = true;
                return false;
            }
        }
    }

    ;

    public void setRunning(boolean running)
    {
        this.running = running;
        notifyDrawerThread();
    }

    public void notifyDrawerThread()
    {
        synchronized (canvasDrawer)
        {
            canvasDrawer.notify();
        }
    }

    public void dispose()
    {
        // This also wakes a paused drawer thread, so the loop ends at its next check.
        disposed = true;
        notifyDrawerThread();
    }

    private Thread animator;


    protected GLDrawable joglDrawable = null;
    /**
     * Null until the init callback or createGLDrawable supplies it; initDrawer waits for a
     * non-null value.
     */
    protected GLContext glContext;

    private float frameRate;

    public void setFrameRate(float fps)
    {
        // Truncates toward zero, so 29.97 becomes 29, giving 1000 / 29 = 34 ms per frame.
        frameRate = (int) fps;
        if (running)
            notifyDrawerThread();
    }

    protected long getDuration(float frameRate)
    {
        // Rates outside 1 to 1000 give 0, which disables pacing and the slow-frame log; 0.5 fps
        // also yields 0.
        return frameRate >= 1 && frameRate <= 1000 ? 1000L / (long) frameRate : 0;
    }
}
