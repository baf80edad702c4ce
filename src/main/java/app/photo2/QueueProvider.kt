package app.photo2

import java.util.concurrent.LinkedBlockingDeque
import lang.support.LambdaBase

internal object QueueProvider : LambdaBase<LinkedBlockingDeque<Descriptor>>(0) {
    /**
     * The no-argument deque has capacity Int.MAX_VALUE, so offer() practically never rejects.
     */
    fun create() = LinkedBlockingDeque<Descriptor>()
}
