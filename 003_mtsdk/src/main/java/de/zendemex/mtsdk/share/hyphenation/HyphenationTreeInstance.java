/*
 * Loads a set of hyphenation patterns in the background and answers hyphenation queries once they
 * are ready. The constructor puts a loading task on the CPU execution service at foreground
 * priority, so construction returns at once. The task fills the tree under the instance's monitor,
 * sets one of two volatile flags, closes the stream and then calls notifyAll. Callers of hyphenate
 * block on that same monitor until either flag is set, and get null if loading failed.
 */
package de.zendemex.mtsdk.share.hyphenation;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.apache.fop.hyphenation.Hyphenation;
import org.apache.fop.hyphenation.HyphenationException;
import org.apache.fop.hyphenation.HyphenationTree;
import org.xml.sax.InputSource;

public class HyphenationTreeInstance {
    private static final Logger log = Logger.getLogger(HyphenationTreeInstance.class.getName());

    /**
     * Filled only by the loading task; hyphenate reads it only after isLoaded has become true.
     */
    private final HyphenationTree hyphenationTree = new HyphenationTree();
    /**
     * Both flags are volatile so that hyphenate can test them without taking the lock and still
     * see the loading task's writes.
     */
    private volatile boolean isLoaded = false;
    private volatile boolean isLoadedWithError = false;

    public HyphenationTreeInstance(InputStream in) {
        // The constructor returns before the patterns are loaded. The task receives the stream and
        // closes it once loading has ended.
        GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.FOREGROUND, new LoadingTask(this, in));
    }

    private static class LoadingTask implements SimpleTask {
        private final HyphenationTreeInstance hyphenationTreeInstance;
        private final InputStream inputStream;

        private LoadingTask(HyphenationTreeInstance hyphenationTreeInstance, InputStream inputStream) {
            this.hyphenationTreeInstance = hyphenationTreeInstance;
            this.inputStream = inputStream;
        }

        @Override
        public void run(ThreadPoolPriorityExecutionService runningExecution) {
            // Uses the same monitor that hyphenate waits on, so notifyAll below can wake those
            // waiters.
            synchronized (hyphenationTreeInstance) {
                if (!hyphenationTreeInstance.isLoaded) {
                    try {
                        InputSource source = new InputSource(inputStream);
                        hyphenationTreeInstance.hyphenationTree.loadPatterns(source);

                        hyphenationTreeInstance.isLoaded = true;
                        hyphenationTreeInstance.isLoadedWithError = false;
                    } catch (HyphenationException e) {
                        log.severe("HyphenationException: " + e.getMessage());
                        hyphenationTreeInstance.isLoadedWithError = true;
                    } catch (Throwable t) {
                        log.severe("Exception: " + t.toString());
                        hyphenationTreeInstance.isLoadedWithError = true;
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            log.warning("IOException: " + e.getMessage());
                        }
                    }

                    // wake up threads waiting in hyphenate()
                    hyphenationTreeInstance.notifyAll();
                }
            }
        }
    }

    public Hyphenation hyphenate(String word) {
        // A minimum of 2 keeps at least two characters before the first break and after the last.
        return hyphenate(word, 2);
    }

    public Hyphenation hyphenate(String word, int minCharCount) {
        // Fast path with no lock once loading has ended, whether it succeeded or failed.
        if (!isLoaded && !isLoadedWithError) {
            log.warning("Hyphenation patterns have not yet been loaded. Waiting.");

            synchronized(this) {
                // The loop re-checks the flags after every wake-up; an interrupt is swallowed and
                // waiting goes on.
                while (!isLoaded && !isLoadedWithError) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
            }
        }

        if (isLoadedWithError) {
            // Null tells the caller the patterns could not be loaded.
            return null;
        }

        // minCharCount is passed as both the remain and the push count, so a break can leave no
        // fewer than that many characters on either side.
        return hyphenationTree.hyphenate(word, minCharCount, minCharCount);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoadedWithError() {
        return isLoadedWithError;
    }
}
