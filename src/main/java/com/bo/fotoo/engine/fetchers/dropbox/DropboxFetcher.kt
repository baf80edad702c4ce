package com.bo.fotoo.engine.fetchers.dropbox

import app.settings.Settings2
import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import rx.Observable

/**
 * Dropbox fetcher status: active as the base says, re-emitted when the chosen or excluded folders
 * change.
 */
class DropboxFetcher(fetcherStatus: Observable<IndexStatus>) : ForegroundStatus(fetcherStatus) {

    override fun combineStatus(): Observable<Boolean> {
        return Observable.combineLatest(super.combineStatus(), Settings2.getDropboxDirs(),
            Settings2.getDropboxDirsExclude()) { active, _, _ -> active }
    }
}
