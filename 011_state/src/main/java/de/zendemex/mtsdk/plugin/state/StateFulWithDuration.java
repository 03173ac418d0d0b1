/*
 * Adds timing to StateFul. startTransition stamps the start time, and each later update call waits
 * out delay milliseconds, calls onStartTransition once, and passes transition the eased progress
 * until it reaches 1.0 and stops. A transitionStart of 0 means idle, which is what isRunning
 * reports.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.mtos.Animation.EaseMethod;

public abstract class StateFulWithDuration extends StateFul implements MtToBeUpdated {

	private EaseMethod easeMethod = EaseMethod.SINE;
	private int duration = 0;
	private int delay = 0;
	private long transitionStart = 0;
	private boolean started = false;
	
	public StateFulWithDuration() {
		super();
	}
	
	protected abstract void transition(double progress);
	
	@Override
	protected boolean isRunning() {
		return transitionStart != 0;
	}

	@Override
	protected final void stopTransition() {
		onStopTransition();
		this.transitionStart = 0;
		started = false;
	}

	@Override
	protected final void startTransition() {
		transitionStart = System.currentTimeMillis();
		// With zero delay and zero duration, the transition starts, jumps to full progress and
		// stops inside this call, without waiting for update.
		if (duration + delay == 0) {
			onStartTransition();
			transition(1.0);
			stopTransition();
			return;
		}
	}

	@Override
	public final void update() {
		if (0 == transitionStart) {
			return;
		}
		if ((System.currentTimeMillis() - transitionStart - delay) < 0) {
			return;	
		}
		if (!started) {
			onStartTransition();
			started = true;
		}
		double t;
		// Example: delay 200, duration 1000, 700 ms after start gives (700 - 200) / 1000 = 0.5; a
		// zero duration with a delay jumps straight to 1.0 once the delay has passed.
		if (duration != 0) {
			t = (double)(System.currentTimeMillis() - transitionStart - delay) / duration;
		} else {
			t = 1.0;
		}
		if (t >= 1.0) {
			t = 1.0;
		}
		transition(easeMethod.transformPos(t));
		if (t >= 1.0) {
			stopTransition();
			transitionStart = 0;
		}
	}

	protected void onStartTransition() {
	}

	protected void onStopTransition() {
	}
	
	public EaseMethod getEaseMethod() {
		return easeMethod;
	}

	public void setEaseMethod(final EaseMethod easeMode) {
		this.easeMethod = easeMode;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(final int duration) {
		this.duration = duration;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(final int delay) {
		this.delay = delay;
	}
	
}
