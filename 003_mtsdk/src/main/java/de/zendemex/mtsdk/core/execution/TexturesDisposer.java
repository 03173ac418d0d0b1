/*
 * Queues deletion of OpenGL textures onto the GL execution service of a given context, so the GL
 * calls run through that context's executor. Each call builds one task holding either raw texture
 * ids or Texture objects. The task is enqueued at the lowest priority, so it sorts behind queued
 * higher-priority GL work.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.Texture;

public class TexturesDisposer {

    private static class TexturesDisposerTask implements GLTask {

        private final GLContext glContext;
        private final int[] textureIds;
        private final Texture[] textures;

        private TexturesDisposerTask(GLContext glContext, int[] textureIds, Texture[] textures) {
            this.glContext = glContext;
            this.textureIds = textureIds;
            this.textures = textures;
        }

        private TexturesDisposerTask(GLContext glContext, int... textureIds) {
            this(glContext, textureIds, null);
        }

        private TexturesDisposerTask(GLContext glContext, Texture... textures) {
            this(glContext, (int[]) null, textures);
        }

        private void start() {
            // Looks the service up through the current provider, which creates one for the context
            // if none exists yet.
            GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext).enqueue(Priority.LOWEST, this);
        }

        @Override
        public void run(GLPriorityExecutionService runningExecution) {
            // Only one of the two arrays is set, depending on the constructor; ids are deleted in
            // a single call from offset 0, so an empty id array deletes nothing.
            GL gl = runningExecution.getGLContext().getGL();
            if (textureIds!=null) {
                gl.glDeleteTextures(textureIds.length, textureIds, 0);
            }
            if (textures != null) {
                for (Texture t : textures) {
                    t.destroy(gl);
                }
            }
        }
    }

    /**
     * Disposes the given texture ids on the GL thread for the specified context.
     */
    public static void disposeTextures(GLContext glContext, int... ids) {
        new TexturesDisposerTask(glContext, ids).start();
    }

    /**
     * Disposes the given textures on the GL thread for the specified context.
     */
    public static void disposeTextures(GLContext glContext, Texture... textures) {
        new TexturesDisposerTask(glContext, textures).start();
    }

}
