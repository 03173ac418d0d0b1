/*
 * Plays decoded audio through OpenAL by feeding a fixed pool of 64 buffers to one OpenAL source.
 * onInit agrees an integer, interleaved sample layout with the stream, picks an OpenAL format and
 * creates the source and buffers. isDataWritable takes back buffers the source has finished
 * playing and reports whether one is free, and onWrite fills one and queues it. Buffer ids move
 * between a free stack and the source queue under one reentrant lock, and the byte and sample
 * counts gathered while taking buffers back drive the position getters. onFlush and onDispose
 * unqueue everything, and onDispose also deletes the OpenAL objects.
 */
package de.zendemex.mtsdk.audio;

import com.jogamp.openal.AL;
import com.jogamp.openal.ALException;
import com.jogamp.openal.ALExtConstants;
import com.jogamp.openal.ALFactory;
import com.jogamp.openal.util.ALut;

import de.zendemex.jvideo.AudioStream;
import de.zendemex.jvideo.audio.AbstractAudioFrameProcessor;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.viewer.StaticSetup;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Audio frame processor that plays the audio stream through OpenAL (JOAL).
 */
public class JOALAudioFrameProcessor extends AbstractAudioFrameProcessor
{
	private static final AL al;
	private static final Logger log;

	/**
	 * Size of the buffer pool; it caps how much audio can be queued on the source at once.
	 */
	private static final int DEFAULT_HW_AUDIO_BUFFER_NUMBER = 64;

	static
	{
		// The Windows OpenAL native library is loaded before ALut is initialised; other platforms
		// skip this step.
		switch (StaticSetup.CURRENT_ARCH)
		{
		case WIN32:
		case WIN64:
			NativeLibrary.loadLibrary("OpenAL32");
			break;
		}

		AL tmpAL = null;
		int retries = 0;
		// Makes up to four attempts in total, 50 ms apart; if the last one fails the error is
		// printed and al stays null, so every later check() returns false and onInit refuses to
		// start.
		while (true)
		{
			try
			{
				ALut.alutInit();
				tmpAL = ALFactory.getAL();
			}
			catch (ALException e)
			{
				if (retries < 3)
				{
					retries++;
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					continue;
				}
				System.err.println("Loading OpenAL failed after retrying 3 times. Aborting.");
				e.printStackTrace();
			}
			break;
		}
		al = tmpAL;

		log = Logger.getLogger(JOALAudioFrameProcessor.class.getName());
	}

	private final Lock bufferWriteLock = new ReentrantLock();
	/**
	 * Reused one-element scratch arrays for OpenAL out-parameters, so the frequent write and query
	 * calls allocate no arrays.
	 */
	private final int[] tmpIntArray = new int[1];
	/**
	 * The synchronized position getters use their own scratch arrays rather than tmpIntArray,
	 * which the write path fills.
	 */
	private final float[] tmpStreamFloatArray = new float[1];
	private final int[] tmpStreamIntArray = new int[1];

	private final int[] joalBufferIds = new int[DEFAULT_HW_AUDIO_BUFFER_NUMBER];
	/**
	 * Ids of buffers that are neither queued nor playing; it holds all 64 after init and empties
	 * as onWrite queues audio.
	 */
	private final Stack<Integer> availableBufferIds = new Stack<Integer>();
	private int sourceId = -1;

	private int channelCount = -1;
	private int soundFormat = -1;

	private int frequence = -1;

	private float volume = 1f;
	private boolean muted = false;
	private boolean initialized = false;

	/**
	 * Per-channel sample count of buffers already played and unqueued; volatile because the
	 * position getter reads it outside the write lock.
	 */
	private volatile long samplesProcessed = 0;
	private long bytesProcessed = 0;
	private long bytesQueued = 0;

	public JOALAudioFrameProcessor()
	{
		this(512);
	}

	public JOALAudioFrameProcessor(int maximalAudioBufferNumber)
	{
		// The count is passed on to the superclass unchanged; the no-argument constructor uses
		// 512.
		super(maximalAudioBufferNumber);
	}

	public float getVolume()
	{
		return volume;
	}

