/*
 * Keeps a directory of animations by id and runs the ones started on containers. Any thread may
 * start an animation: the running animation is counted and put on a concurrent queue.
 * updateAnimations, holding the object lock, moves queued items into its list, updates each one,
 * and drops those that finish or whose container has fallen below ATTACH. The shared counter
 * covers both queued and listed animations, and when it reaches zero it wakes threads blocked in
 * waitTillAllAnimationsFinished.
 */
package de.zendemex.mtsdk.core.animation;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ConcurrentIdDirectory;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers animations by id and updates the running ones.
 *
 */
public class AnimationController implements MtAnimationController {
	private ConcurrentIdDirectory<MtAnimation> mtAnimations = new ConcurrentIdDirectory<MtAnimation>();
	private LinkedList<MtRunningAnimation> mtRunningAnimations = new LinkedList<MtRunningAnimation>();
	/**
	 * Hand-off point for starting threads; it is drained into mtRunningAnimations only by
	 * updateAnimations, under the lock.
	 */
	private Queue<MtRunningAnimation> newRunningAnimations = new ConcurrentLinkedQueue<MtRunningAnimation>();
	/**
	 * Counts queued plus listed animations. It is raised when an animation is queued rather than
	 * when it is merged, so a waiter also waits for animations not yet merged.
	 */
	private AtomicInteger runningAnimationsCounter = new AtomicInteger();

	public void clear() {
		mtAnimations.clear();
		mtRunningAnimations.clear();
		newRunningAnimations.clear();
		runningAnimationsCounter.set(0);
	}

	@Override
	public void registerAnimation(MtAnimation mtAnimation) {
		mtAnimations.register(mtAnimation);
	}

	@Override
	public void startAnimation(String id, MtContainer target,
			boolean nonInterruptible) {
		startAnimation(id, target, nonInterruptible, null);
	}

	@Override
	public void startAnimation(String id, MtContainer target,
			boolean nonInterruptible, int duration) {
		startAnimation(id, target, nonInterruptible, duration, null);
	}

	@Override
	public void startAnimation(String id, MtContainer target,
			boolean nonInterruptible, MtScope scope) {
		addRunningAnimation(getAnimation(id).start(target, nonInterruptible, scope));
	}

	@Override
	public void startAnimation(String id, MtContainer target,
			boolean nonInterruptible, int duration, MtScope scope) {
		addRunningAnimation(getAnimation(id).start(target, nonInterruptible, duration, scope));
	}
	
	/**
	 * A null result from start adds nothing and leaves the counter unchanged.
	 */
	protected void addRunningAnimation(MtRunningAnimation running) {
		if (running != null) {
			runningAnimationsCounter.incrementAndGet();
			newRunningAnimations.add(running);
		}
	}

	@Override
	public synchronized int updateAnimations() {
		MtRunningAnimation r;
		while ((r = newRunningAnimations.poll()) != null) {
			mtRunningAnimations.add(r);
		}
		ListIterator<MtRunningAnimation> iterator = mtRunningAnimations
				.listIterator();
		while (iterator.hasNext()) {
			MtRunningAnimation animation = iterator.next();
			boolean done;
			// A container below ATTACH ends its animation without any further update call.
			if (animation.getContainer().getLifecycleState().level < MtLifecycleState.ATTACH.level) {
				done = true;
			} else {
				done = animation.update();
			}
			if (done) {
				iterator.remove();
				// Example: if two animations finish in one pass, the counter goes 2, 1, 0 and only
				// the last step wakes waiters.
				if (runningAnimationsCounter.decrementAndGet() == 0)
					notifyAll();
			}
		}
		return runningAnimationsCounter.get();
	}

	@Override
	public synchronized void waitTillAllAnimationsFinished() {
		// The counter is re-checked after every wake. An interrupt is swallowed and waiting
		// continues.
		while (runningAnimationsCounter.get() != 0) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public MtAnimation getAnimation(String id) {
		return mtAnimations.get(id);
	}
}
