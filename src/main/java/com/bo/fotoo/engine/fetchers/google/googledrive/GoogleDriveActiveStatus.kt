/*
 * Makes the Google Drive active status emit again whenever the folder include or exclude settings
 * change, while passing through the inherited active value unchanged.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive

import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import rx.Observable
import app.settings.Settings2

class GoogleDriveActiveStatus(fetcherStatus: Observable<IndexStatus>) : ForegroundStatus(fetcherStatus) {

    override fun combineStatus(): Observable<Boolean> {
        val activeStatus = super.combineStatus()
        val dirsSettings = Settings2.getGdriveDirs()
        val dirsExcludeSettings = Settings2.getGdriveDirsExclude()
        // combineLatest emits only after all three sources have emitted once. The setting values
        // are ignored and serve only to trigger re-emission.
        return Observable.combineLatest(activeStatus, dirsSettings, dirsExcludeSettings) {
            active, _, _ -> active
        }
    }
}
