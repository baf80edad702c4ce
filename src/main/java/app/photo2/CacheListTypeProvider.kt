/*
 * Supplies the Gson type token that describes a list of LanbeTo queue entries.
 */
package app.photo2

import com.google.gson.reflect.TypeToken

internal object CacheListTypeProvider {
    fun create() = CacheListType()

    class CacheListType : TypeToken<List<LanbeTo.QueueEntry>>()
}
