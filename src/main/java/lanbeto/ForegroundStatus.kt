/*
 * Combines the fetcher's status stream with the app foreground stream into one flag, true only
 * while in foreground and ENABLED.
 */
package lanbeto

import app.alarm.AppLifeCycleMonitor
import rx.Observable

open class ForegroundStatus(private val status: Observable<IndexStatus>) {
    open fun combineStatus(): Observable<Boolean> {
        return Observable
            .combineLatest<IndexStatus, Boolean, Boolean>(status, AppLifeCycleMonitor.getForegroundStream()) { status, isForeground ->
                isForeground && status == IndexStatus.ENABLED
            }
    }
}
