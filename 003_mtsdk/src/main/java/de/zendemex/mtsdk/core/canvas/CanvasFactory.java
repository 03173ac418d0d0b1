/*
 * Builds canvases for two rendering targets. Each canvas is paired with a matching drawer made
 * from the same properties. Callers pick a target through the RenderBackends enum or call a
 * builder directly.
 */
package de.zendemex.mtsdk.core.canvas;

public class CanvasFactory {

    public enum RenderBackends {
        WINDOW {
            public MtWindowCanvas createCanvas(CanvasProperties canvasProperties) {
                return createWindowCanvas(canvasProperties);
            }
        },
        CANVAS {
            public MtAWTCanvas createCanvas(CanvasProperties canvasProperties) {
                return createCanvasCanvas(canvasProperties);
            }
        };

        /**
         * Each constant overrides this with a narrower return type, so WINDOW.createCanvas yields
         * an MtWindowCanvas without a cast.
         */
        public abstract MtCanvas createCanvas(CanvasProperties canvasProperties);
    }

    public static MtCanvas createCanvas(RenderBackends backend, CanvasProperties canvasProperties) {
        return backend.createCanvas(canvasProperties);
    }

    public static MtAWTCanvas createCanvasCanvas(CanvasProperties canvasProperties) {
        return new JOGLAWTCanvas(canvasProperties, new JOGLAWTDrawer(canvasProperties));
    }

    public static MtWindowCanvas createWindowCanvas(CanvasProperties canvasProperties) {
        return new JOGLWindowCanvas(canvasProperties, new JOGLWindowDrawer(canvasProperties));
    }
}
