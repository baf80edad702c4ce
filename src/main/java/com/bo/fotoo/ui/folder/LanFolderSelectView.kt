/*
 * Lets the user browse SMB servers on the local network, open their shares and folders, and mark
 * folders as selected or unselected, writing each choice into the stored server settings. A
 * navigation stack of path entries decides what refresh lists. When the stack is empty, refresh
 * lists the saved servers from the helper. Otherwise it lists the children of the top entry,
 * fetched on an IO thread and delivered on the main thread. Credentials sit in a map keyed by
 * server path, filled from settings at construction, from the server dialog and from the
 * access-denied prompt, and are passed to each SMB listing. Checking a folder first lists it, and
 * only a successful listing marks it selected and saves it.
 */
package com.bo.fotoo.ui.folder

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.alarm.NetworkUtils
import app.alarm.ToastUtils
import app.fileentry.BrowseEntry
import app.fileentry.PathEntry
import app.fileentry.RelativeEntry
import app.fileentry.RootEntry
import logging.Logger
import app.settings.Settings2
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbShare
import app.smb.parseSmbEntry
import app.smb.toSmbPath
import app.smb2.SmbServerConfig
import app.subscriber.LoggingSubscriber
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.EditFormBinding
import com.bo.fotoo.R
import com.bo.fotoo.engine.fetchers.lan.LanHelper
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException
import java.util.LinkedList
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * LAN (SMB) folder selection view.
 */
