package app.ui;

/**
 * Runs one task for SerialExecutor and then, in a finally block, starts the next one, so a task
 * that throws does not stall the queue.
 */
public class SerialRunnable implements Runnable {
    public final SerialExecutor serialExecutor;
    public final Runnable task;

    public SerialRunnable(SerialExecutor serialExecutor, Runnable r) {
        this.serialExecutor = serialExecutor;
        task = r;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            serialExecutor.runNext();
        }
    }
}
