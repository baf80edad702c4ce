/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result or throws its
 * exception or a CancellationException.
 */
package app.tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object TaskAwaiter {
    @JvmStatic
    suspend fun <T> Task<T>.await(): T {
        return awaitTask(this, null)
    }

    private suspend fun <T> awaitTask(task: Task<T>, onCancel: (() -> Unit)?): T {
        // A finished task is answered without suspending, and its exception is checked before
        // cancellation.
        if (task.isComplete) {
            task.exception?.let { throw it }
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            }
            return task.result
        }
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(DirectExecutor) {
               val e =  it.exception
                if (e == null) {
                    if (it.isCanceled) cont.cancel() else cont.resume(it.result)
                } else {
                    cont.resumeWithException(e)
                }
            }
            // await passes null, so nothing is registered here when called from it.
            onCancel?.let { cancel -> cont.invokeOnCancellation { cancel() } }
        }
    }
}
