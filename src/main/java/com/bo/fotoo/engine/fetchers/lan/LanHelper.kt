package com.bo.fotoo.engine.fetchers.lan

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.alarm.NetworkUtils
import app.crash.DrawableRes
import app.crash.FontRes
import app.crash.IdRes
import app.crash.ResourceIdsMain
import app.crash.ResourceIdsString
import app.fileentry.BrowseEntry
import app.fileentry.RootEntry
import app.fileentry.TextEntry
import app.logging.Logger
import app.photo.PhotoStore
import app.photo2.PermissionActivityHost
import app.settings.Settings2
import app.smb.SmbBrowser
import app.smb.SmbContainer
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbEntry
import app.smb.toSmbPath
import app.smb3.SmbjProvider
import app.smbauth.SmbAuthFactory
import app.smbconfig.SmbConfig
import app.subscriber.LoggingSubscriber
import app.styleables.MaterialDialog
import com.bo.fotoo.engine.fetchers.lan.smb.SmbException
import com.google.android.material.textfield.TextInputLayout
import gi.Schedulers
import java.io.File
import sh.Observable

class LanHelper(
    private val context: Context,
    private val activityHolder: PermissionActivityHost
) {

    interface CredentialsListener {
        fun onCredentials(username: String, password: String)
    }

    /**
     * The provider and the auth factory share one SmbConfig instance.
     */
    val smbClient: SmbBrowser = SmbConfig().let { SmbjProvider(it, SmbAuthFactory(it)) }

    fun clearCachesForPath(serverPath: String) {
        // An empty path returns without scheduling any work.
        if (serverPath.isEmpty()) return
        // The database and file work runs on the io scheduler, not on the caller's thread. Results
        // and errors go only to the logging subscriber.
        Observable.fromCallable { clearStaleCaches(serverPath) }
            .subscribeOn(Schedulers.io())
            .subscribe(CacheClearObserver())
    }

    fun extractServerRoot(path: String): String? {
        val startIdx = path.indexOf("smb://")
        if (startIdx == -1) return null
        val endIdx = path.indexOf("/", startIdx + 6)
        val result = path.substring(0, endIdx + 1)
        Logger.info("LanHelper", "%s ==> %s", path, result)
        return result
    }

    @Throws(SmbException::class)
    fun listChildren(parent: SmbContainer, credentials: SmbCredentials?): List<SmbEntry> {
        val list = smbClient.listEntries(parent, credentials)
        // Mutable copy for filtering.
        val filtered = list.toMutableList()
        val iter = filtered.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            if (entry is SmbDirectory) {
                // Only directories are filtered. Files whose names start with "@" stay.
                if (entry.name.startsWith("@") || entry.name == "#recycle") {
                    Logger.info("LanHelper", "excluding system generated directory: %s", entry.path)
                    iter.remove()
                }
            }
        }
        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
        filtered.sortWith(NAME_COMPARATOR)
        return filtered
    }

    fun listSmbServers(): Observable<List<BrowseEntry>> {
        // startWith lets combineLatest emit saved servers at once without waiting for discovery. A
        // later discovery result triggers a second emission. A discovery failure, including the
        // not-connected exception, becomes an empty list, so the combined stream keeps going.
        val discoveredHosts = discoverHosts()
            .onErrorReturn(ErrorToEmptyList)
            .startWith(emptyList<RootEntry>())
        val smbServers = Observable.fromCallable({ loadSmbServers(this) })
            .subscribeOn(Schedulers.io())
        return Observable.combineLatest(discoveredHosts, smbServers, CombineResults(context))
    }

    private fun discoverHosts(): Observable<List<RootEntry>> {
        return Observable.fromCallable({ listNetworkHosts(this) })
            .subscribeOn(Schedulers.io())
    }

    fun withTrailingSlash(path: String): String =
        if (path.endsWith("/")) path else "$path/"

    fun showAddServerDialog(
        title: String?,
        credentials: SmbCredentials?,
        listener: CredentialsListener
    ) {
        // With no activity attached, no dialog is shown and the listener is never called.
        val activity = activityHolder.activity ?: return
        val dialog = MaterialDialog.Builder(activity)
            .customView(ResourceIdsMain.smbLoginDialog, false)
            .title(ResourceIdsString.smbLoginTitle)
            .positiveText(ResourceIdsString.confirm)
            .onPositive { d, _ ->
                val customView = d.customView!!
                // The trim predicate strips spaces and control characters from both ends.
                val username = customView.findViewById<EditText>(IdRes.usernameInput).text.toString().trim { it <= ' ' }
                val password = customView.findViewById<EditText>(IdRes.passwordInput).text.toString().trim { it <= ' ' }
                listener.onCredentials(username, password)
            }
            .show()

        val customView = dialog.customView!!
        customView.findViewById<TextView>(IdRes.serverTitle).text = title
        customView.findViewById<TextInputLayout>(IdRes.inputLayout)
            .typeface = ResourcesCompat.getFont(context, FontRes.inputFont)
        if (credentials != null) {
            customView.findViewById<EditText>(IdRes.usernameInput).setText(credentials.username)
            customView.findViewById<EditText>(IdRes.passwordInput).setText(String(credentials.password))
        }
    }

    private class CacheClearObserver : LoggingSubscriber<Unit>("LanHelper") {
        override fun onNext(value: Unit) {}
    }

    private object ErrorToEmptyList : (Throwable) -> List<RootEntry> {
        override fun invoke(throwable: Throwable): List<RootEntry> = emptyList()
    }

    private class CombineResults(private val context: Context) :
        (List<RootEntry>, List<RootEntry>?) -> List<BrowseEntry> {
        /**
         * Saved servers come first under their own header. Discovered hosts with exactly the same
         * path as a saved server are dropped. Each header is added only when at least one entry
         * follows it, so both inputs empty gives an empty list.
         */
        override fun invoke(net: List<RootEntry>, saved: List<RootEntry>?): List<BrowseEntry> {
            val merged = ArrayList<BrowseEntry>()
            val savedPaths = HashSet<String>()

            if (!saved.isNullOrEmpty()) {
                merged.add(TextEntry(context.getString(ResourceIdsString.savedServers)))
                for (entry in saved) {
                    savedPaths.add(entry.path)
                    merged.add(entry)
                }
            }

            if (net.isNotEmpty()) {
                // Filter out entries already covered by saved servers.
                val list = net.toMutableList()
                val iter = list.iterator()
                while (iter.hasNext()) {
                    val entry = iter.next()
                    if (savedPaths.contains(entry.path)) {
                        iter.remove()
                    }
                }
                if (list.isNotEmpty()) {
                    merged.add(TextEntry(context.getString(ResourceIdsString.discoveredServers)))
                    merged.addAll(list)
                }
            }
            return merged
        }
    }

    companion object {
        private val NAME_COMPARATOR = Comparator<SmbEntry> { c, o -> c.name.compareTo(o.name) }

        private object NameComparator : (RootEntry, RootEntry) -> Int {
            /**
             * Null names compare as "", so unnamed hosts sort first.
             */
            override fun invoke(left: RootEntry, right: RootEntry): Int =
                left.name.orEmpty().compareTo(right.name.orEmpty())
        }

        // Removes cached entries (and their files) whose path is not under the given server path.
        private fun clearStaleCaches(serverPath: String) {
            try {
                val dao = PhotoStore.database.cacheDao()
                val caches = dao.queryBuilder().list()
                val iter = caches.iterator()
                while (iter.hasNext()) {
                    val cache = iter.next()
                    if (!cache.path.startsWith(serverPath)) {
                        iter.remove()
                        val cachePath = cache.cachePath
                        if (cachePath != null && cachePath.isNotEmpty()) {
                            File(cachePath).delete()
                            Logger.info("LanHelper", "deleted cache: %s", cachePath)
                        }
                    }
                }
                if (caches.isNotEmpty()) {
                    dao.deleteInTx(caches)
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed, so the caller never sees it.
                Logger.error("LanHelper", e)
            }
        }

        private fun loadSmbServers(helper: LanHelper): List<RootEntry>? {
            // With no stored server list, this returns null rather than an empty list.
            val items = Settings2.getSmbServersNow()?.list ?: return null
            val result = ArrayList<RootEntry>(items.size)
            for (item in items) {
                val icon = ContextCompat.getDrawable(helper.context, DrawableRes.serverIcon)
                result.add(RootEntry(item.name, item.path, icon))
            }
            return result
        }

        private fun listNetworkHosts(helper: LanHelper): List<RootEntry> {
            if (!NetworkUtils.getInstance().isConnected) {
                // This surfaces as an error on the discovery stream, where listSmbServers turns it
                // into an empty list.
                throw RuntimeException("not connected to network")
            }
            val servers = helper.smbClient.listServers()
            val mapped = ArrayList<RootEntry>(servers.size)
            for (s in servers) {
                mapped.add(RootEntry(s.name, s.toSmbPath(), ContextCompat.getDrawable(helper.context, DrawableRes.serverIcon)))
            }
            mapped.sortWith(NameComparator)
            return mapped
        }
    }
}
