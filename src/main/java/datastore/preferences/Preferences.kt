/*
 * Read-only map of named keys to values: subclasses supply get and asMap, and the copying methods
 * build MutablePreferences instances for editing.
 */
package datastore.preferences

// read-only
abstract class Preferences() {
    abstract fun <T> get(key: Key<T>): T?

    abstract fun asMap(): Map<Key<*>, Any>

    fun toMutablePreferences(): MutablePreferences =
        MutablePreferences(asMap().toMutableMap(), false)

    fun toPreferences(): Preferences =
        MutablePreferences(asMap().toMutableMap(), true)

    class Entry<T> {
        lateinit var key: Key<T>
            private set
        var value: T? = null
            private set
    }

    /**
     * Equality and hashing use only the name, so same-named keys with different type parameters
     * reach one entry.
     */
    class Key<T>(val name: String) {
        override fun equals(other: Any?): Boolean {
            if (other !is Key<*>) return false
            return name == other.name
        }

        override fun hashCode(): kotlin.Int {
            return name.hashCode()
        }

        override fun toString(): String {
            return name
        }
    }
}