	@Override
	public boolean onInit(AudioStream audioStream)
	{
		if (!check(false))
		{
			return false;
		}

		// Asks for interleaved integer samples: 16-bit signed, 8-bit unsigned, and any other width
		// converted to 16-bit signed.
		audioStream.requestSampleIsInteger(true);
		audioStream.requestSampleIsPlanar(false);

		switch (audioStream.getSampleSizeInBits())
		{
		case 16:
			audioStream.requestSampleIsSigned(true);
			break;
		case 8:
			audioStream.requestSampleIsSigned(false);
			break;
		default:
			audioStream.requestSampleSizeInBits(16);
			audioStream.requestSampleIsSigned(true);

		}

		channelCount = determineChannelCount(audioStream);

		// Rounds 3–6 channels up to 6 and 8 or more down to 8, so the count matches a 5.1 or 7.1
		// layout; 1, 2 and 7 stay as they are.
		if (channelCount > 2 && channelCount <= 6)
		{
			channelCount = 6;
		}
		else if (channelCount > 7)
		{
			channelCount = 8;
		}

		audioStream.requestChannelCount(channelCount);
		this.soundFormat = determineSoundFormat(audioStream.getSampleSizeInBits(),
				channelCount);

		// Zero means no format matches the sample width, so playback cannot start.
		if (soundFormat == 0)
		{
			return false;
		}

		frequence = (int) audioStream.getSampleRate();

		al.alGenSources(1, tmpIntArray, 0);
		if (!check(false))
		{
			return false;
		}

		sourceId = tmpIntArray[0];
		// Applies any volume or mute set before the source existed, since setGain returns early
		// while sourceId is -1.
		setGain();

		al.alGenBuffers(joalBufferIds.length, joalBufferIds, 0);
		// If buffer creation fails the new source is deleted and sourceId reset to -1, so later
		// calls treat the processor as not initialised.
		if (!check(false))
		{
			tmpIntArray[0] = sourceId;
			al.alDeleteSources(1, tmpIntArray, 0);
			check(false);
			sourceId = -1;
			return false;
		}

		for (int id : joalBufferIds)
		{
			availableBufferIds.add(id);
		}

		initialized = true;

		return true;
	}

	/**
	 * Maps bits per sample and channel count to an OpenAL format: 1 is mono, 2 stereo, 3–6 5.1, 7
	 * 6.1 and 8 or more 7.1, for 8, 16 and 32 bits; any other width gives 0.
	 */
	protected int determineSoundFormat(int sampleSizeInBits, int channelCount)
	{
		// multichannel formats: the 5.1, 6.1 and 7.1 formats
		switch (sampleSizeInBits)
		{
		case 8:
			if (channelCount == 1) return AL.AL_FORMAT_MONO8;
			if (channelCount == 2) return AL.AL_FORMAT_STEREO8;
			if (channelCount <= 6) return ALExtConstants.AL_FORMAT_51CHN8;
			if (channelCount == 7) return ALExtConstants.AL_FORMAT_61CHN8;
			return ALExtConstants.AL_FORMAT_71CHN8;
		case 16:
			if (channelCount == 1) return AL.AL_FORMAT_MONO16;
			if (channelCount == 2) return AL.AL_FORMAT_STEREO16;
			if (channelCount <= 6) return ALExtConstants.AL_FORMAT_51CHN16;
			if (channelCount == 7) return ALExtConstants.AL_FORMAT_61CHN16;
			return ALExtConstants.AL_FORMAT_71CHN16;
		case 32:
			// float32 mono and stereo formats
			if (channelCount == 1) return ALExtConstants.AL_FORMAT_MONO_FLOAT32;
			if (channelCount == 2) return ALExtConstants.AL_FORMAT_STEREO_FLOAT32;
			if (channelCount <= 6) return ALExtConstants.AL_FORMAT_51CHN32;
			if (channelCount == 7) return ALExtConstants.AL_FORMAT_61CHN32;
			return ALExtConstants.AL_FORMAT_71CHN32;

		default:
			return 0;
		}
	}

