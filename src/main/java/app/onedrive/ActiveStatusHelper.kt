/*
 * Re-emits the base foreground status whenever the OneDrive folder or exclusion settings change;
 * since combineLatest waits for every source, nothing is emitted until both settings observables
 * have emitted once.
 */
package app.onedrive

import app.settings.Settings2
import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import rx.Observable
import rx.functions.Func3

class ActiveStatusHelper(fetcherStatus: Observable<IndexStatus>) : ForegroundStatus(fetcherStatus) {
    override fun combineStatus(): Observable<Boolean> {
        return Observable.combineLatest(super.combineStatus(),
                Settings2.getOnedriveDirs(),
                Settings2.getOnedriveDirsExclude(),
                ActiveCombiner)
    }

    private object ActiveCombiner : Func3<Boolean, Array<String>?, Array<String>?, Boolean> {
        /**
         * Both folder arrays, null or not, are ignored and the base flag passes through unchanged,
         * so the settings only act as triggers.
         */
        override fun call(active: Boolean, dirs: Array<String>?, excludedDirs: Array<String>?): Boolean {
            return active
        }
    }

}
