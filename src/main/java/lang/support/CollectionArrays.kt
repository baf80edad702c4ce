/*
 * Copies a collection's elements into arrays. toArray allocates a fresh Object array, while
 * toArrayInto fills the caller's array when it is large enough and otherwise allocates one of the
 * same component type. Both size the array from collection.size but follow the iterator: they grow
 * by about half when more elements appear and trim when fewer arrive.
 */
package lang.support

private val EMPTY_ARRAY = emptyArray<Any?>()

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY

    val iterator = collection.iterator()

    // size can be positive while the iterator is already exhausted, if the collection shrank in
    // between.
    if (!iterator.hasNext()) return EMPTY_ARRAY

    var array = arrayOfNulls<Any>(size)

    var i = 0
    while (true) {
        array[i++] = iterator.next()
        if (i >= array.size) {
            // The array is full; only further elements force growth.
            if (!iterator.hasNext()) return array
            // Grow by about half, capped just below Int.MAX_VALUE.
            var newSize = i * 3 + 1 ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            val newArray = array.copyOf(newSize)
            array = newArray
        } else {
            // Fewer elements than size arrived, so the result is trimmed to the count actually
            // read.
            if (!iterator.hasNext()) return array.copyOf(i)
        }
    }
}

fun toArrayInto(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size

    var i = 0

    if (size == 0) {
        // A zero-length result is marked by nulling the first slot of the caller's array.
        if (array.size > 0) array[0] = null
        return array
    }

    val iterator = collection.iterator()

    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }

    // Reflection keeps the caller's component type when a larger array is needed.
    var resultArray = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    while (true) {
        resultArray[i++] = iterator.next()
        if (i >= resultArray.size) {
            // An exactly filled caller array comes back without a null terminator.
            if (!iterator.hasNext()) return resultArray
            // Grow by about half, capped just below Int.MAX_VALUE.
            var newSize = i * 3 + 1 ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            val newArray = resultArray.copyOf(newSize)
            resultArray = newArray
        } else {
            if (!iterator.hasNext()) {
                if (resultArray === array) {
                    // Null-terminate when the caller's array was used directly.
                    array[i] = null
                    return array
                } else {
                    // Trims the allocated array to the number of elements actually read.
                    return resultArray.copyOf(i) as Array<Any?>
                }
            }
        }
    }
}
