/*
 * Picks photos one at a time from a cached-photo table and emits each through an Rx OnSubscribe. A
 * subscription to a QueueFetcher runs call, which may first refill everything, then chooses a row
 * by the photo order setting, marks it displayed, updates the remaining count and loads the photo.
 * Refilling marks refillable rows as not displayed again. It happens lazily whenever a queried
 * range has available rows but none displayable. The outer PhotoFetcher keeps state shared across
 * fetches: the status stream, the display queue size and the refill-now flag.
 */
package lanbeto

import android.text.format.DateUtils
import app.photo2.PhotoDescriptor
import app.settings.Settings2
import batch.BatchQuery
import model.CachedPhoto
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import rx.Observable
import rx.Subscriber
import rx.subjects.BehaviorSubject
import rx.subjects.SerializedSubject
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import logging.Logger

/**
 * This class creates a queue to fetch and display photos, using a photo cache database as back end.
 */
abstract class PhotoFetcher<T : PhotoDescriptor>(val name: String) {
    /**
     * Starts as DISABLED and replays the latest status to each new subscriber; the serialized
     * wrapper keeps emissions from several calling threads from overlapping.
     */
    private val statusSubject = SerializedSubject<IndexStatus, IndexStatus>(BehaviorSubject.create(IndexStatus.DISABLED))
    /**
     * -1 marks a size never set; ifUninitiated writes only replace that -1, while every other
     * write overwrites unconditionally.
     */
    private val displayQueueSize = AtomicInteger(-1)
    /**
     * Read only in the setDisplayQueueSize log line; subclasses write it through
     * setDisplayableCount.
     */
    private val displayableCount = AtomicInteger()

    /**
     * Consumed with getAndSet in call, so each markRefillNow triggers one refillAll.
     */
    private val refillNow = AtomicBoolean()

    private val random = Random()

    abstract fun fetchFor(descriptor: PhotoDescriptor): Observable<T>

    abstract fun fetchAll(): Observable<T>

    fun getDisplayQueueSize(): Int {
        return displayQueueSize.get()
    }

    fun markRefillNow() {
        Logger.debug(name, "mark refill now")
        refillNow.set(true)
    }

    fun setDisplayQueueSize(displayQueueSize: Int, ifUninitiated: Boolean) {
        // Example: with the size still -1, setDisplayQueueSize(12, true) stores 12, and a later
        // setDisplayQueueSize(5, true) leaves 12 in place.
        if (ifUninitiated) {
            this.displayQueueSize.compareAndSet(-1, displayQueueSize)
        } else {
            this.displayQueueSize.set(displayQueueSize)
        }
        Logger.debug(name, "set display queue size: %d/%d photos displayable", displayQueueSize, displayableCount.get())
    }

    fun setFetcherStatus(status: IndexStatus) {
        Logger.info(name, "set fetcher status: %s", status)
        statusSubject.onNext(status)
    }

    protected fun setDisplayableCount(displayableCount: Int) {
        this.displayableCount.set(displayableCount)
    }

    /**
     * asObservable hides the subject so callers can only read; IndexedQueue feeds this into its
     * indexing chain.
     */
    fun observeStatus(): Observable<IndexStatus> {
        return statusSubject.asObservable()
    }

    abstract fun getPhotoClass(): Class<T>

