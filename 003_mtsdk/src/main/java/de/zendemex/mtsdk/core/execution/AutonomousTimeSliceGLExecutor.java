/*
 * Runs GL tasks on a worker thread that execute starts on demand and that retires itself once no
 * task has been enqueued for the keep-alive time. The thread field doubles as a spawn lock,
 * holding this executor as a placeholder while a thread is created. prepareTasksRunning makes the
 * GL context current under a lock on the context, and finishTaskRunning releases it.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public class AutonomousTimeSliceGLExecutor extends TimeSliceGLExecutor {

	private final static Logger log = Logger.getLogger(AutonomousTimeSliceGLExecutor.class.getCanonicalName());
	
	private long keepAliveTimeMillis = 100000;
	
	private volatile long lastEnqueueTime;
	
	// holds the worker thread, or this executor as a placeholder while a thread is being spawned
	private final AtomicReference<Object> thread = new AtomicReference<Object>();
	
	private final ThreadFactory threadFactory;
	
	private final class MyWorker implements Runnable {
		
		@Override
		public synchronized void run() {
			Thread thisThread = Thread.currentThread();
			log.fine("starting. thread:" + thisThread.getName());
			Runnable task = null;
			while (!disposed) {
				if (task == null) try {
					// Waits a tenth of the keep-alive time, e.g. 10000 ms for 100000, so the idle
					// checks below run regularly.
					task = taskQueue.poll(keepAliveTimeMillis / 10, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					continue;
				}
				if (task == null) {
					// no new tasks
					if (thread.get() != thisThread) {
						log.fine("dying. thread:" + thisThread.getName());
						return;
					}
					if (isTimeToDie()) {
						log.fine("prepare to die. thread:" + thisThread.getName());
						// Freeing the slot lets the next execute spawn a new thread; this one
						// exits on the check above after its next empty poll.
						if (!thread.compareAndSet(thisThread, null)) {
							log.severe("bug in TimeSliceGLExecutor : other thread spawned already. thread:" + thisThread.getName());
						}
					}
				} else {
					// A task handed back is run next round without polling.
					task = runAsMuchTasksAsPossibleInMaxTaskBlockTime(task);
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					/* ignore and keep going */
				}
			}
		}
	
		private boolean isTimeToDie() {
			return (System.currentTimeMillis() - lastEnqueueTime) > keepAliveTimeMillis;
		}
	}

	
	private final MyWorker myWorker = new MyWorker();

	public AutonomousTimeSliceGLExecutor(long keepAliveTimeMillis, GLContext glContext, BlockingQueue<Runnable> taskQueue, ThreadFactory threadFactory) {
		super(glContext, taskQueue);
		this.threadFactory = threadFactory;
		createThread(glContext);
		this.keepAliveTimeMillis = keepAliveTimeMillis;
		lastEnqueueTime = System.currentTimeMillis();
	}

	private Thread createThread(GLContext glContext) {
		return threadFactory.newThread(myWorker);
	}

	@Override
	public void execute(Runnable task) {
		if (disposed) {
			throw new IllegalStateException("alread disposed");
		}
		GLContext glContext = glContextRef.get();
		if (glContext == null) {
			return;
		}
		
		lastEnqueueTime = System.currentTimeMillis();
		super.execute(task);
		
		// Only the caller whose CAS installs the placeholder creates and starts a thread; the
		// plain get skips the CAS once a thread exists.
		if (thread.get() == null && thread.compareAndSet(null, this)) {
			Thread t = createThread(glContext);
			thread.set(t);
			t.start();
		}
	}
	
	@Override
	protected boolean prepareTasksRunning(GLContext glContext) {
		if (!super.prepareTasksRunning(glContext)) {
			return false;
		}
		
		synchronized (glContext) {
			
			int makeCurrentResult;
			try {
				makeCurrentResult = glContext.makeCurrent();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			}
			// Tasks run only on CONTEXT_CURRENT; a fresh context or an unknown code throws instead
			// of returning false.
			switch(makeCurrentResult) {
				case GLContext.CONTEXT_NOT_CURRENT:
					// we can't release an unbound context
					log.warning("got : context not current from makeCurrent!");
					return false;
				case GLContext.CONTEXT_CURRENT:
					return true;
				case GLContext.CONTEXT_CURRENT_NEW:
					throw new RuntimeException("never call GL execution service with fresh contexts!");
				default:
					throw new RuntimeException("got unknown return value "+makeCurrentResult+" from GLContext.makeCurrent() - that's very severe!");
			}
		}
		
	}

	@Override
	protected void finishTaskRunning(GLContext glContext) {
		glContext.release();
		super.finishTaskRunning(glContext);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		Object object = thread.get();
		// Interrupting cuts short the poll or sleep so the worker rechecks disposed sooner.
		if (object instanceof Thread) {
			((Thread) object).interrupt();
		}
	}

}