	protected int determineChannelCount(AudioStream audioStream)
	{
		int res = audioStream.getChannelCount();

		if (res > 7)
		{
			res = 8;
		}
		else if (res > 2 && res <= 6)
		{
			res = 6;
		}

		return res;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
		setGain();
	}

	public void setVolume(float volume)
	{
		this.volume = volume;
		setGain();
	}

	private void setGain()
	{
		if (this.sourceId == -1)
		{
			return;
		}

		// Muting sends gain 0 but keeps volume, so unmuting restores the earlier level; an OpenAL
		// error here is thrown rather than logged.
		al.alSourcef(sourceId, AL.AL_GAIN, muted ? 0f : volume);
		check(true);
	}

	@Override
	public synchronized long getStreamPositionMicroseconds()
	{
		if (this.sourceId == -1)
		{
			return 0l;
		}

		al.alGetSourcef(sourceId, AL.AL_SEC_OFFSET, tmpStreamFloatArray, 0);
		check(false);

		// Adds the played time of unqueued buffers to the offset within the current queue; e.g.
		// 96000 samples at 48000 Hz stereo is 1 s, plus a 0.25 s offset gives 1,250,000 µs.
		return (long) (1000000 * (tmpStreamFloatArray[0]
				+ (float) samplesProcessed / (float) frequence / (float) channelCount));
	}

	@Override
	public synchronized long getStreamPositionBytes()
	{
		if (this.sourceId == -1)
		{
			return 0l;
		}

		al.alGetSourcei(sourceId, AL.AL_BYTE_OFFSET, tmpStreamIntArray, 0);
		check(false);

		// Bytes of all unqueued buffers plus the byte offset within the buffers still queued.
		return bytesProcessed + tmpStreamIntArray[0];
	}

	@Override
	public long getStreamQueueLength()
	{
		return this.bytesQueued;
	}

	@Override
	protected void onPlay()
	{
		al.alSourcePlay(sourceId);
		check(false);
	}

	@Override
	protected void onPause()
	{
		al.alSourcePause(sourceId);
		check(false);
	}

	@Override
	protected void onDispose()
	{
		bufferWriteLock.lock();

		try
		{
			if (initialized)
			{
				unqueueAllBuffers();

				al.alDeleteBuffers(joalBufferIds.length, joalBufferIds, 0);
				check(false);
				availableBufferIds.clear();

				tmpIntArray[0] = sourceId;

				al.alDeleteSources(1, tmpIntArray, 0);
				check(false);
				sourceId = -1;
				initialized = false;
			}
		}
		finally
		{
			bufferWriteLock.unlock();
		}
	}

	@Override
	protected void onFlush()
	{
		unqueueAllBuffers();
		al.alSourceStop(this.sourceId);
		check(false);
	}

	@Override
	protected void onDataAvailable(MyAudioBufferCarrier myAudioBufferCarrier)
	{
	}

	@Override
	protected boolean isDataWritable()
	{
		bufferWriteLock.lock();

		try
		{
			if (this.sourceId == -1)
			{
				return false;
			}

			freeReadBuffers();

			return !this.availableBufferIds.isEmpty();
		}
		finally
		{
			bufferWriteLock.unlock();
		}
	}

	@Override
	protected int onWrite(byte[] audioBytes, int offset, int size)
	{
		bufferWriteLock.lock();

		try
		{
			if (this.sourceId == -1)
			{
				return 0;
			}

			// Pop throws EmptyStackException when no buffer is free, so this relies on
			// isDataWritable having reported a free buffer first.
			int bufferId = this.availableBufferIds.pop();

			al.alBufferData(bufferId, this.soundFormat, ByteBuffer.wrap(audioBytes, offset, size),
					size, this.frequence);
			tmpIntArray[0] = bufferId;

			al.alSourceQueueBuffers(this.sourceId, 1, tmpIntArray, 0);
			check(false);

			// OpenAL stops a source whose queue runs dry, so a source that should be playing is
			// started again once new data is queued.
			if (this.isPlaying() && !this.isHWPlaying())
			{
				// restart the hardware source if it stopped while it should be playing
				al.alSourcePlay(sourceId);
				check(false);
			}

			this.bytesQueued += size;

			return size;
		}
		finally
		{
			bufferWriteLock.unlock();
		}
	}

