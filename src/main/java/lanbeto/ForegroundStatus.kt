package lanbeto

import app.alarm.AppLifeCycleMonitor

open class ForegroundStatus(private val status: sh.e_2<IndexStatus>) {
    /**
     * Emits true only when the app is in the foreground and status is ENABLED.
     */
    open fun combineStatus(): sh.e_2<Boolean> {
        return sh.e_2
            .h<IndexStatus, Boolean, Boolean>(status, AppLifeCycleMonitor.getForegroundStream()) { status, isForeground ->
                isForeground && status == IndexStatus.ENABLED
            }
    }
}
