/*
 * Drives a GL drawable at a requested frame rate more exactly than a plain FPSAnimator. The
 * superclass runs at 500 frames per second on a wrapper drawable, and the wrapper's display
 * decides on each tick whether to skip it or to spin until the exact frame time and then call the
 * real drawable. Every other GLAutoDrawable method is passed straight through to the wrapped
 * drawable. On Windows, loading the class also starts a sleeping daemon thread.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.common.util.locks.RecursiveLock;
import com.jogamp.nativewindow.NativeSurface;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawable;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.GLRunnable;
import com.jogamp.opengl.util.FPSAnimator;

import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class AccurateFPSAnimator extends FPSAnimator {

	// on Windows, keep a daemon thread sleeping indefinitely to improve the timer resolution
	static
	{
		if ( SystemUtils.IS_OS_WINDOWS )
		{
			Thread t = new Thread( new Runnable()
				{
				
					@Override
					public void run()
					{
						try
						{
							Thread.sleep( Long.MAX_VALUE );
						}
						catch ( InterruptedException e )
						{
							//no action here
						}	
					}
				}
				);
			// Daemon, so the endless sleep never keeps the JVM from exiting.
			t.setDaemon( true );
			t.start() ;
		}	
		
		
	}
	
	public AccurateFPSAnimator(GLAutoDrawable drawable, int fps, boolean scheduleAtFixedRate) {
		// 500 fps gives ticks about 2 ms apart, which matches the 2 ms window display uses to
		// choose between waiting for a later tick and spinning.
		super(new FPSAnimatorDrawable(drawable, fps, scheduleAtFixedRate), 500, scheduleAtFixedRate);
	}

	/**
	 * The drawable the superclass actually animates; only display adds behaviour, every other
	 * method forwards.
	 */
	private static class FPSAnimatorDrawable implements GLAutoDrawable {

		private final GLAutoDrawable drawable;
		/**
		 * start and last stay -1 until the first display call; last then holds the time the most
		 * recent frame was due or drawn.
		 */
		private long start = -1;
		private long last = -1;
		private final boolean scheduleAtFixedRate;
		/**
		 * Frame period, e.g. 16,666,666 ns for 60 fps. An fps of 0 yields Infinity, which the cast
		 * turns into Long.MAX_VALUE, so only the first call ever draws.
		 */
		private final long nanoSecondsBetweenFrames;

		public FPSAnimatorDrawable(GLAutoDrawable drawable, int fps, boolean scheduleAtFixedRate) {
			this.drawable = drawable;
			this.scheduleAtFixedRate = scheduleAtFixedRate;
			nanoSecondsBetweenFrames = (long) (1E9 / fps);
		}

		@Override
		public void display() {
			// limit the frame rate to the requested fps
			long currentTime;
			// The first call only records the time base and draws at once.
			if (start == -1) {
				start = System.nanoTime();
				last = start;
			} else {
				currentTime = System.nanoTime();
				long diff = currentTime - last;

				// Skips this tick when more than 2 ms of the period remain; at 60 fps a call 10 ms
				// after the last frame leaves 6.7 ms and returns, while one at 15 ms leaves 1.7 ms
				// and goes on.
				if (nanoSecondsBetweenFrames - diff > 2000000L) {
					return;
				} 

				// Spins until a full period has passed since last; currentTime ends as the moment
				// the spin stopped.
				while ((currentTime = System.nanoTime()) - last < nanoSecondsBetweenFrames) { /* does nothing */
				}

				if (scheduleAtFixedRate) {
					// Snaps last back onto the grid start + k periods so lateness does not add up;
					// e.g. start 0, period 16,666,666 and currentTime 16,700,000 give last
					// 16,666,666.
					last = currentTime - (currentTime - start) % nanoSecondsBetweenFrames;
				} else {
					// Without fixed rate each frame is timed from the actual draw, so every late
					// frame pushes all later frames back.
					last = currentTime;
				}
			}
			try {
				drawable.display();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

		// ********** other methods ***********
		@Override
		public void addGLEventListener(GLEventListener listener) {
			drawable.addGLEventListener(listener);
		}

		@Override
		public void addGLEventListener(int index, GLEventListener listener) throws IndexOutOfBoundsException {
			drawable.addGLEventListener(index, listener);
		}

		@Override
		public GLContext createContext(GLContext sharedContext) {
			return drawable.createContext(sharedContext);
		}

		@Override
		public void destroy() {
			drawable.destroy();
		}

		@Override
		public GLEventListener disposeGLEventListener(GLEventListener listener, boolean remove) {
			return drawable.disposeGLEventListener(listener, remove);
		}

		@Override
		public GLAnimatorControl getAnimator() {
			return drawable.getAnimator();
		}

		@Override
		public boolean getAutoSwapBufferMode() {
			return drawable.getAutoSwapBufferMode();
		}

		@Override
		public GLCapabilitiesImmutable getChosenGLCapabilities() {
			return drawable.getChosenGLCapabilities();
		}

		@Override
		public GLContext getContext() {
			return drawable.getContext();
		}

		@Override
		public int getContextCreationFlags() {
			return drawable.getContextCreationFlags();
		}

		@Override
		public GLDrawable getDelegatedDrawable() {
			return drawable.getDelegatedDrawable();
		}

		@Override
		public Thread getExclusiveContextThread() {
			return drawable.getExclusiveContextThread();
		}

		@Override
		public GLDrawableFactory getFactory() {
			return drawable.getFactory();
		}

		@Override
		public GL getGL() {
			return drawable.getGL();
		}

		@Override
		public GLEventListener getGLEventListener(int index) throws IndexOutOfBoundsException {
			return drawable.getGLEventListener(index);
		}

		@Override
		public int getGLEventListenerCount() {
			return drawable.getGLEventListenerCount();
		}

		@Override
		public boolean getGLEventListenerInitState(GLEventListener listener) {
			return drawable.getGLEventListenerInitState(listener);
		}

		@Override
		public GLProfile getGLProfile() {
			return drawable.getGLProfile();
		}

		@Override
		public long getHandle() {
			return drawable.getHandle();
		}

		@Override
		public NativeSurface getNativeSurface() {
			return drawable.getNativeSurface();
		}

		@Override
		public Object getUpstreamWidget() {
			return drawable.getUpstreamWidget();
		}

		@Override
		public boolean invoke(boolean wait, GLRunnable runnable) {
			return drawable.invoke(wait, runnable);
		}

		@Override
		public boolean invoke(boolean wait, List<GLRunnable> runnables) {
			return drawable.invoke(wait, runnables);
		}

		@Override
		public boolean isGLOriented() {
			return drawable.isGLOriented();
		}

		@Override
		public boolean isRealized() {
			return drawable.isRealized();
		}

		@Override
		public GLEventListener removeGLEventListener(GLEventListener listener) {
			return drawable.removeGLEventListener(listener);
		}

		@Override
		public void setAnimator(GLAnimatorControl animator) throws GLException {
			// Forwarded, so an animator set on the wrapper is stored by the wrapped drawable
			// itself.
			drawable.setAnimator(animator);

		}

		@Override
		public void setAutoSwapBufferMode(boolean enable) {
			drawable.setAutoSwapBufferMode(enable);

		}

		@Override
		public GLContext setContext(GLContext newCtx, boolean destroyPrevCtx) {
			return drawable.setContext(newCtx, destroyPrevCtx);
		}

		@Override
		public void setContextCreationFlags(int flags) {
			drawable.setContextCreationFlags(flags);
		}

		@Override
		public Thread setExclusiveContextThread(Thread t) throws GLException {
			return drawable.setExclusiveContextThread(t);
		}

		@Override
		public GL setGL(GL gl) {
			return drawable.setGL(gl);
		}

		@Override
		public void setGLEventListenerInitState(GLEventListener listener, boolean initialized) {
			drawable.setGLEventListenerInitState(listener, initialized);
		}

		@Override
		public void setRealized(boolean realized) {
			drawable.setRealized(realized);
		}

		@Override
		public void swapBuffers() throws GLException {
			drawable.swapBuffers();
		}

		@Override
		public String toString() {
			// Returns the wrapped drawable's text, so log output names the real drawable.
			return drawable.toString();
		}

		@Override
		public GLCapabilitiesImmutable getRequestedGLCapabilities() {

			return drawable.getRequestedGLCapabilities();
		}

		@Override
		public int getSurfaceHeight() {
			return drawable.getSurfaceHeight();

		}

		@Override
		public int getSurfaceWidth() {
			return drawable.getSurfaceWidth();
		}

		@Override
		public boolean areAllGLEventListenerInitialized() {

			return drawable.areAllGLEventListenerInitialized();
		}

		@Override
		public void flushGLRunnables() {
			drawable.flushGLRunnables();
		}

		@Override
		public RecursiveLock getUpstreamLock() {
			return drawable.getUpstreamLock();
		}

		@Override
		public boolean isThreadGLCapable() {
			return drawable.isThreadGLCapable();
		}

	}

}
