/*
 * Runs the provided query for one page and passes the whole result list to the callback. It then
 * returns the list's size, which the caller uses to decide whether to continue.
 */
package batch

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder

class DaoBatchSource<V, K>(private val dao: AbstractDao<V, K>,
                           private val provider: (AbstractDao<V, K>, Int, Int) -> QueryBuilder<V>,
                           private val callback: (List<V>) -> Unit)
    : BatchSource {

    override fun load(limit: Int, offset: Int): Int {
        val result = provider.invoke(dao, limit, offset).list()
        callback(result)
        return result.size
    }

}
