package viewmodel

abstract class CreationExtras internal constructor() {
    /**
     * The key for additional information to create a `ViewModel`.
     */
    interface Key<T>

    /**
     * Shared backing store; MutableCreationExtras copies another instance's entries out of it when
     * constructed.
     */
    val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Returns the value of the key.
     *
     * @return value of the key.
     */
    abstract fun <T> get(key: Key<T>): T?

    /**
     * An empty `CreationExtras`
     */
    class Empty private constructor() : CreationExtras() {
        override fun <T> get(key: Key<T>): T? {
            return null
        }

        companion object {
            val EMPTY = Empty()
        }
    }
}
