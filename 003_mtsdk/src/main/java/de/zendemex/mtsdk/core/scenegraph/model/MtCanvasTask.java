package de.zendemex.mtsdk.core.scenegraph.model;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

/**
 * Tasks adhering to this interface are run on the GL thread at the beginning of the rendering loop,
 * i.e. before any scenegraph callbacks are invoked. The {@link MtCanvasTask#init} method might be used
 * to load textures or shaders that might be used on following scenegraph callbacks
 * <p>
 * To register a task use {@link MtProject#enqueueTask(MtCanvasTask)}.
 */
public interface MtCanvasTask {
    /**
     * Runs on the GL thread before any scenegraph callback of that loop; register through
     * MtProject.enqueueTask.
     */
    public void init(MtCanvas canvas);
}
