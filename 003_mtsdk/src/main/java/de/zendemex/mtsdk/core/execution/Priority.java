package de.zendemex.mtsdk.core.execution;

/**
 * Priority for ExecutionServices. LOWEST does not mean zero! It is just the lowest value which is actually used by internal services!
 * So, ordering by priority namely is as follows:
 *
 * <ul>
 *   <li>{@link Priority#HIGHEST}, or greater values which may be optionally used
 *   <li>{@link Priority#FOREGROUND}
 *   <li>{@link Priority#BACKGROUND}
 *   <li>{@link Priority#LOWEST}, or even lower values which may be optionally used
 * </ul>
 */
public class Priority {
    /**
     * Higher values run first, because QueueItem.compareTo sorts by descending priority.
     */
    public static final int LOWEST = 1;
    public static final int BACKGROUND = 5;
    public static final int FOREGROUND = 10;
    public static final int HIGHEST = FOREGROUND + 1;
}