    /**
     * Each subscription runs call once and emits at most one photo. Subclasses supply the three
     * query shapes, the DAO and the two Property columns that the ordering and range logic rely
     * on.
     */
    abstract inner class QueueFetcher<V : CachedPhoto, K> : Observable.OnSubscribe<T> {
        // -1 means unbounded on that side; from is inclusive and to exclusive on the range column.
        // Example: from=1000 with to=-1 adds only range >= 1000, and both -1 add no condition.
        private fun limitRange(query: QueryBuilder<V>, from: Long, to: Long) {
            if (from != -1L || to != -1L) {
                if (from != -1L && to != -1L) {
                    query.where(getRangeFilter().ge(from), getRangeFilter().lt(to))
                } else if (from != -1L) {
                    query.where(getRangeFilter().ge(from))
                } else {
                    query.where(getRangeFilter().lt(to))
                }
            }
        }

        // Returns null when nothing can be shown. Orders 2 to 5 and the default first call
        // refillRange over the whole table, which also reports how many rows are displayable, then
        // take one row by a fixed sort or a random offset. Order 6 instead picks an age range by
        // weight.
        private fun pickDisplayable(dao: AbstractDao<V, K>, orderBy: Int): V? {
            when (orderBy) {
                // 2 and 3 sort descending and ascending by the display column, and 5 and 4 sort
                // ascending and descending by the range column, each taking the first row.
                2 -> if (refillRange(dao, -1, -1) > 0) {
                    return queryDisplayable(dao).orderDesc(getDisplayFilter()).limit(1).unique()
                }
                3 -> if (refillRange(dao, -1, -1) > 0) {
                    return queryDisplayable(dao).orderAsc(getDisplayFilter()).limit(1).unique()
                }
                5 -> if (refillRange(dao, -1, -1) > 0) {
                    return queryDisplayable(dao).orderAsc(getRangeFilter()).limit(1).unique()
                }
                4 -> if (refillRange(dao, -1, -1) > 0) {
                    return queryDisplayable(dao).orderDesc(getRangeFilter()).limit(1).unique()
                }
                6 -> {
                    val totalWeight: Int = DisplayRanges.rangeWeights.sum()
                    // roll is 0 to 37. With cumulative bounds 8, 16, 20, 24, 28, 38 and <, a
                    // 17 lands in range 2, and range 0 gets 8 of 38 values.
                    var roll: Int = random.nextInt(totalWeight)
                    var start = 0

                    // pick a range by the weights in DisplayRanges.rangeWeights
                    for (i in DisplayRanges.rangeWeights.indices) {
                        start += DisplayRanges.rangeWeights[i]
                        // roll never exceeds the weight sum, so order 6 always returns inside
                        // this loop.
                        if (roll < start) {
                            Logger.debug(name, "get next displayable in range: %d", i)
                            // pickFromRange starts at the chosen index and falls through to older
                            // ranges only, so an empty recent range moves the pick to the next
                            // older non-empty one.
                            return pickFromRange(dao, i)
                        }
                    }
                }
                else -> {
                    // Default for any other order value: a uniform random row among the
                    // displayables. Example: count 5 gives an offset from 0 to 4.
                    val count: Int = refillRange(dao, -1, -1)
                    if (count > 0) {
                        val r: Int = random.nextInt(count)
                        return queryDisplayable(dao).offset(r).limit(1).unique()
                    }
                }
            }
            return null
        }

        // Walks the ranges from start to the last, refilling each if needed, and returns a random
        // row from the first non-empty one. Returns null if every range from start on is empty.
        // Range i spans cutoffs[i] inclusive up to cutoffs[i-1] exclusive, with range 0 open
        // above.
        private fun pickFromRange(dao: AbstractDao<V, K>, start: Int): V? {
            val now = System.currentTimeMillis()
            // Cut-offs are epoch milliseconds taken from one now. Example: range 2 covers range
            // values between now minus 90 days and now minus 30 days.
            val cutoffs = LongArray(DisplayRanges.rangeWeights.size)
            val rangesLength: Int = DisplayRanges.rangeWeights.size
            // cut-off timestamps of the ranges
            for (i in 0 until rangesLength) {
                when (i) {
                    0 -> cutoffs[i] =
                        now - DateUtils.DAY_IN_MILLIS * 14
                    1 -> cutoffs[i] =
                        now - DateUtils.DAY_IN_MILLIS * 30
                    2 -> cutoffs[i] =
                        now - DateUtils.DAY_IN_MILLIS * 90
                    3 -> cutoffs[i] =
                        now - DateUtils.DAY_IN_MILLIS * 180
                    4 -> cutoffs[i] =
                        now - DateUtils.DAY_IN_MILLIS * 360
                    // Cut-off 0 makes the last range's query keep range values from 0 up to the
                    // 360-day cut-off.
                    5 -> cutoffs[i] =
                        0
                }
            }
            val rangesSize: Int = DisplayRanges.rangeWeights.size
            var i = start
            while (i < rangesSize) {
                val cutoff = cutoffs[i]
                Logger.debug(name, "refill for range: %d", i)
                // The refill result is ignored; the count taken below decides whether this range
                // yields a row.
                if (i == 0) {
                    refillRange(dao, cutoff, -1)
                } else if (i == DisplayRanges.rangeWeights.size - 1) {
                    refillRange(dao, -1, cutoffs[i - 1])
                } else {
                    refillRange(dao, cutoff, cutoffs[i - 1])
                }
                // This range's cut-off is applied, with the previous range's cut-off as the
                // upper bound.
                val rangeQuery: QueryBuilder<V> = queryDisplayable(dao)
                limitRange(rangeQuery, cutoff, if (i == 0) -1L else cutoffs[i - 1])
                val size: Int = rangeQuery.count().toInt()
                Logger.debug(name, "try shuffle in range: %d, cut-off: %d, count: %d", i, cutoff, size)
                if (size > 0) {
                    // Random offset inside the range: with size 3 the offset is 0, 1 or 2.
                    return rangeQuery.offset(random.nextInt(size)).limit(1).unique()
                }
                i++
            }
            Logger.warn(name, "failed to shuffle in all ranges")
            return null
        }

        // Called only for the refill-now signal. Unlike refillRange, it ignores ranges and whether
        // anything is still displayable, and resets every refillable row.
        private fun refillAll(dao: AbstractDao<V, K>) {
            Logger.debug(name, "refilling all items")

            val refillCount = AtomicInteger(0)
            // The query lambda does not apply its offset argument; each batch reads the first
            // limit rows of the refillable query.
            BatchQuery.create(
                dao,
                { dao1: AbstractDao<V, K>, limit: Int, offset: Int ->
                    queryRefillable(
                        dao1
                    )
                        .limit(limit)
                },
                { data: List<V> ->
                    for (item in data) {
                        item.setDisplayed(false)
                    }
                    Logger.debug(name, "mark %d items as not displayed", data.size)
                    dao.updateInTx(data)
                    refillCount.addAndGet(data.size)
                },
            ).runInBatches()
            Logger.debug(name, "refilled %d items (refill all)", refillCount.get())

            // check displayable
            if (refillCount.get() > 0) {
                // The queue size is recomputed only when something was reset; with zero refilled
                // rows the stored size stays as it was.
                val displayableCount: Int = queryDisplayable(dao).count().toInt()
                setDisplayQueueSize(displayableCount, false)
            }
        }

        // Returns how many displayable rows exist in the bounds, refilling first when there are
        // none. With no available rows it returns 0 and changes nothing. With existing
        // displayables it returns their count. Otherwise it marks refillable rows in the bounds as
        // not displayed, in batches.
        private fun refillRange(dao: AbstractDao<V, K>, from: Long, to: Long): Int {
            val availQb: QueryBuilder<V> = queryAvailable(dao)
            limitRange(availQb, from, to)

            val availCount: Int = availQb.count().toInt()
            Logger.debug(name, "check avail count [from=%d, to=%d]: %d", from, to, availCount)
            if (availCount <= 0) {
                Logger.debug(name, "no available items")
                return 0
            }

            // 2. a. check displayable count from ranges, if bounded
            // b. if from/to is not set, check overall displayables
            val queryBuilder: QueryBuilder<V> = queryDisplayable(dao)
            limitRange(queryBuilder, from, to)
            val displayableCount: Int = queryBuilder.count().toInt()
            Logger.debug(name, "check displayable count [from=%d, to=%d]: %d", from, to, displayableCount)

            if (displayableCount > 0) {
                Logger.debug(name, "have displayable items, refill not needed")
                return displayableCount
            }

            // 3. refill
            Logger.debug(name, "try refilling: from=%d to=%d", from, to)
            val refillCount = AtomicInteger(0)
            // Same batched reset as refillAll, but limited to the bounds; this query also ignores
            // the offset argument.
            BatchQuery.create(
                dao,
                { dao: AbstractDao<V, K>, limit: Int, offset: Int ->
                    val qb: QueryBuilder<V> = queryRefillable(dao)
                    limitRange(qb, from, to)
                    qb.limit(limit)
                    qb
                },
                { data: List<V> ->
                    for (item in data) {
                        item.setDisplayed(false)
                    }
                    Logger.debug(name, "mark %d items as not displayed", data.size)
                    dao.updateInTx(data)
                    refillCount.addAndGet(data.size)
                },
            ).runInBatches()
            Logger.debug(name, "refilled %d items: from=%d to=%d", refillCount.get(), from, to)

            // check displayable
            if (refillCount.get() > 0) {
                val nextDisplayable: Int = queryDisplayable(dao).count().toInt()
                setDisplayQueueSize(
                    nextDisplayable, false
                )
                // The queue size is always the whole-table count. Unbounded calls return that same
                // count, while bounded calls count the range query again so the result includes
                // the rows just reset. Example: a bounded refill with 40 displayable overall
                // stores 40 but returns only the range's count.
                return if (from == -1L && to == -1L) nextDisplayable else queryBuilder.count().toInt()
            }
            return 0
        }

        // Steps run in a fixed order. The refill-now flag is consumed first, so a reset is visible
        // to the pick. Then a row is picked, marked displayed and saved before the photo is
        // loaded. The order setting must be non-null, or !! throws.
        override fun call(subscriber: Subscriber<in T>) {
            Logger.debug(name, "fetch starts")
            val dao: AbstractDao<V, K> = getDao()

            // REFILL NOW
            if (refillNow.getAndSet(false)) {
                Logger.debug(name, "received refill now signal, refilling..")
                refillAll(dao)
            }

            // PICK DISPLAYABLE
            val displayable: V? = pickDisplayable(dao, Settings2.getPhotoOrder().get()!!)
            // With no row, the queue size becomes 0 and the subscriber completes with no item, so
            // consumers see an empty stream rather than an error.
            if (displayable == null) {
                setDisplayQueueSize(0, false)
                Logger.debug(name, "no photo available")
                subscriber.onCompleted()
                return
            }

            // MARK THE SELECTED PHOTO AS TAKEN
            displayable.setDisplayed(true)
            // Marked before loadPhoto runs, so a photo whose loading throws stays displayed and is
            // not picked again unless a refill resets it.
            dao.update(displayable)
            Logger.debug(name, "marked photo as displayed: %s", displayable)

            // check remaining displayable
            val displayableQbCount: Int = queryDisplayable(dao).count().toInt()
            // Recounted after the mark, so the stored size excludes the photo just taken.
            setDisplayQueueSize(displayableQbCount, false)
            try {
                Logger.debug(name, "fetching photo %s", displayable)
                subscriber.onNext(loadPhoto(displayable))
                subscriber.onCompleted()
            } catch (e: Exception) {
                // Failures, including any thrown from onNext, go to onError after logging, and
                // onCompleted is not called on that path.
                Logger.exception(name, e)
                subscriber.onError(e)
            }
        }

        protected abstract fun queryAvailable(dao: AbstractDao<V, K>): QueryBuilder<V>

        protected abstract fun queryDisplayable(dao: AbstractDao<V, K>): QueryBuilder<V>

        protected abstract fun queryRefillable(dao: AbstractDao<V, K>): QueryBuilder<V>

        @Throws(Exception::class)
        protected abstract fun loadPhoto(descriptor: V): T

        protected abstract fun getDao(): AbstractDao<V, K>

        protected abstract fun getDisplayFilter(): Property

        protected abstract fun getRangeFilter(): Property
    }
}
