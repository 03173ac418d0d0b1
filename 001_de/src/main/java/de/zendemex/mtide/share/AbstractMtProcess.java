/*
 * Runs a unit of work and reports its life cycle to listeners on the Swing event thread. run is
 * final: it queues a started event, calls the subclass's processRun, records any exception, and
 * always queues a finished event. The setters for title, status and progress each queue an updated
 * event. Every event is posted with invokeLater, so listeners are called on the event thread in
 * the order the events were fired, whichever thread ran the process.
 */
package de.zendemex.mtide.share;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public abstract class AbstractMtProcess implements MtProcess {

    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * The listeners who checks for progress-events of this process.
     */
    protected List<MtProcessListener> listeners = new LinkedList<MtProcess.MtProcessListener>();

    /**
     * The title of this process
     * @see #getTitle()
     * @see #setTitle(String).
     */
    protected String title = "Process Running...";

    /**
     * The status/description of the current run-state of this process.
     * @see #getStatus()
     * @see #setStatus(String)
     */
    protected String status = "Not started";

    /**
     * The current progress of this process.
     */
    protected double progress = 0;

    /**
     * A reference to an exception that might have occurred during process
     * execution.
     */
    protected Exception exception = null;

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

        // Fire Start-event
        fireProcessStarted();

        try {
            // Subclass work runs on the caller's thread, which may be a worker thread. Any setter
            // it calls here only queues an update; it does not call listeners directly.
            processRun();

        } catch (Exception e) {
            log.warning("exception in process " + e);
            e.printStackTrace();
            // Stored before the finally block queues the finished event, so a listener can read it
            // from getException() in processFinished. On success it stays null.
            exception = e;
            // The finally block still runs after this return, so the finished event fires on both
            // success and failure.
            return;

        } finally {

            // fire process finished event. If exception was thrown, this is the
            // place to
            // display the error.
            fireProcessFinished();

        }
    }

    /**
     * Implementations report progress through setTitle, setStatus and setProgress. Any thrown
     * exception ends the run and is kept for getException().
     */
    public abstract void processRun() throws Exception;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        fireProcessUpdated();
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        // notify process listeners
        fireProcessUpdated();
    }

    @Override
    public double getProgress() {
        return progress;
    }

    /**
     * No range is checked: whatever value is passed is stored and reported as is.
     */
    public void setProgress(double progress) {
        this.progress = progress;
        // notify process listeners
        fireProcessUpdated();
    }

    @Override
    public void cancelProcess() {
    }

    @Override
    public void addProcessListener(MtProcessListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeProcessListener(MtProcessListener l) {
        this.listeners.remove(l);
    }

    private void fireProcessStarted() {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                // Iterates over a copy, so a listener may add or remove listeners, including
                // itself, while being notified without breaking the loop.
                for (MtProcessListener l : new LinkedList<>(AbstractMtProcess.this.listeners)) {
                    l.processStarted(AbstractMtProcess.this);
                }
            }
        };
        // Queued rather than called directly, so the started event reaches listeners before any
        // update or finished event queued later by the same thread.
        SwingUtilities.invokeLater(r);
    }

    private void fireProcessFinished() {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                for (MtProcessListener l : new LinkedList<>(AbstractMtProcess.this.listeners)) {
                    l.processFinished(AbstractMtProcess.this);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * run never calls this. Like fireProcessUpdated it is protected, so subclasses can fire the
     * event themselves.
     */
    protected void fireProcessCanceled() {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                for (MtProcessListener l : new LinkedList<>(AbstractMtProcess.this.listeners)) {
                    l.processCanceled(AbstractMtProcess.this);
                }
            }
        };
        SwingUtilities.invokeLater(r);
        
    }

    protected void fireProcessUpdated() {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                for (MtProcessListener l : new LinkedList<>(AbstractMtProcess.this.listeners)) {
                    l.processUpdated(AbstractMtProcess.this);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }
    
    @Override
    public Exception getException() {
        return exception;
    }

}
