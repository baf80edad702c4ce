/*
 * Lets the user switch background music on or off, choose a play mode, preview songs and delete
 * them, with every choice written to Settings2 preferences. Songs arrive through an observable
 * from Settings2, are turned into SongItem rows by SongItemMapper, and are shown by SongAdapter
 * and SongViewHolder. The holder's listeners call back into the activity's playback, selection and
 * delete methods. Three pieces of activity state drive every rebind: currentSong picks the stop or
 * play icon, while selectionMode and selectedSongs pick checkboxes, menu and title. Tapping the
 * empty text checks audio permission before the file dialog opens.
 */
package com.bo.fotoo.ui.settings.backgroundmusic

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.ToolbarActivity
import app.photo2.Constants
import app.ui.binding.CheckableItemBinding2
import app.ui.binding.RecyclerSettingsBinding
import com.afollestad.materialdialogs.MaterialDialog
import app.filedialog.FileDialogFragment
import logging.Logger
import app.music.Song
import app.permission2.PermissionHelper
import com.bo.fotoo.R
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import java.io.File
import java.io.IOException

/** 设置背景音乐：列出、播放和删除歌曲 */
class FTBackgroundMusicSettingsActivity : ToolbarActivity() {

    private lateinit var binding: RecyclerSettingsBinding

