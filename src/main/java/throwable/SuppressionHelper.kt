/*
 * Adds a suppressed exception to a Throwable through reflection, looking the method up once in a
 * lazily built cache. When the lookup finds nothing, the call does nothing, and subclasses may
 * override both methods.
 */
package throwable

import app.random.b_2
import app.random.c_2

/**
 * 通过反射调用addSuppressed
 */
open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): c_2 {
        return b_2()
    }

    private object ReflectionCache {
        val getSuppressedMethod = Throwable::class.java.methods.find { it.name == "getSuppressed" }
        val addSuppressedMethod = Throwable::class.java.methods.find {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
    }
}
