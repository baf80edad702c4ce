/*
 * Walks an array from front to back and turns the out-of-range read at the end into
 * NoSuchElementException.
 */
package lang.support

import java.util.NoSuchElementException

internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (exception: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so index stays at size after a failed call.
            index--
            throw NoSuchElementException(exception.message)
        }
    }
}
