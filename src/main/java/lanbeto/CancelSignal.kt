package lanbeto

/** Asked between steps of a long sync: true stops it. */
fun interface CancelSignal {
    fun isCancelled(): Boolean
}
