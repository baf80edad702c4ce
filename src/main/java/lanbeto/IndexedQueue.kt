/*
 * Adds background indexing to PhotoFetcher. Construction wraps the subclass's indexPhotos in a
 * ContentIndexer and subscribes it to the fetcher's status combined with app foreground state.
 * Each combined signal is switched into the indexer on the io scheduler, and any failure retries
 * the whole chain after five seconds. setForeground and stopIndexing forward directly to the
 * indexer.
 */
package lanbeto

import app.indexer.ContentIndexer
import app.photo2.PhotoDescriptor
import app.subscriber.Subscribers
import java.util.concurrent.TimeUnit
import logging.Logger
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

abstract class IndexedQueue<T : PhotoDescriptor>(name: String) : PhotoFetcher<T>(name) {
    private val indexSource: ContentIndexer
    protected open fun createStatusCombiner(status: Observable<IndexStatus>): ForegroundStatus {
        return ForegroundStatus(status)
    }

    protected open fun stopIndexing() {
        indexSource.cancel()
    }

    private fun startIndexing(status: Observable<IndexStatus>) {
        createStatusCombiner(status)
            .combineStatus()
            .doOnNext { o -> Logger.debug(name, "index signal received: is active? %s", o) }
            .switchMap(indexSource)
            .retryWhen { errors -> errors.flatMap { throwable ->
                Logger.error(name, throwable, "failed to index, retry in 5s")
                Observable.timer(5000, TimeUnit.MILLISECONDS)
            } }
            .subscribeOn(Schedulers.io())
            .subscribe(Subscribers.LOGGING)
    }

    open fun setForeground(isActive: Boolean) {
        indexSource.setActive(isActive)
    }

    abstract fun indexPhotos(contentStream: Subscriber<Any>): Boolean

    init {
        indexSource = object : ContentIndexer(name) {
            override fun indexContent(contentStream: Subscriber<Any>): Boolean {
                return this@IndexedQueue.indexPhotos(contentStream)
            }
        }
        // Runs from the constructor, so an overriding createStatusCombiner executes before the
        // subclass's own properties are initialized.
        startIndexing(observeStatus())
    }
}
