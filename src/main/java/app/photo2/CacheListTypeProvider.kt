package app.photo2

import com.google.gson.reflect.TypeToken
import lang.support.LambdaBase

internal object CacheListTypeProvider : LambdaBase<CacheListTypeProvider.CacheListType>(0) {
    fun create() = CacheListType()

    /**
     * Subclassing TypeToken keeps the List<QueueEntry> element type available to Gson at runtime.
     */
    class CacheListType : TypeToken<List<LanbeTo.QueueEntry>>()
}
