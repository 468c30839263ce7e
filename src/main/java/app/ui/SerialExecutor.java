/*
 * Runs submitted tasks one at a time, in submission order, on a wrapped executor. Each task is
 * wrapped in a SerialRunnable whose completion calls runNext, so the next queued task is handed
 * over only after the previous one ends; all methods lock on this object.
 */
package app.ui;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class SerialExecutor implements Executor {
    public final Queue<Runnable> queue = new ArrayDeque<Runnable>();
    public final Executor executor;
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void runNext() {
        if ((active = queue.poll()) != null) {
            executor.execute(active);
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        queue.offer(new SerialRunnable(this, r));
        // A task starts at once only when none is active; otherwise the running task's completion
        // picks it up.
        if (active == null) {
            runNext();
        }
    }

    /**
     * Drops queued tasks; the cast requires the wrapped executor to be an ExecutorService.
     */
    public synchronized void shutdown() {
        queue.clear();
        ((ExecutorService)executor).shutdown();
    }
}
