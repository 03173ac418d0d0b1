/*
 * Computes one glyph's distance field on the CPU thread pool and passes the result to a listener.
 * Subclasses supply init, which must fill the AtlasElement through initAtlasElement, and
 * computeDistanceField. The constructor starts rendering at once with no listener; a later
 * render(listener) attaches the listener, or calls it straight away if the work is done. The
 * running, finished and canceled flags are guarded by this object's monitor, and dispose both
 * cancels and frees the buffer.
 */
package de.zendemex.mtsdk.core.typography.renderers.dfield;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;

import java.nio.ShortBuffer;

public abstract class AtlasElementRenderer {
	protected static final int INSET = 20;	

	private final AtlasElement atlasElement;
	private final char character;
	
	private ShortSampleBuffer distanceFieldBuffer;
		
	private AtlasElementRendererListener listener;	
	private boolean isRunning = false, isFinished = false, isCanceled = false;
		
	private final SimpleTask renderTask = new SimpleTask()
	{
		// The cancel flag is checked before the work starts, so a renderer disposed while queued
		// never computes.
		@Override
		public void run(ThreadPoolPriorityExecutionService runningExecution) {
			
			synchronized (AtlasElementRenderer.this)
			{
				if (isCanceled)
					return;
			}
			
			// Generate and block
			final ShortSampleBuffer buffer = computeDistanceField();
			
			if (buffer == null)
			{
				System.out.println("Distance field is empty for " + character);
				// This returns with isRunning still true and isFinished false, so later render
				// calls neither enqueue again nor call the listener.
				return;
			}
						
			synchronized (AtlasElementRenderer.this)
			{				
				isRunning = false;
				if (isCanceled)
				{
					// Disposed during computation: the new buffer is freed here, because no one
					// will take it.
					buffer.dispose();
					return;
				}
				distanceFieldBuffer = buffer;
				// Alright, the task has finished, hand
				// the image data to the listener.
				isFinished = true;
				// The listener is called while this renderer's lock is held.
				if (listener != null)
					listener.onRenderingFinished(AtlasElementRenderer.this);
			}			
		}		
	};
	
	protected AtlasElementRenderer(final AtlasElement atlasElement, final FontFactory fontFactory)
	{
		this.atlasElement = atlasElement;
		this.character = atlasElement.character;
		
		// Triggers init in the extending class
		this.init(this.character, fontFactory);
		
		// Init shall set these boolean flags
		if (!atlasElement.initialized)
		{
			// If init did not initialize the AtlasElement (i.e. spaces), 
			// disposing here will cause render to return immediately.
			System.err.println("AtlasElementRenderer must initialize AtlasElement on init");
			this.dispose();
			return;
		}		
		
		// This starts the computation at once; the listener is attached later through render.
		this.render(null);
	}
	
	protected abstract void init(char character, FontFactory fontFactory);
		
	protected abstract ShortSampleBuffer computeDistanceField();
	
	protected final void initAtlasElement(int atlasWidth, int atlasHeight, double glyphLeft, double glyphTop, 
    		double glyphWidth, double glyphHeight, double advanceX, double advanceY, int inset)
	{
		atlasElement.init(atlasWidth, atlasHeight, glyphLeft, glyphTop, glyphWidth, glyphHeight, advanceX, advanceY, inset);
	}
	
	public final synchronized void render(AtlasElementRendererListener listener)
	{
		// A canceled renderer ignores all later requests.
		if (isCanceled)
			return;
		
		if (isFinished)
		{
			if (listener != null)
				listener.onRenderingFinished(this);
			return;
		}
			
		// This replaces any earlier listener; only the latest one is told when the task finishes.
		this.listener = listener;
		
		// The isRunning check makes the task be queued at most once, however often render is
		// called.
		if  (!this.isRunning)
		{
			this.isRunning = true;
			GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, renderTask);
		}	
	}
	
	public final ShortSampleBuffer getDistanceFieldBuffer()
	{
		return distanceFieldBuffer;
	}
	
	public final ShortBuffer getDistanceField()
	{
		// Valid only between finishing and dispose; otherwise distanceFieldBuffer is null and this
		// throws NullPointerException.
		return distanceFieldBuffer.getShortBuffer();
	}
	
	public final int getDistanceFieldWidth()
	{
		return distanceFieldBuffer.getWidth();
	}
	
	public final int getDistanceFieldHeight()
	{
		return distanceFieldBuffer.getHeight();
	}
	
	public final AtlasElement getAtlasElement() {
		return atlasElement;
	}
	
	public final char getCharacter()
	{
		return character;
	}	
	
	public synchronized void dispose()
	{
		// Canceling before freeing means a task that is still running discards its result instead
		// of publishing it.
		isCanceled = true;
		if (distanceFieldBuffer != null)
		{
			distanceFieldBuffer.dispose();
			distanceFieldBuffer = null;
		}
	}
	
	public static interface AtlasElementRendererListener
	{
		void onRenderingFinished(final AtlasElementRenderer atlasElementRenderer);
	}

}
