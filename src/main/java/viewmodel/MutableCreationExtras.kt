package viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty.EMPTY) :
    CreationExtras() {
    init {
        // Entries are copied once here, so later changes to initialExtras are not seen by this
        // instance.
        map.putAll(initialExtras.map)
    }

    /**
     * Returns the value of the key.
     *
     * @return the value of the key if it's present, otherwise `null`
     */
    override fun <T> get(key: Key<T>): T? {
        // Holds as long as entries are written only through set, which ties each value to its
        // Key<T>.
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    /**
     * Puts a new or replaces an existing value.
     */
    fun <T> set(key: Key<T>, t: T) {
        map[key] = t
    }
}
