/*
 * Turns a Boolean activity signal into a repeating indexing stream. When the signal is true, each
 * pass runs indexContent on a single thread named threadName, emits one null item and completes,
 * and RepeatIndexer decides when to resubscribe. When it is false, the result is an empty stream.
 * cancel and setActive forward to that same trigger, and each pass reports to it whether content
 * changed.
 */
package app.indexer

import logging.Logger
import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.concurrent.Executors

abstract class ContentIndexer(private val threadName: String) : Func1<Boolean, Observable<*>> {

	private val trigger: RepeatIndexer = RepeatIndexer(threadName)
	private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { runnable ->
		Thread(runnable, threadName)
	})

	/**
	 * Each subscription runs one pass; results are delivered on the computation scheduler, and
	 * repeatWhen resubscribes as trigger allows.
	 */
	private fun createIndexFlow(): Observable<Any> =
		Observable.create<Any> { subscriber ->
			runIndexPass(this, subscriber)
		}.subscribeOn(scheduler).observeOn(Schedulers.computation()).repeatWhen(trigger)

	fun cancel() {
		trigger.forceRepeat()
	}

	fun setActive(active: Boolean) {
		trigger.setUrgentIndex(active)
	}

	open fun indexWhenActive(active: Boolean): Observable<Any> =
		when (active) {
			true -> {
				Logger.debug(threadName, "fetcher active, starts indexing")
				createIndexFlow()
			}
			else -> {
				Logger.debug(threadName, "fetcher inactive, terminate indexing")
				Observable.empty<Any>()
			}
		}

	abstract fun indexContent(subscriber: Subscriber<Any>): Boolean

	override fun call(input: Boolean) = indexWhenActive(input)

	companion object {
		private fun runIndexPass(indexer: ContentIndexer, subscriber: Subscriber<Any>) {
			if (subscriber.isUnsubscribed()) {
				return
			}
			Logger.debug(indexer.threadName, "start indexing")
			val changed = indexer.indexContent(subscriber)
			Logger.debug(indexer.threadName, "complete indexing (changes detected: %s)", changed)
			indexer.trigger.setIndexChanged(changed)

			// The subscriber may unsubscribe while indexContent runs, so emission is skipped in
			// that case.
			if (!subscriber.isUnsubscribed()) {
				subscriber.onNext(null)
				subscriber.onCompleted()
			}
		}
	}

}