@SuppressLint("ViewConstructor")
class LanFolderSelectView(
    context: Context,
    private val helper: LanHelper
) : BaseFolderView(context) {

    /**
     * Subscription of the listing started by refresh. It is replaced on each refresh and
     * unsubscribed on detach.
     */
    private var folderDisposable: Subscription? = null
    /**
     * Subscription of the probe listing started by openSmbFolder. While it is still active,
     * further check attempts are turned away.
     */
    private var connectDisposable: Subscription? = null
    /**
     * Entries the user has opened, deepest last; empty means the server list is shown. onItemClick
     * pushes, navigateUp pops, and adding a new server clears it before pushing the new root.
     */
    private val navStack = LinkedList<PathEntry>()
    /**
     * Keyed by the server path string as stored in settings, so every lookup must use a RootEntry
     * path in exactly that form.
     */
    private val credentialCache = HashMap<String, SmbCredentials>()

    init {
        setupMenuButton()
        title = resources.getString(R.string.local_shared)
        setEmptyText(R.string.lan_add_text)
        // Runs during construction, so saved selections reach the base view before anything is
        // listed.
        loadSavedServers()
    }

    companion object {
        private const val TAG = "LanFolderSelectView"
    }

    override val logTag = TAG

    private fun setupMenuButton() {
        binding.ftIvMenu.setImageResource(R.drawable.ic_add)
        binding.ftTvMenu.setText(R.string.lan_menu_add)
        binding.ftIvMenu.visibility = View.VISIBLE
        binding.ftTvMenu.visibility = View.VISIBLE
        binding.ftIvMenu.setOnClickListener { onAddServerClick(it) }
    }

    private fun onAddServerClick(v: View) {
        showServerDialog(null)
    }

    private fun isAtRoot(): Boolean = navStack.isEmpty()

    private fun listFoldersAsync(
        folderInfo: PathEntry,
        credentials: SmbCredentials?): Observable<List<BrowseEntry>> {
        // fromCallable runs the blocking listing once per subscription, emits the single list and
        // completes. Any exception goes to onError instead.
        return Observable.fromCallable<List<BrowseEntry>> { listSmbFolders(folderInfo, credentials) }
            .subscribeOn(Schedulers.io())
    }

    private fun listSmbFolders(
        folderInfo: PathEntry,
        credentials: SmbCredentials?): List<BrowseEntry> {
        // Fails fast when offline. The exception reaches the subscriber's onError, which shows the
        // generic error toast because it is not SmbNoAccessException.
        if (!NetworkUtils.getInstance().isConnected()) {
            throw RuntimeException("not connected to network")
        }

        // The root is carried into every child entry, so credential lookups and settings updates
        // can find the server from any depth. For other entry types it stays null.
        var server: RootEntry? = null
        if (folderInfo is RootEntry) {
            server = folderInfo
        } else if (folderInfo is RelativeEntry) {
            server = folderInfo.root
        }

        val path = helper.withTrailingSlash(folderInfo.path)
        Logger.d(TAG, "listing smb folders of %s (user=%s):", path, credentials?.username)
        val folders: MutableList<BrowseEntry> = ArrayList()

        // Only shares and directories become entries; any other child type leaves entry null and
        // is dropped.
        for (file in helper.listChildren(path.parseSmbEntry(), credentials)) {
            val childPath = file.toSmbPath()
            val entry: RelativeEntry?
            var name: String

            if (file is SmbShare) {
                name = (file as SmbShare).shareName
                Logger.d(TAG, "share %s (%s)", name, childPath)
                entry = RelativeEntry(name, childPath, server)
            } else if (file is SmbDirectory) {
                name = (file as SmbDirectory).entryName
                Logger.d(TAG, "folder %s (%s)", name, childPath)
                entry = RelativeEntry(name, childPath, server)
            } else {
                entry = null
            }

            if (entry != null) {
                folders.add(entry)
            }
        }
        return folders
    }

    private fun loadSavedServers() {
        // Missing settings or a missing item list returns before setSelectedPaths, leaving the
        // base view's selection unchanged.
        val servers = Settings2.getSmbServersNow() ?: return
        val config = servers.items ?: return

        val selected = ArrayList<String>()
        val excluded = ArrayList<String>()

        for (smb in config) {
            // cache credentials
            if (!smb.username.isNullOrEmpty() || !smb.password.isNullOrEmpty()) {
                // A server with only a password still gets a cache entry, with an empty username.
                credentialCache[smb.path] = SmbCredentials("", smb.username.orEmpty(), smb.password.orEmpty().toCharArray())
            }

            // server path without trailing slash
            val serverPath = smb.path.replace("/$".toRegex(), "")

            smb.folders?.forEach { folder ->
                val path = serverPath + folder
                Logger.d(TAG, "selected folder: %s", path)
                selected.add(path)
            }

            smb.foldersExclude?.forEach { folder ->
                val path = serverPath + folder
                Logger.d(TAG, "excluded folder: %s", path)
                excluded.add(path)
            }
        }

        // Selected and excluded paths from all servers are passed together in one call.
        setSelectedPaths(selected.toTypedArray(), excluded.toTypedArray())
    }

    private fun onServerMenuItem(
        server: SmbServerConfig,
        dialog: MaterialDialog,
        v: View?,
        pos: Int,
        text: CharSequence?) {
        // Positions follow the items of R.array.menu_cache: 0 edits the server, 1 removes it, and
        // any other position does nothing.
        when (pos) {
            0 -> showServerDialog(server)
            1 -> {
                // Settings are removed before refresh, so the reloaded list no longer shows the
                // server. Its caches are cleared afterwards.
                Settings2.removeSmbServer(server.path)
                refresh(true)
                helper.clearCachesForPath(server.path)
            }
        }
    }

    private fun addFoldersToServer(root: RootEntry, folders: List<String>) {
        // When no config is stored, a new one is built from the root entry, so selecting a folder
        // on an unsaved server also saves the server.
        var server = Settings2.getSmbServer(root.path)
        if (server == null) {
            server = SmbServerConfig()
            server.name = root.name
            server.path = root.path
        }
        // Cached credentials overwrite the stored ones on every save. When none are cached, the
        // stored values are kept.
        val creds = credentialCache[root.path]
        if (creds != null) {
            server.username = creds.username
            server.password = String(creds.password)
        }
        folders.forEach { folder ->
            Logger.d(TAG, "adding folder %s to smb server %s", folder, root.path)
            server.addFolder(folder)
        }
        Settings2.saveSmbServer(server)
        Logger.d(TAG, "smb server %s saved", root.path)
    }

    private fun removeFoldersFromServer(root: RootEntry, folders: List<String>) {
        // Nothing is written when the server is not in settings.
        val server = Settings2.getSmbServer(root.path) ?: return
        folders.forEach { folder ->
            Logger.d(TAG, "removing folder %s from smb server %s", folder, root.path)
            server.removeFolder(folder)
        }
        Settings2.saveSmbServer(server)
        Logger.d(TAG, "smb server %s saved", root.path)
    }

    /**
     * Checking a folder is tested by listing its children. The listed entries are ignored; only
     * completion or error matters.
     */
    private fun openSmbFolder(folder: RelativeEntry, expand: Boolean) {
        // While a probe is pending, a second check only redraws this folder's row from the
        // adapter's state instead of starting another probe.
        if (connectDisposable != null && !connectDisposable!!.isUnsubscribed) {
            // Already trying to open, stop
            adapter.refreshItem(folder)
            return
        }

        showLoading()
        connectDisposable = listFoldersAsync(
            folder, credentialCache[folder.root.path])
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<List<BrowseEntry>>(TAG) {
                override fun onCompleted() {
                    super.onCompleted()
                    hideLoading()

                    // Selection and saving happen only after the listing has completed, so a
                    // folder that cannot be listed is never stored as selected.
                    adapter.select(folder.path)
                    if (expand) {
                        adapter.refreshItem(folder)
                    }
                    addFoldersToServer(folder.root, listOf(folder.relativePath()))
                }

                // The children themselves are not needed for the check.
                override fun onNext(infoList: List<BrowseEntry>) {
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    // The row is redrawn because the folder was not selected.
                    adapter.refreshItem(folder)

                    // On an access error the user is asked for this server's credentials,
                    // pre-filled with any cached ones. Submitting replaces the cache entry and
                    // retries the probe with expand set.
                    if (e is SmbNoAccessException) {
                        // No access, ask for credentials.
                        helper.showAddServerDialog(
                            folder.root.name,
                            credentialCache[folder.root.path],
                            object : LanHelper.CredentialsListener {
                                override fun onCredentials(username: String, password: String) {
                                    credentialCache[folder.root.path] =
                                        SmbCredentials("", username, password.toCharArray())
                                    openSmbFolder(folder, true)
                                }
                            }
                        )
                    } else {
                        ToastUtils.showResource(context, R.string.err_unexpected)
                    }
                }
            })
    }

    /**
     * Pending listings are cancelled so their callbacks do not update the view after it has left
     * the window.
     */
    protected override fun onDetachedFromWindow() {
        folderDisposable?.unsubscribe()
        connectDisposable?.unsubscribe()
        super.onDetachedFromWindow()
    }

    override fun refresh(keepScroll: Boolean) {
        hideEmptyText()

        // Cancelling the previous listing keeps its late results from being drawn over the new
        // location.
        if (folderDisposable != null) {
            folderDisposable!!.unsubscribe()
        }
        showLoading()

        val listFolderObs: Observable<List<BrowseEntry>>

        if (navStack.isEmpty()) {
            // At the root, the adapter gets no parent path and the server list comes from the
            // helper instead of an SMB listing.
            adapter.showFolders(null, null)
            hideBackButton()

            listFolderObs = helper.listSmbServers()
        } else {
            showBackButton()

            // The stack is not empty in this branch, so peekLast returns an entry.
            val folder = navStack.peekLast()!!
            binding.ftTvTitle.setText(folder.name)
            adapter.showFolders(folder.path, null)

            var credsRoot: RootEntry
            if (folder is RelativeEntry) {
                credsRoot = folder.root
            } else if (folder is RootEntry) {
                credsRoot = folder
            } else {
                return
            }

            listFolderObs = listFoldersAsync(folder, credentialCache[credsRoot.path])
        }

        folderDisposable = listFolderObs
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<List<BrowseEntry>>(TAG) {
                override fun onCompleted() {
                    super.onCompleted()
                    hideLoading()

                    // The empty message appears only when no items reached the adapter through
                    // onNext.
                    if (adapter.itemCount == 0) {
                        showEmptyText()
                    }
                }

                override fun onNext(folders: List<BrowseEntry>) {
                    // Items are filed under the current top of the stack, or null at the root,
                    // matching the parent given to adapter.showFolders above.
                    val parent = navStack.peekLast()
                    updateItems(parent?.path, folders)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    showError()

                    // Access errors prompt for the current server's credentials, pre-filled from
                    // the cache. Saving them retries the same location through refresh.
                    if (e is SmbNoAccessException) {
                        val folder = navStack.peekLast()
                        val credsRoot: RootEntry
                        if (folder is RootEntry) {
                            credsRoot = folder
                        } else if (folder is RelativeEntry) {
                            credsRoot = folder.root
                        } else {
                            return
                        }
                        helper.showAddServerDialog(
                            credsRoot.name,
                            credentialCache[credsRoot.path],
                            object : LanHelper.CredentialsListener {
                                override fun onCredentials(username: String, password: String) {
                                    credentialCache[credsRoot.path] =
                                        SmbCredentials("", username, password.toCharArray())
                                    refresh(true)
                                }
                            }
                        )
                    } else {
                        ToastUtils.showResource(context, R.string.err_unexpected)
                    }
                }
            })
    }

    override fun onItemClick(info: BrowseEntry) {
        // Search and select-all turn on once a server is entered; navigateUp turns them off again
        // on returning to the root.
        if (info is RootEntry) {
            setEnableSearch(true)
            setEnableSelectAll(true)
        }
        // The cast throws for any entry that is not a PathEntry.
        val folder = info as PathEntry

        hideSearch()
        // The scroll position of the level being left is saved for navigateUp to restore, while
        // the new level starts at the top.
        shouldRestoreScrollPos = false
        saveScrollPosition()

        shouldResetScrollPos = true
        navStack.add(folder)
        binding.ftTvTitle.text = folder.name
        setEmptyText(R.string.lan_empty_text)
        // The add-server button applies only to the server list, so it is hidden inside a server.
        binding.ftIvMenu.visibility = View.GONE
        binding.ftTvMenu.visibility = View.GONE
        refresh(true)
    }

    override fun onItemLongClick(info: BrowseEntry): Boolean {
        if (info is RootEntry) {
            // Only servers found in settings get the edit/remove menu. Returning false leaves the
            // long press unhandled.
            val server = Settings2.getSmbServer(info.path)
            if (server != null) {
                MaterialDialog.Builder(context)
                    .items(R.array.menu_cache)
                    .itemsCallback { dialog, v, pos, text -> onServerMenuItem(server, dialog, v, pos, text) }
                    .show()
                return true
            }
        }
        return false
    }

    /**
     * Entries are grouped by server root path so each server's settings are read and saved once
     * per batch. For example, three folders on two servers cause two settings writes.
     */
    override fun onSelectionChanged(list: List<PathEntry>, select: Boolean) {
        val smbServers = HashMap<String, RootEntry>(1)
        val smbDirs = HashMap<String, ArrayList<String>>(1)

        for (entry in list) {
            // Server entries and any other entry that is not a RelativeEntry are skipped.
            if (entry !is RelativeEntry) {
                continue
            }

            if (select) {
                adapter.select(entry.path)
            } else {
                adapter.deselect(entry.path)
            }

            smbServers[entry.root.path] = entry.root
            var dirs = smbDirs[entry.root.path]
            if (dirs == null) {
                dirs = ArrayList()
                smbDirs[entry.root.path] = dirs
            }
            dirs.add(entry.relativePath())
        }

        smbDirs.keys.forEach { key ->
            val server = smbServers[key]!!
            val dirs = smbDirs[key]!!
            if (select) {
                addFoldersToServer(server, dirs)
            } else {
                removeFoldersFromServer(server, dirs)
            }
        }
    }

    /**
     * Checking goes through openSmbFolder, so the folder is saved only once it can be listed.
     * Unchecking deselects it and removes it from settings at once.
     */
    override fun onFolderChecked(info: PathEntry, isChecked: Boolean) {
        if (info is RelativeEntry) {
            if (isChecked) {
                openSmbFolder(info, false)
            } else {
                adapter.deselect(info.path)
                removeFoldersFromServer(info.root, listOf(info.relativePath()))
            }
        }
    }

    /**
     * Returns false at the server list so the caller can handle back itself.
     */
    protected override fun tryNavigateUp(): Boolean {
        if (isAtRoot()) {
            return false
        }
        navigateUp()
        return true
    }

    /**
     * Below the root the title shows the open folder's name, so outside title changes apply only
     * at the root.
     */
    protected override fun onTitleChanged(title: String?) {
        if (isAtRoot()) {
            binding.ftTvTitle.text = title
        }
    }

    override fun navigateUp() {
        // pollLast on an empty stack returns null, so calling this at the root just redraws the
        // server list.
        navStack.pollLast()
        if (isAtRoot()) {
            binding.ftTvTitle.setText(R.string.local_shared)
            setEmptyText(R.string.lan_add_text)
            binding.ftIvMenu.visibility = View.VISIBLE
            binding.ftTvMenu.visibility = View.VISIBLE
            setEnableSearch(false)
            setEnableSelectAll(false)
        }
        // Tells the base view to restore the scroll position saved in onItemClick.
        shouldRestoreScrollPos = true
        refresh(true)
    }

    /**
     * Null opens an empty form for a new server; a config pre-fills the form for editing and is
     * handed unchanged to onServerDialogSubmit.
     */
    private fun showServerDialog(server: SmbServerConfig?) {
        val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.edit_form, true)
            .title(R.string.lan_menu_add)
            .positiveText(R.string.add)
            .onPositive { f, b -> onServerDialogSubmit(server, f, b) }
            .show()
        val v = dialog.customView ?: return

        val form = EditFormBinding.bind(v)
        form.textInputLayoutPassword.setTypeface(ResourcesCompat.getFont(context, R.font.roboto))

        val checkbox = v.findViewById<CheckBox>(R.id.form_checkbox)
        checkbox.setTypeface(ResourcesCompat.getFont(context, R.font.roboto))

        val positiveButton = dialog.getActionButton(DialogAction.POSITIVE)
        // Add stays disabled until the host field has text.
        positiveButton.setEnabled(false)

        form.nameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (form.nameInput.text != null && form.nameInput.text!!.isEmpty()) {
                    form.nameLayout.hint = resources.getString(R.string.account)
                    positiveButton.setEnabled(false)
                } else {
                    var path = form.nameInput.text?.toString()?.trim { it <= ' ' } ?: ""
                    path = path.replaceFirst("^smb://".toRegex(), "")
                    form.nameLayout.hint = "smb://$path"
                    positiveButton.setEnabled(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            toggleCredentialFields(form, buttonView, isChecked)
        }

        if (server != null) {
            form.emailInput.setText(server.name)
            var displayPath = server.path.replaceFirst("smb://".toRegex(), "")
            // Remove trailing slash for display
            displayPath = displayPath.replaceFirst("/$".toRegex(), "")
            form.nameInput.setText(displayPath)

            // A checked box hides the credential fields and means no credentials. It is checked
            // for servers with no stored username.
            if (server.username.isNullOrEmpty()) {
                checkbox.setChecked(true)
            } else {
                checkbox.setChecked(false)
                form.noteInput.setText(server.username)
                form.phoneInput.setText(server.password)
            }
        }
    }

    private fun toggleCredentialFields(form: EditFormBinding, buttonView: CompoundButton, isChecked: Boolean) {
        form.textInputLayoutUsername.visibility =
            if (isChecked) View.GONE else View.VISIBLE
        form.textInputLayoutPassword.visibility =
            if (isChecked) View.GONE else View.VISIBLE
    }

    private fun onServerDialogSubmit(server: SmbServerConfig?, dialog: MaterialDialog, b: DialogAction) {
        val v = dialog.customView ?: return
        val form = EditFormBinding.bind(v)

        // All fields are trimmed.
        val name = form.emailInput.text?.toString()?.trim { it <= ' ' } ?: ""
        var path = form.nameInput.text?.toString()?.trim { it <= ' ' } ?: ""
        var username = form.noteInput.text?.toString()?.trim { it <= ' ' } ?: ""
        val password = form.phoneInput.text?.toString()?.trim { it <= ' ' } ?: ""

        // Keep only the host part of the path
        path = path.replaceFirst("^smb://".toRegex(), "")
        val slashIndex = path.indexOf("/")
        if (slashIndex >= 0) {
            path = path.substring(0, slashIndex + 1)
        }
        val root = path
        if (root.isEmpty()) {
            // Invalid path
            return
        }
        // Require trailing slash
        if (!root.endsWith("/")) {
            path = "$root/"
        }
        // With no name entered, the host without its slash is used, for example "nas".
        val finalName = name.ifEmpty { root.replace("/$".toRegex(), "") }

        path = "smb://$path"
        // A new server reuses any config stored at the same path, so fields not set below are
        // kept. An edit builds a new config from the old one, and the old one is still passed to
        // replaceSmbServer.
        var smb: SmbServerConfig? = if (server == null) {
            Settings2.getSmbServer(path) ?: SmbServerConfig()
        } else {
            SmbServerConfig(server)
        }
        smb!!.name = finalName
        smb.path = path

        // A checked box clears both the stored and cached credentials. Unchecked with an empty
        // username leaves both as they were.
        if (form.checkbox.isChecked) {
            smb.username = null
            smb.password = null
            credentialCache.remove(path)
        } else if (username.isNotEmpty()) {
            smb.username = username
            smb.password = password
            credentialCache[path] = SmbCredentials("", username, password.toCharArray())
        }

        // A new server is saved and entered directly: the stack is cleared and onItemClick pushes
        // the new root.
        if (server == null) {
            Settings2.saveSmbServer(smb)
            navStack.clear()
            val selected = RootEntry(
                smb.name,
                smb.path,
                ContextCompat.getDrawable(context, R.drawable.ic_account_cloud)
            )
            onItemClick(selected)
        } else {
            Settings2.replaceSmbServer(server, smb)
            // The list is only redrawn when the display name or the path changed.
            if (server.name != finalName || server.path != path) {
                refresh(true)
            }
            // Cached data for the old path is cleared only when the path itself changed.
            if (server.path != path) {
                helper.clearCachesForPath(server.path)
            }
        }
    }
}
