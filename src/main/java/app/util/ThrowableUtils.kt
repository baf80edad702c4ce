package app.util

object ThrowableUtils {
    /** The innermost cause of [t], or [t] itself when it has none. */
    @JvmStatic
    fun getRootCause(t: Throwable): Throwable {
        var cause = t
        while (cause.cause != null) {
            cause = cause.cause!!
        }
        return cause
    }
}
