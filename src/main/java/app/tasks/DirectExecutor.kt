package app.tasks

import java.util.concurrent.Executor

/**
 * Executor that runs every command right away on the calling thread.
 */
object DirectExecutor : Executor {
    /**
     * Runs the command synchronously, so task listeners fire on the thread that completes the
     * task.
     */
    override fun execute(runnable: Runnable) {
        runnable.run()
    }
}
