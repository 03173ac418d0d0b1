package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.TextContainer;
import de.zendemex.mtsdk.mtos.VideoContainer;
import de.zendemex.mtsdk.plugin.drawable.Drawable2D;

/**
 * Factory to create correct measurements for all currently supported containers
 * and their auxiliary attached apis.
 *
 */
public abstract class MeasurementFactory {

    private static final boolean isDrawableSupported;

    static {
        /*
         * check once whether drawable support is available
         */
        boolean drawableSupport = false;
        // Checked once in the static initializer, so each getMeasurement call only reads the flag.
        try {
            Class.forName("de.zendemex.mtsdk.plugin.drawable.Drawable2D");
            drawableSupport = true;
        } catch (ClassNotFoundException ignore) {
        	// not supported apparently
        }
        isDrawableSupported = drawableSupport;
    }

    private MeasurementFactory() {

    }

    /**
     * Get applicable {@link ContentMeasurement}.
     * @param container container to look for measurable content
     * @return {@link ContentMeasurement}
     */
    public static ContentMeasurement getMeasurement(MtContainer container) {

        ContentMeasurement measurement = null;

        // Text and video are exclusive and are checked in this order. Other container types get no
        // base measurement.
        if (container instanceof TextContainer) {
            measurement = new TextContainerMeasurement((TextContainer) container);
        } else if (container instanceof VideoContainer) {
            measurement = new VideoContainerMeasurement((VideoContainer) container);
        }

        // When drawables are attached, any text or video measurement is wrapped with them in a
        // set, which reports the largest size on each axis.
        if (isDrawableSupported) {
            // Drawable2D Version:
            Drawable2D[] drawables = container.getAttributeObjects(Drawable2D.class);
            if (drawables.length > 0) {
                	// this container holds some stuff that needs to be measured:
                    ContentMeasurementSet measurementSet = new ContentMeasurementSet();
                    if (measurement != null) {
                        measurementSet.add(measurement);
                    }

                    for (Drawable2D d : drawables) {
                        measurementSet.add(new Drawable2DMeasurement(d));
                    }

                    measurement = measurementSet;
            }
        }

        // Null when the container is neither text nor video and has no Drawable2D attached.
        return measurement;
    }

}
