/*
 * Produces the pixel buffer for one atlas element on the CPU thread pool and reports completion to
 * a listener. The constructor runs the subclass init, which must size the element, then queues the
 * render at once with no listener; Atlas later calls render with itself as listener. The running,
 * finished and canceled flags and the listener are guarded by this object's monitor. A listener
 * attached before the task finishes is notified by the task, and one attached afterwards is
 * notified by render itself.
 */
package de.zendemex.mtsdk.core.typography2.rendering.atlas;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;

import java.nio.Buffer;

public abstract class AtlasElementRenderer<T extends AtlasElement> {

    private final T atlasElement;
    private final char character;
    private AtlasElementRendererListener<T, AtlasElementRenderer<T>> listener;
    private boolean isRunning = false;
    private boolean isFinished = false;
    private boolean isCanceled = false;
    private final SimpleTask renderTask = new SimpleTask() {
        @Override
        public void run(ThreadPoolPriorityExecutionService runningExecution) {
            synchronized (AtlasElementRenderer.this) {
                // A renderer disposed before its task starts skips loading the buffer.
                if (isCanceled) {
                    return;
                }
            }
            // Loads outside the lock so render and dispose calls are not blocked during the work.
            loadBuffer();
            if (getBuffer() == null) {
                System.out.println("Distance field is empty for " + character);
                // With no buffer, the renderer is not marked finished and no listener is notified.
                return;
            }
            synchronized (AtlasElementRenderer.this) {
                isRunning = false;
                isFinished = true;
                if (listener != null) {
                    listener.onRenderingFinished(AtlasElementRenderer.this);
                }
            }
        }
    };
    protected AtlasElementRenderer(T atlasElement, FontFactory fontFactory) {
        this.atlasElement = atlasElement;
        this.character = atlasElement.character;

        init(character, fontFactory);
        // Without a size the element cannot be packed, so the renderer cancels itself instead of
        // rendering.
        if (!atlasElement.initialized) {
            System.err.println("AtlasElementRenderer must initialize AtlasElement on init");
            dispose();
            return;
        }
        render(null);
    }

    protected abstract void init(char character, FontFactory fontFactory);
    protected abstract void loadBuffer();
    
    /**
     * Canceled renderers ignore the call, and finished ones call back at once. Otherwise the
     * listener is stored, replacing any earlier one, and the task is queued only if it is not
     * already running.
     */
    public final synchronized void render(AtlasElementRendererListener<T, AtlasElementRenderer<T>> listener) {
        if (isCanceled) {
            return;
        }
        if (isFinished) {
            if (listener != null) {
                listener.onRenderingFinished(this);
            }
            return;
        }
        this.listener = listener;
        if (!isRunning) {
            isRunning = true;
            GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, renderTask);
        }
    }

    public abstract Buffer getBuffer();
    public abstract int getBufferWidth();
    public abstract int getBufferHeight();

    public final T getAtlasElement() {
        return atlasElement;
    }

    public final char getCharacter() {
        return character;
    }

    /**
     * Only marks the renderer canceled; a task already past its check still runs to the end.
     */
    public synchronized void dispose() {
        isCanceled = true;
    }

    public static interface AtlasElementRendererListener<T extends AtlasElement, U extends AtlasElementRenderer<T>> {

        public void onRenderingFinished(U finishedAtlasElement);

    }

}
