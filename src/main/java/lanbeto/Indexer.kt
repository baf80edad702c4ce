/*
 * Runs one indexing pass. index creates a fresh IndexResult, lets the subclass's populate fill it,
 * logs it and returns it. IndexResult adds up new, deleted and updated counts privately and
 * exposes only hasChanges. totalCount and displayableCount are plain settable fields.
 */
package lanbeto

import logging.Logger

abstract class Indexer {
    protected abstract fun populate(result: IndexResult)

    class IndexResult {
        private var newCount = 0
        private var deleteCount = 0
        private var updateCount = 0
        var totalCount = 0
        var displayableCount = 0

        // True if any of the three change counters is positive; totalCount and displayableCount
        // never count as change.
        fun hasChanges(): Boolean {
            return newCount > 0 || deleteCount > 0 || updateCount > 0
        }

        fun addNew(i: Int) {
            newCount += i
        }

        fun addDelete(i: Int) {
            deleteCount += i
        }

        fun addUpdate() {
            updateCount++
        }

        override fun toString(): String {
            return "Indexer Result{" +
                "new=" + newCount +
                ", delete=" + deleteCount +
                ", update=" + updateCount +
                ", total=" + totalCount +
                ", displayable=" + displayableCount +
                '}'
        }
    }

    protected abstract val logTag: String

    fun index(): IndexResult {
        Logger.debug(logTag, "start indexing")

        val result = IndexResult()
        populate(result)

        Logger.debug(logTag, result.toString())
        return result
    }
}
