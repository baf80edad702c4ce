/*
 * Re-emits the fetcher's active flag each time either that flag or the Google Photos album setting
 * emits; the album value itself is discarded.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos

import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import rx.Observable
import app.settings.Settings2

class GooglePhotosFetcherStatus(fetcherStatus: Observable<IndexStatus>) : ForegroundStatus(fetcherStatus) {
  override fun combineStatus(): Observable<Boolean> {
    val active = super.combineStatus()
    val albums = Settings2.getGphotosAlbums()
    return Observable.combineLatest(active, albums) { isActive, _ -> isActive }
  }
}
