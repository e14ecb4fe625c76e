/*
 * Runs submitted tasks off the calling thread through one shared executor, created lazily by the
 * synchronized getInstance.
 */
package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs printer jobs one after another off the UI thread.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    /**
     * A single worker thread runs tasks one at a time, in the order they were submitted. A task is
     * not started until the one before it has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