	protected boolean isHWPlaying()
	{
		int[] state = tmpIntArray;
		al.alGetSourcei(this.sourceId, AL.AL_SOURCE_STATE, state, 0);
		check(false);
		return state[0] == AL.AL_PLAYING;
	}

	private void freeReadBuffers()
	{
		al.alGetSourcei(sourceId, AL.AL_BUFFERS_PROCESSED, tmpIntArray, 0);

		if (!check(false)) return;

		int processedBufferCount = tmpIntArray[0];

		// Each finished buffer is unqueued, counted and put back on the free stack; e.g. 4096
		// bytes at 16 bits adds 2048 samples and 4096 processed bytes.
		if (processedBufferCount > 0)
		{
			int[] processedBufferIds = new int[processedBufferCount];

			al.alSourceUnqueueBuffers(sourceId, processedBufferCount, processedBufferIds, 0);
			if (!check(false)) return;

			for (int id : processedBufferIds)
			{
				al.alGetBufferi(id, AL.AL_SIZE, tmpIntArray, 0);

				int size = tmpIntArray[0];

				al.alGetBufferi(id, AL.AL_BITS, tmpIntArray, 0);

				int bits = tmpIntArray[0];

				samplesProcessed += size / (bits / 8);
				bytesProcessed += size;
				bytesQueued -= size;

				this.availableBufferIds.add(id);
			}
		}
	}

	private void unqueueAllBuffers()
	{
		bufferWriteLock.lock();

		try
		{
			if (this.sourceId == -1)
			{
				return;
			}

			// Stopping first marks every queued buffer as processed, so all of them can be
			// unqueued; with 40 of 64 free, 24 are unqueued.
			al.alSourceStop(sourceId);
			check(false);

			if (availableBufferIds.size() < joalBufferIds.length)
			{
				int nbBuffersToUnqueue = joalBufferIds.length - availableBufferIds.size();
				int[] unqueuedBuffers = new int[nbBuffersToUnqueue];

				al.alSourceUnqueueBuffers(sourceId, nbBuffersToUnqueue, unqueuedBuffers, 0);
				check(false);

				for (int id : unqueuedBuffers)
				{
					availableBufferIds.add(id);
				}
			}

			// Only the queued-byte count is reset; the processed counters keep their values.
			bytesQueued = 0;
		}
		finally
		{
			bufferWriteLock.unlock();
		}
	}

	protected int getSoundFormat()
	{
		return this.soundFormat;
	}

	protected int getChannelCount()
	{
		return this.channelCount;
	}

	/**
	 * Checks if there was an error in a previous JOAL method call.
	 * 
	 * @return <b>false</b> if a JOAL error was found in the last JOAL call;
	 *         true otherwise.
	 */
	private static boolean check(boolean throwError)
	{
		// Returns false when OpenAL could not be loaded, which keeps onInit from starting.
		if (al == null)
		{
			return false;
		}

		// get first error code
		int error;
		if ((error = al.alGetError()) != AL.AL_NO_ERROR)
		{
			String alErrorString = getALErrorString(error);
			Error e = new Error("OpenAL error: " + alErrorString);
			// With throwError the Error is thrown; otherwise its stack trace is logged as severe
			// and false is returned.
			if (throwError)
			{
				throw e;
			}
			else
			{
				StringWriter result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				log.severe(result.toString());
			}

			return false;
		}

		return true;
	}

	private static String getALErrorString(int err)
	{
		// Turns an OpenAL error code into its constant name for log messages; codes not listed
		// show the number.
		switch (err)
		{
		case AL.AL_NO_ERROR:
			return "AL_NO_ERROR";

		case AL.AL_INVALID_ENUM:
			return "AL_INVALID_ENUM";

		case AL.AL_INVALID_VALUE:
			return "AL_INVALID_VALUE";

		case AL.AL_INVALID_OPERATION:
			return "AL_INVALID_OPERATION";

		case AL.AL_OUT_OF_MEMORY:
			return "AL_OUT_OF_MEMORY";
		default:
			return "Unknown AL Error Code (" + err + ")";
		}
	}
}
