/*
 * Sits between a Windows touch provider and the application's listeners. Each touch event goes
 * first to the pattern recognizer in pixel coordinates. It is then forwarded to touch listeners
 * unless the recognizer has claimed that touch. The recognizer reports patterns back through add,
 * update, remove and cancelTouch, which become ObjectInput events for object listeners. Pattern
 * updates can be smoothed against the previous sample of the same pattern session. Every touch
 * addition and removal also goes to a ControllerReset.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.input.AbstractTouchInputProvider;
import de.zendemex.mtsdk.input.objectrecognizer.PatternListener;
import de.zendemex.mtsdk.input.objectrecognizer.PatternRecognizer;
import de.zendemex.mtsdk.mtos.util.AngleCalculator;
import de.zendemex.mtsdk.util.WinUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

final class PatternInputListenerProxy extends AbstractTouchInputProvider implements
        TouchInputListener, PatternListener
{
    private static final String CONTROLLER_RESET_PROPERTY_KEY = "mtsdk.input.window.controllerReset";
    /**
     * When set, this property enables controller reset, and its value is passed as the device
     * match to devcon restart.
     */
    private String deviceWildecard = System.getProperty( CONTROLLER_RESET_PROPERTY_KEY );

    private static final Logger log = Logger.getLogger( PatternInputListenerProxy.class.getName() );

    // blob ids cancelled by the pattern recognizer.
    private HashSet<Long> canceledTouches = new HashSet<Long>();

    private PatternRecognizer patternRecognizer;
    private boolean smoothedPatternRecognition = Boolean
            .getBoolean( WinTouchInputProvider.SMOOTHED_PATTERN_RECOGNITION_PROPERTY_KEY );
    private double patternRotationSmoothing;
    private double patternPositionSmoothing;
    /**
     * Holds the last emitted object per pattern session id. It exists only when smoothing is
     * enabled and is null otherwise.
     */
    private HashMap<Long, ObjectInput> objectsForPatternId;
    /**
     * Copy-on-write lets listeners be added or removed while events are being dispatched.
     */
    List<ObjectInputListener> objectListeners = new CopyOnWriteArrayList<>();
    private IWinTouchInputProvider providerImplementation;

    private ControllerReset controllerReset;

    public PatternInputListenerProxy (
            IWinTouchInputProvider providerImplementation,
            PatternRecognizer patternRecognizer
            ) {
        this.providerImplementation = providerImplementation;
        this.patternRecognizer = patternRecognizer;
        patternRecognizer.addPatternListener(this);
        if (smoothedPatternRecognition)
        {
            patternRotationSmoothing = WinTouchInputProvider.DEFAULT_PATTERN_ROTATION_SMOOTHING;
            // Keeps the default when the property is missing (null) or cannot be parsed.
            try {
                patternRotationSmoothing =
                        Double.parseDouble(System.getProperty(
                                WinTouchInputProvider.PATTERN_ROTATION_SMOOTHING_PROPERTY_KEY));
            } catch (NumberFormatException | NullPointerException e) {
                // it is fine if the property is not defined
            }
            patternPositionSmoothing = WinTouchInputProvider.DEFAULT_PATTERN_POSITON_SMOOTHING;
            try {
                patternPositionSmoothing =
                        Double.parseDouble(System.getProperty(
                                WinTouchInputProvider.PATTERN_POSITION_SMOOTHING_PROPERTY_KEY));
            } catch (NumberFormatException | NullPointerException e) {
                // it is fine if the property is not defined
            }
            objectsForPatternId = new HashMap<>();
            log.info("pattern rotation smoothing: " + patternRotationSmoothing);
            log.info("pattern position smoothing: " + patternPositionSmoothing);
        }
        // Without the property the action stays null, which makes ControllerReset do nothing.
        Runnable resetMethod = null;
        if( null != deviceWildecard ) {
            resetMethod = new Runnable() {
                @Override
                public void run()
                {
                    log.severe( WinUtils.readExecution( "devcon.exe", "restart", deviceWildecard ) );
                }
            };
            log.info( "ControllerReset for controllers that match '" + deviceWildecard + "'." );
        }
        controllerReset = new ControllerReset( resetMethod );
    }

    @Override
    public void addTouch( TouchInput t )
    {
        // The recognizer works in pixels, so the normalized touch is converted back first. Feeding
        // the recognizer before the check means a cancel issued during this call stops the add
        // from being forwarded.
        patternRecognizer.addTouch(
                    t.s_id,
                    providerImplementation.normalizedToPixelsX( t.x ),
                    providerImplementation.normalizedToPixelsY( t.y ) );
        if ( !canceledTouches.contains( t.s_id ) )
            fireAdd( t );
        controllerReset.addTouch(t.s_id);
    }

    @Override
    public void updateTouch(TouchInput t)
    {
        patternRecognizer.updateTouch(
                    t.s_id,
                    providerImplementation.normalizedToPixelsX( t.x ),
                    providerImplementation.normalizedToPixelsY( t.y ) );
        if (!canceledTouches.contains(t.s_id))
            fireUpdate(t);
    }

    @Override
    public void removeTouch(TouchInput t)
    {
        patternRecognizer.removeTouch(t.s_id);
        // A claimed touch has already had its cancel, so its remove is held back. The id is
        // dropped from the set so it can be reused later.
        if( !canceledTouches.contains(t.s_id) )
            fireRemove( t );
        else
            canceledTouches.remove(t.s_id);
        controllerReset.removedTouch(t.s_id);
    }

    @Override
    public void canceledTouch(long sId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(
            long sId,
            long id,
            double x,
            double y,
            double rotationDeg )
    {
        final ObjectInput o = createObject(sId, id, x, y, rotationDeg);

        for( ObjectInputListener l : objectListeners ) {
            l.addObject( o );
        }
        // Stored as the baseline for the first smoothed update.
        if (smoothedPatternRecognition)
            objectsForPatternId.put(sId, o);
    }

    private ObjectInput createObject(long sId, long id, double x, double y,
            double rotationDeg)
    {
        ObjectInput o = new ObjectInput();
        o.s_id = sId;
        o.o_id = id;
        // The recognizer reports degrees and pixels; objects carry radians and normalized
        // coordinates.
        o.angle = Math.toRadians( rotationDeg );
        o.x = providerImplementation.normalizeX( x );
        o.y = providerImplementation.normalizeY(y);
        return o;
    }

    private void fireCancelIfNotAlreadyCanceled(long sId)
    {
        if (canceledTouches.contains(sId))
            return;
        canceledTouches.add(sId);
        fireCancel(sId);
    }

    @Override
    public void update(
            long sId,
            long id,
            double x,
            double y,
            double rotationDeg )
    {
        ObjectInput o=createObject(sId, id, x, y, rotationDeg);
        if (smoothedPatternRecognition)
        {
            final ObjectInput old = objectsForPatternId.get(sId);
            if (null != old)
            {
                // Exponential smoothing in which the factor weights the previous value. With
                // factor 0.9, new x 0.5 and previous 0.4 give 0.05 + 0.36 = 0.41. The smoothed
                // object becomes the next baseline, so smoothing compounds over updates.
                o.x = (1.0 - patternPositionSmoothing) * o.x + patternPositionSmoothing * old.x;
                o.y = (1.0 - patternPositionSmoothing) * o.y + patternPositionSmoothing * old.y;
                o.angle = AngleCalculator.angleLerpRadians(
                        o.angle, old.angle, patternRotationSmoothing);
            }
            objectsForPatternId.put(sId, o);
        }

        for( ObjectInputListener l : objectListeners ) {
            l.updateObject( o );
        }
    }

    @Override
    public void remove(
            long sId,
            long id,
            double x,
            double y,
            double rotationDeg )
    {
        ObjectInput o = createObject(sId, id, x, y, rotationDeg);
        // The map exists only when smoothing is enabled, hence the null check. The removal event
        // carries the recognizer's position, not a smoothed one.
        if (null != objectsForPatternId)
            objectsForPatternId.remove(sId);

        for( ObjectInputListener l : objectListeners ) {
            l.removeObject( o );
        }
    }

    @Override
    public void cancelTouch(long touchSId, @SuppressWarnings( "unused" ) long patternSId)
    {
        // Only the touch id is used; the pattern id is ignored.
        fireCancelIfNotAlreadyCanceled(touchSId);
    }

    @Override
    public void setSource(MtCanvas c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startup()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close()
    {
        throw new UnsupportedOperationException();
    }


    public void addObjectListener( ObjectInputListener listener )
    {
        objectListeners.add(listener);
    }

    public void removeObjectListener( ObjectInputListener listener )
    {
        objectListeners.remove(listener);
    }
}