    /**
     * One MediaPlayer is shared by all rows, so at most one song plays at a time; it is created in
     * onCreate and released in onDestroy.
     */
    private lateinit var player: MediaPlayer
    private val adapter = SongAdapter()
    /**
     * Set only after a song has actually started; null means nothing is playing. Each row compares
     * its song against it to choose the stop or play icon.
     */
    private var currentSong: Song? = null
    /**
     * Drives the options menu, the title and whether rows show checkboxes; selectedSongs is
     * emptied every time this flips.
     */
    private var selectionMode: Boolean = false
    private val selectedSongs = HashSet<Song>()

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = RecyclerSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.backgroundMusic)
        player = MediaPlayer()
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // The !! throws if the preference yields null.
        val enabled = Settings2.getBackgroundMusic().get()!!
        // The state is set before the listener is attached on the next line, so restoring it does
        // not go through onMusicSwitchChanged.
        binding.switchItem.setChecked(enabled, false)
        binding.switchItem.setOnSwitchCheckedChangeListener { _, isChecked -> onMusicSwitchChanged(isChecked) }
        binding.container.visibility = if (enabled) View.VISIBLE else View.GONE
        val mode = Settings2.getBackgroundMusicPlayMode().get()!!
        // Checked means play mode 1 and unchecked means 0, matching the values onPlayModeChanged
        // writes.
        binding.secondSwitchItem.setChecked(mode == 1, false)
        binding.secondSwitchItem.setOnSwitchCheckedChangeListener { _, isChecked -> onPlayModeChanged(isChecked) }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        // Each list that loadSongs emits replaces the adapter contents in full.
        trackSubscription { loadSongs() }
        binding.emptyText.setOnClickListener { onAddClick(it) }
    }

    /**
     * Back first leaves selection mode; only a second press closes the screen.
     */
    override fun onBackPressed() {
        if (selectionMode) {
            setSelectionMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The selection menu is inflated only in selection mode; setSelectionMode calls
     * invalidateOptionsMenu so this runs again after each switch.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (selectionMode) {
            menuInflater.inflate(R.menu.selection, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                showDeleteDialog()
                return true
            }

            R.id.actionSelectAll -> {
                adapter.toggleSelectAll()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles the answer to the request made in onAddClick; when PermissionHelper reports a grant,
     * it opens the same file dialog as the granted path there.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == AUDIO_REQUEST_CODE && PermissionHelper.onPermissionsResult(
                this,
                permissions,
                grantResults
            )
        ) {
            val dialog = FileDialogFragment()
            dialog.setFullScreen(false)
            dialog.show(supportFragmentManager, FileDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Songs are mapped to SongItem rows before they reach the adapter, so missing local files are
     * already flagged when bound.
     */
    private fun loadSongs() = Settings2.getMusicItems()
        .map(SongItemMapper)
        .subscribe(object : LoggingSubscriber<List<SongItem>>("FTBackgroundMusicSettingsActivity") {
            override fun onNext(items: List<SongItem>) {
                adapter.setItems(items)
            }
        })

    /**
     * Hides the song list together with the switch; apply() stores the value without blocking the
     * UI thread.
     */
    private fun onMusicSwitchChanged(isChecked: Boolean) {
        binding.container.visibility = if (isChecked) View.VISIBLE else View.GONE
        Settings2.getPrefs().edit()
            .putBoolean("background_music", isChecked)
            .apply()
    }

    /**
     * Does nothing if the mode is unchanged. Entering selection mode stops any preview, because
     * rows then hide the play icon and nothing could stop it. Leaving restores the plain title.
     */
    private fun setSelectionMode(mode: Boolean) {
        if (selectionMode != mode) {
            selectionMode = mode
            selectedSongs.clear()
            invalidateOptionsMenu()
            adapter.notifyDataSetChanged()
            if (mode) {
                updateTitle()
                if (currentSong != null) {
                    if (player.isPlaying) {
                        player.stop()
                    }
                    currentSong = null
                }
            } else {
                setTitle(R.string.backgroundMusic)
            }
        }
    }

    private fun showDeleteDialog() {
        // Example: with 3 songs selected, deleteSongsConfirm is filled with 3; with one, the
        // singular text is used.
        val message = if (selectedSongs.size > 1) {
            getString(R.string.deleteSongsConfirm, selectedSongs.size)
        } else {
            getString(R.string.deleteSongConfirm)
        }
        MaterialDialog.Builder(this)
            .content(message)
            .positiveText(R.string.delete)
            .negativeText(R.string.cancel)
            .onPositive { _, _ -> onDeleteConfirmed() }
            .show()
    }

    /**
     * The two tracks from Constants.Tracks are recorded with addBuiltInDeleted codes 1 and 2
     * rather than removed by uri. All other songs are removed by uri. Leaving selection mode
     * afterwards empties selectedSongs.
     */
    private fun onDeleteConfirmed() {
        for (song in selectedSongs) {
            when (song) {
                Constants.Tracks.ukulele -> Settings2.addBuiltInDeleted(1)
                Constants.Tracks.happiness -> Settings2.addBuiltInDeleted(2)
                else -> Settings2.removeMusicSong(song.uri)
            }
        }
        setSelectionMode(false)
    }

    private fun onPlayModeChanged(isChecked: Boolean) {
        val value = if (isChecked) 1 else 0
        Settings2.getPrefs().edit()
            .putInt("background_music_play_mode", value)
            .apply()
    }

    /**
     * Stops the preview when the screen goes to the background and rebinds, so every row shows the
     * play icon on return.
     */
    override fun onStop() {
        super.onStop()
        if (player.isPlaying) {
            player.stop()
        }
        currentSong = null
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    /**
     * Tapping the row that is playing stops it and clears currentSong. Tapping another row stops
     * the current song, then loads and starts the new one. If loading throws IOException,
     * currentSong stays null and the row keeps its play icon.
     */
    private fun togglePlayback(song: Song) {
        if (player.isPlaying) {
            player.stop()
        }
        if (song == currentSong) {
            currentSong = null
            adapter.notifyDataSetChanged()
            return
        }
        // reset returns the player to its idle state, so setDataSource is accepted again after an
        // earlier stop or play.
        player.reset()
        currentSong = null
        adapter.notifyDataSetChanged()
        try {
            // Songs with a positive resourceId are read from a raw resource through a file
            // descriptor. Any other song is opened by its uri.
            if (song.resourceId > 0) {
                val afd = resources.openRawResourceFd(song.resourceId) ?: return
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
            } else {
                player.setDataSource(song.uri)
            }
            // prepare is synchronous, so start can follow at once.
            player.prepare()
            player.start()
            currentSong = song
            adapter.notifyDataSetChanged()
        } catch (e: IOException) {
            Logger.log("FTBackgroundMusicSettingsActivity", e)
        }
    }

    private fun onAddClick(root: View) {
        val helper = PermissionHelper
        if (!helper.hasAudioPermissions(this)) {
            helper.requestAudioPermissions(this, AUDIO_REQUEST_CODE, R.string.audioPermissionRationale)
        } else {
            val dialog = FileDialogFragment()
            dialog.setFullScreen(false)
            dialog.show(supportFragmentManager, FileDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Shows how many songs are selected, for example "2 selected" style text after two checks.
     */
    private fun updateTitle() {
        title = getString(R.string.selectedCount, selectedSongs.size)
    }

    /**
     * The song is stored in itemView.tag so every listener can recover it from the recycled view.
     */
    private inner class SongViewHolder(private val binding: CheckableItemBinding2) : RecyclerView.ViewHolder(
        binding.root
    ), View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
            // The words beside the delete and play/stop icons, shown, hidden and named with them.
            private val leadingText: TextView = itemView.findViewById(R.id.leading_text)
            private val trailingText: TextView = itemView.findViewById(R.id.trailing_text)

            init {
                binding.trailingIcon.setOnClickListener(this)
                binding.leadingIcon.setOnClickListener(this)
                binding.ftCbSelect.setOnCheckedChangeListener(this)
            }

            /**
             * A true item.selected flag means the file is gone: the row is dimmed, shows
             * fileNotFound instead of the artist, and its play icon is disabled. In selection
             * mode, the checkbox replaces both icons and a tap on the row toggles it. Otherwise a
             * long press is what starts selection.
             */
            fun bind(item: SongItem) {
                val song = item.song
                itemView.tag = song
                binding.summaryText.text = song.title
                if (item.selected) {
                    binding.summaryText.alpha = 0.3f
                    binding.titleText.setText(R.string.fileNotFound)
                    binding.trailingIcon.alpha = 0.3f
                    binding.trailingIcon.isEnabled = false
                } else {
                    binding.summaryText.alpha = 1.0f
                    binding.titleText.text = song.artist
                    binding.trailingIcon.alpha = 1.0f
                    binding.trailingIcon.isEnabled = true
                }
                if (selectionMode) {
                    binding.ftCbSelect.visibility = View.VISIBLE
                    binding.trailingIcon.visibility = View.GONE
                    binding.leadingIcon.visibility = View.GONE
                    // The listener is detached while the recycled checkbox is set, so binding does
                    // not change selectedSongs or leave selection mode.
                    binding.ftCbSelect.setOnCheckedChangeListener(null)
                    binding.ftCbSelect.isChecked = selectedSongs.contains(song)
                    binding.ftCbSelect.setOnCheckedChangeListener(this)
                    itemView.setOnClickListener(this)
                    itemView.setOnLongClickListener(null)
                } else {
                    binding.ftCbSelect.visibility = View.GONE
                    binding.trailingIcon.visibility = View.VISIBLE
                    binding.leadingIcon.visibility = View.VISIBLE
                    binding.trailingIcon.setImageResource(if (song == currentSong) R.drawable.ic_stop else R.drawable.ic_play)
                    trailingText.setText(if (song == currentSong) R.string.music_stop else R.string.music_play)
                    itemView.setOnClickListener(null)
                    itemView.setOnLongClickListener(this)
                }
                // The labels copy the icons' visibility and alpha, so they hide and dim together
                // with them.
                leadingText.visibility = binding.leadingIcon.visibility
                trailingText.visibility = binding.trailingIcon.visibility
                trailingText.alpha = binding.trailingIcon.alpha
            }

            /**
             * Unchecking the last selected song leaves selection mode entirely. changed is false
             * when the set already held, or already lacked, the song. The title is refreshed only
             * if selection mode is still on.
             */
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val song = itemView.tag as? Song
                if (song != null) {
                    val changed = if (isChecked) {
                        selectedSongs.add(song)
                    } else {
                        selectedSongs.remove(song).also {
                            if (selectedSongs.isEmpty()) {
                                setSelectionMode(false)
                            }
                        }
                    }
                    if (changed && selectionMode) {
                        updateTitle()
                    }
                }
            }

            /**
             * In selection mode, a row tap flips the checkbox, and that change then runs through
             * onCheckedChanged.
             */
            override fun onClick(v: View) {
                val song = itemView.tag as? Song
                if (song != null) {
                    if (v.id == R.id.trailing_icon) {
                        togglePlayback(song)
                    } else if (v.id == R.id.leading_icon) {
                        confirmDelete(song)
                    } else if (v == itemView && selectionMode) {
                        val checkBox = binding.ftCbSelect
                        checkBox.isChecked = !checkBox.isChecked
                    }
                }
            }

            /**
             * setSelectionMode must run first, because it clears selectedSongs. The song is then
             * added by calling onCheckedChanged directly, and notifyItemChanged redraws this row
             * with its checkbox ticked.
             */
            override fun onLongClick(v: View): Boolean {
                if (selectionMode) {
                    return false
                }
                val song = itemView.tag as? Song
                if (song != null) {
                    setSelectionMode(true)
                    val checkBox = binding.ftCbSelect
                    onCheckedChanged(checkBox, true)
                    adapter.notifyItemChanged(adapterPosition)
                }
                return true
            }

            private fun confirmDelete(song: Song) {
                MaterialDialog.Builder(this@FTBackgroundMusicSettingsActivity)
                    .content(R.string.deleteSongConfirm)
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .onPositive { _, _ -> onDeleteSongConfirmed(song) }
                    .show()
            }

            /**
             * Uses the same built-in codes as onDeleteConfirmed. If the deleted song is the one
             * playing, playback stops and all rows rebind.
             */
            private fun onDeleteSongConfirmed(song: Song) {
                when (song) {
                    Constants.Tracks.ukulele -> Settings2.addBuiltInDeleted(1)
                    Constants.Tracks.happiness -> Settings2.addBuiltInDeleted(2)
                    else -> Settings2.removeMusicSong(song.uri)
                }
                if (song == currentSong) {
                    if (player.isPlaying) {
                        player.stop()
                    }
                    currentSong = null
                    adapter.notifyDataSetChanged()
                }
            }
        }

    private inner class SongAdapter : RecyclerView.Adapter<SongViewHolder>() {
        private val items = ArrayList<SongItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = CheckableItemBinding2.inflate(inflater, parent, false)
            return SongViewHolder(binding)
        }

        override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * If any row is unselected, all rows get selected; otherwise all are cleared. Only rows
         * whose state changed are notified. Example: 3 rows with 2 selected selects the third and
         * notifies one row; 3 rows all selected clears all three. Clearing here does not leave
         * selection mode.
         */
        fun toggleSelectAll() {
            var shouldSelectAll = false
            for (item in items) {
                if (!selectedSongs.contains(item.song)) {
                    shouldSelectAll = true
                    break
                }
            }
            val n = items.size
            for (i in 0 until n) {
                val song = items[i].song
                if (shouldSelectAll) {
                    if (selectedSongs.add(song)) {
                        notifyItemChanged(i)
                    }
                } else {
                    if (selectedSongs.remove(song)) {
                        notifyItemChanged(i)
                    }
                }
            }
            updateTitle()
        }

        /**
         * A null list is treated as empty.
         */
        fun setItems(items: List<SongItem>?) {
            this.items.clear()
            if (items != null) {
                this.items.addAll(items)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * selected is the flag SongItemMapper sets; bind reads it as "file not found".
     */
    private class SongItem(val song: Song, val selected: Boolean)

    companion object {

        /**
         * Links the permission request made in onAddClick to its result in
         * onRequestPermissionsResult.
         */
        private const val AUDIO_REQUEST_CODE = 2088

        /**
         * Songs with a positive resourceId are kept without any disk check. Songs with a null or
         * empty uri are dropped from the list. Every other song is checked against the file
         * system.
         */
        private object SongItemMapper : (List<Song>) -> List<SongItem> {
            override fun invoke(songs: List<Song>): List<SongItem> {
                val list = ArrayList<SongItem>(songs.size)
                for (song in songs) {
                    when {
                        song.resourceId > 0 -> list.add(SongItem(song, false))
                        song.uri.isNullOrEmpty() -> continue
                        else -> {
                            // 本地文件已不存在时第二个参数为 true
                            val file = File(song.uri)
                            val selected = !file.exists()
                            list.add(SongItem(song, selected))
                        }
                    }
                }
                return list
            }
        }
    }
}
