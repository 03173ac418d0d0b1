/*
 * Public Windows provider of touch and object input that picks a concrete touch API implementation
 * and can route its events through pattern recognition. The no-argument constructor chooses the
 * pointer API unless the OS version is 6.1 or the property asks for "touch". The other
 * constructors inject an implementation instead. Lifecycle and canvas bounds calls go straight to
 * the implementation. Listeners attach to the pattern proxy when recognition is enabled, and to
 * the implementation otherwise.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.input.touchpattern.PatternRecognizerImpl2;

import java.util.logging.Logger;

/**
 * Calculates touch information for a windows Touch Input appropriate WinTouchSource
 */
public class WinTouchInputProvider implements InputProvider.TouchInputProvider, InputProvider.ObjectInputProvider
{
    private static final Logger log = Logger.getLogger(
            WinTouchInputProvider.class.getName() );

    private static final String MTSDK_INPUT_WINDOWS_API_PROPERTY_KEY = "mtsdk.input.windows.api";
    public static final String PATTERN_POSITION_SMOOTHING_PROPERTY_KEY =
            "mtsdk.input.windows.patternPositionSmoothing";
    public static final String PATTERN_ROTATION_SMOOTHING_PROPERTY_KEY =
            "mtsdk.input.windows.patternRotationSmoothing";
    public static final String SMOOTHED_PATTERN_RECOGNITION_PROPERTY_KEY =
            "mtsdk.input.windows.smoothedPatternRecognition";
	/**
	 * Defaults for the proxy's smoothing factors, used when the matching properties are absent;
	 * 0.9 keeps 90% of the previous sample.
	 */
	public static final double DEFAULT_PATTERN_ROTATION_SMOOTHING = 0.9;
	public static final double DEFAULT_PATTERN_POSITON_SMOOTHING = 0.9;

	IWinTouchInputProvider providerImplementation = null;

	/**
	 * Only the value "touch" changes the choice. Any other value is ignored, and on 6.1 it is also
	 * logged.
	 */
	private String forceAPI = System.getProperty( MTSDK_INPUT_WINDOWS_API_PROPERTY_KEY );

    private PatternInputListenerProxy inputListenerProxy;

	WinTouchInputProvider(WinTouchSource c)
	{
		this(new WinTouchInputProviderAPITouch(c));
	}

	WinTouchInputProvider(IWinTouchInputProvider provider)
	{
		providerImplementation = provider;
        initPatternRecognition();
	}

	public WinTouchInputProvider()
	{
		boolean shouldUsePointerAPI = false;
		// This is an exact match on the version string, so any other value, including newer
		// releases, selects the pointer path.
		final boolean isWindows7 = System.getProperty( "os.version" ).equals( "6.1" );

		if( !isWindows7 )
		{
			shouldUsePointerAPI = true; // Windows >= 8 -> prefer POINTER api over TOUCH api
			if( forceAPI != null && forceAPI.equals( "touch" ) )
				shouldUsePointerAPI = false; // unless Touch is explicitly requested as API
		}
		else if( forceAPI != null && !forceAPI.equals( "touch" ) )
		{
			log.severe( "requested touch " + MTSDK_INPUT_WINDOWS_API_PROPERTY_KEY + " other than 'touch': But windows 7 only supports 'touch'. Ignoring request." );
		}

		if( shouldUsePointerAPI )
			providerImplementation = WinTouchInputProviderAPIPointer.get();
		else
			providerImplementation = new WinTouchInputProviderAPITouch();

		initPatternRecognition( );
	}

    private void initPatternRecognition()
    {
        // With recognition enabled, the proxy listens to the implementation and application
        // listeners attach to the proxy, so raw events reach the recognizer first.
        if( PatternRecognizerImpl2.enabled() ) {
            inputListenerProxy = new PatternInputListenerProxy( providerImplementation, new PatternRecognizerImpl2() );
            providerImplementation.addTouchListener(inputListenerProxy);
        }
    }

	@Override
	public void setSource(MtCanvas c) {
		providerImplementation.setSource(c);
	}

	@Override
	public void startup() {
		providerImplementation.startup();
	}

	@Override
	public void close() {
		providerImplementation.close();
	}

	public void setCanvasBoundsProvider( CanvasBoundsProvider boundsProvider )
	{
		providerImplementation.setCanvasBoundsProvider(boundsProvider);
	}

	@Override
	public void addTouchListener(TouchInputListener listener) {
		if( null != inputListenerProxy )
			inputListenerProxy.addTouchListener( listener );
		else
			providerImplementation.addTouchListener(listener);
	}

	@Override
	public void removeTouchListener(TouchInputListener listener) {
		if( null != inputListenerProxy )
			inputListenerProxy.removeTouchListener( listener );
		else
			providerImplementation.removeTouchListener(listener);
	}

	@Override
	public void addObjectListener(ObjectInputListener listener) {
		if( null != inputListenerProxy )
			inputListenerProxy.addObjectListener( listener );

	}

	@Override
	public void removeObjectListener(ObjectInputListener listener) {
		if( null != inputListenerProxy )
			inputListenerProxy.removeObjectListener( listener );
	}
}
