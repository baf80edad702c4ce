/*
 * Reads a greenDAO table page by page. The factory joins a DAO, a query builder function and a
 * consumer into a DaoBatchSource. runInBatches then asks that source to load and hand over one
 * page at a time, moving the offset forward by each page's size until a page comes back empty or
 * short.
 */
package batch

import logging.Logger
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder

class BatchQuery private constructor(private val source: BatchSource) {

    companion object Factory {

        private const val tag = "BatchQuery"
        private const val BATCH_SIZE = 5000

        fun <V, K> create(dao: AbstractDao<V, K>,
                          queryProvider: (AbstractDao<V, K>, Int, Int) -> QueryBuilder<V> = { d, limit, offset ->
                              d.queryBuilder().limit(limit).offset(offset)
                          },
                          callback: (List<V>) -> Unit): BatchQuery {
            return BatchQuery(DaoBatchSource(dao, queryProvider, callback))
        }

    }

    fun runInBatches() {
        var offset = 0
        while (true) {
            val size = source.load(BATCH_SIZE, offset)
            if (size == 0) {
                Logger.info(tag, "terminated: batch is empty")
                break
            }
            Logger.info(tag, "on batch size: %d", size)
            // A short page means the table ran out, so no further query runs. For example, 12000
            // rows give pages of 5000, 5000 and 2000, and the loop stops after the third. 10000
            // rows need one extra empty query.
            if (size < BATCH_SIZE) {
                Logger.info(tag, "terminated: %d < %d", size, BATCH_SIZE)
                break
            }
            offset += size
            Logger.info(tag, "offset: %d", offset)
        }
    }

}
