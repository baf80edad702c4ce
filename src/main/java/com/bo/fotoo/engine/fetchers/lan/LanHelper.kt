/*
 * Browses SMB shares on the local network. It lists a folder's children with system directories
 * removed and sorted by name, and merges discovered hosts with saved servers into one browse list.
 * It also asks for credentials in a dialog and clears cached photos under a server path. Discovery
 * and saved-server loading each run on the io scheduler and are joined with combineLatest.
 * Discovery starts with an empty list and turns errors into an empty list, so saved servers can
 * show before discovery finishes or even when it fails.
 */
package com.bo.fotoo.engine.fetchers.lan

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.alarm.NetworkUtils
import app.fileentry.BrowseEntry
import app.fileentry.RootEntry
import app.fileentry.TextEntry
import logging.Logger
import app.photo.PhotoStore
import app.photo2.PermissionActivityHost
import app.settings.Settings2
import app.smb.SmbBrowser
import app.smb.SmbNode
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbEntry
import app.smb.toSmbPath
import app.jcifs.JcifsProvider
import app.jcifsng.JcifsNgProvider
import app.smb3.SmbjProvider
import app.subscriber.LoggingSubscriber
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import com.bo.fotoo.engine.fetchers.lan.smb.SmbException
import com.google.android.material.textfield.TextInputLayout
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.io.File
import rx.Observable

/**
 * Holds the context used for strings, fonts and drawables, and the activity host that the
 * credentials dialog needs.
 */
