package lanbeto

import app.indexer.ContentIndexer
import app.photo2.PhotoDescriptor
import app.subscriber.Subscribers
import java.util.concurrent.TimeUnit
import logging.Logger

abstract class IndexedQueue<T : PhotoDescriptor>(name: String) : LanbeTo<T>(name) {
    private val indexSource: ContentIndexer
    protected open fun createStatusCombiner(status: sh.e_2<IndexStatus>): ForegroundStatus {
        return ForegroundStatus(status)
    }

    protected open fun stopIndexing() {
        indexSource.cancel()
    }

    private fun startIndexing(status: sh.e_2<IndexStatus>) {
        createStatusCombiner(status)
            .combineStatus()
            .A { o -> Logger.debug(name, "index signal received: is active? %s", o) }
            .r0(indexSource)
            .f0 { errors -> errors.I { throwable ->
                Logger.error(name, throwable, "failed to index, retry in 5s")
                // After an error, this 5000 ms timer delays the retry announced in the log.
                sh.e_2.y0(5000, TimeUnit.MILLISECONDS)
            } }
            .p0(gi.a_2.e())
            .k0(Subscribers.DEFAULT)
    }

    open fun setForeground(isActive: Boolean) {
        indexSource.setActive(isActive)
    }

    abstract fun indexPhotos(contentStream: sh.k_2<Any>): Boolean

    init {
        // indexSource must be assigned before startIndexing, because the pipeline subscribes it.
        indexSource = object : ContentIndexer(name) {
            override fun indexContent(contentStream: sh.k_2<Any>): Boolean {
                return this@IndexedQueue.indexPhotos(contentStream)
            }
        }
        // This runs during construction, so an override of createStatusCombiner sees subclass
        // properties not yet initialized.
        startIndexing(observeStatus())
    }
}