class LanHelper(
    private val context: Context,
    private val activityHolder: PermissionActivityHost
) {

    /**
     * Receives the trimmed username and password when the dialog's positive button is pressed.
     */
    interface CredentialsListener {
        fun onCredentials(username: String, password: String)
    }

    /**
     * The jcifs-ng fallback serves its calls through the same jcifs provider.
     */
    val smbClient: SmbBrowser = JcifsProvider().let { SmbjProvider(it, JcifsNgProvider(it)) }

    fun clearCachesForPath(serverPath: String) {
        // An empty prefix would match every cache row in clearCachesUnder, so an empty path
        // returns before any work is scheduled.
        if (serverPath.isEmpty()) return
        Observable.fromCallable { clearCachesUnder(serverPath) }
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
    fun listChildren(parent: SmbNode, credentials: SmbCredentials?): List<SmbEntry> {
        // An SmbException from the client is not caught here and reaches the caller.
        val list = smbClient.listEntries(parent, credentials)
        // Mutable copy for filtering.
        val filtered = list.toMutableList()
        val iter = filtered.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            if (entry is SmbDirectory) {
                // Only directories are dropped, those whose names start with "@" or equal
                // "#recycle"; files with such names are kept.
                if (entry.name.startsWith("@") || entry.name == "#recycle") {
                    Logger.info("LanHelper", "excluding system generated directory: %s", entry.path)
                    iter.remove()
                }
            }
        }
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        filtered.sortWith(NAME_COMPARATOR)
        return filtered
    }

    fun listSmbServers(): Observable<List<BrowseEntry>> {
        // Without startWith, combineLatest would wait for discovery before emitting anything.
        // Without onErrorReturn, a failed discovery, such as having no network, would end the
        // whole stream.
        val discoveredHosts = discoverHosts()
            .onErrorReturn(ErrorToEmptyList)
            .startWith(emptyList<RootEntry>())
        // loadSmbServers can return null when no saved list exists; CombineResults accepts a null
        // second list.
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
        // With no activity available, no dialog is shown and the listener is never called.
        val activity = activityHolder.getActivity() ?: return
        val dialog = MaterialDialog.Builder(activity)
            .customView(R.layout.smb_login_dialog, false)
            .title(R.string.smb_login_title)
            .positiveText(R.string.confirm)
            .onPositive { d, _ ->
                val customView = d.customView!!
                // Trimming every char up to ' ' strips spaces and control characters from both
                // ends before the listener sees them.
                val username = customView.findViewById<EditText>(R.id.username_input).text.toString().trim { it <= ' ' }
                val password = customView.findViewById<EditText>(R.id.password_input).text.toString().trim { it <= ' ' }
                listener.onCredentials(username, password)
            }
            .show()

        // The title, font and any known credentials are filled into the custom view after show()
        // has created it.
        val customView = dialog.customView!!
        customView.findViewById<TextView>(R.id.server_title).text = title
        customView.findViewById<TextInputLayout>(R.id.input_layout)
            .typeface = ResourcesCompat.getFont(context, R.font.roboto)
        if (credentials != null) {
            customView.findViewById<EditText>(R.id.username_input).setText(credentials.username)
            customView.findViewById<EditText>(R.id.password_input).setText(String(credentials.password))
        }
    }

    /**
     * onNext ignores the Unit result; the other callbacks come from LoggingSubscriber.
     */
    private class CacheClearObserver : LoggingSubscriber<Unit>("LanHelper") {
        override fun onNext(value: Unit) {}
    }

    /**
     * Turns any discovery error into an empty host list.
     */
    private object ErrorToEmptyList : Func1<Throwable, List<RootEntry>> {
        override fun call(throwable: Throwable): List<RootEntry> = emptyList()
    }

    private class CombineResults(private val context: Context) :
        Func2<List<RootEntry>, List<RootEntry>?, List<BrowseEntry>> {
        override fun call(net: List<RootEntry>, saved: List<RootEntry>?): List<BrowseEntry> {
            val merged = ArrayList<BrowseEntry>()
            val savedPaths = HashSet<String>()

            if (!saved.isNullOrEmpty()) {
                merged.add(TextEntry(context.getString(R.string.saved_servers)))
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
                    merged.add(TextEntry(context.getString(R.string.discovered_servers)))
                    merged.addAll(list)
                }
            }
            return merged
        }
    }

    companion object {
        /**
         * Used by listChildren to order share entries by name.
         */
        private val NAME_COMPARATOR = Comparator<SmbEntry> { c, o -> c.name.compareTo(o.name) }

        private object NameComparator : Comparator<RootEntry> {
            override fun compare(left: RootEntry, right: RootEntry): Int =
                left.name.orEmpty().compareTo(right.name.orEmpty())
        }

        // Removes cached entries (and their files) whose path is under the given server path.
        private fun clearCachesUnder(serverPath: String) {
            try {
                val dao = PhotoStore.getDatabase().lanCacheDao
                val caches = dao.queryBuilder().list()
                val iter = caches.iterator()
                while (iter.hasNext()) {
                    val cache = iter.next()
                    // Rows outside serverPath are removed only from this in-memory list, which
                    // leaves it holding exactly the rows to delete from the database.
                    if (!cache.path.startsWith(serverPath)) {
                        iter.remove()
                    } else {
                        val cachePath = cache.cache
                        if (cachePath != null && cachePath.isNotEmpty()) {
                            // The result of delete is not checked; the row is removed either way.
                            File(cachePath).delete()
                            Logger.info("LanHelper", "deleted cache: %s", cachePath)
                        }
                    }
                }
                if (caches.isNotEmpty()) {
                    // The matched rows are deleted in one transaction, and the call is skipped
                    // when nothing matched.
                    dao.deleteInTx(caches)
                }
            } catch (e: Exception) {
                // Any exception is logged and not rethrown, so the subscriber never sees an error.
                Logger.exception("LanHelper", e)
            }
        }

        private fun loadSmbServers(helper: LanHelper): List<RootEntry>? {
            // Returns null when no saved list exists; each entry gets its own drawable instance.
            val items = Settings2.getSmbServersNow()?.items ?: return null
            val result = ArrayList<RootEntry>(items.size)
            for (item in items) {
                val icon = ContextCompat.getDrawable(helper.context, R.drawable.server_icon)
                result.add(RootEntry(item.name, item.path, icon))
            }
            return result
        }

        private fun listNetworkHosts(helper: LanHelper): List<RootEntry> {
            if (!NetworkUtils.getInstance().isConnected) {
                // This throw is turned into an empty list by ErrorToEmptyList in listSmbServers.
                throw RuntimeException("not connected to network")
            }
            val servers = helper.smbClient.listServers()
            val mapped = ArrayList<RootEntry>(servers.size)
            for (s in servers) {
                mapped.add(RootEntry(s.name, s.toSmbPath(), ContextCompat.getDrawable(helper.context, R.drawable.server_icon)))
            }
            // Hosts are sorted by name before being combined with saved servers.
            mapped.sortWith(NameComparator)
            return mapped
        }
    }
}
