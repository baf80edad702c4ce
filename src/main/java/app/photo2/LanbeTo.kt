/*
 * Keeps a blocking deque of photo descriptors and mirrors it into SharedPreferences. Each
 * successful change (pushFirst, offer, a poll that returns an element, clear) rewrites the whole
 * queue as a JSON list of QueueEntry records. Each record pairs an integer source code with the
 * descriptor's own JSON. restore reads that list back at most once per instance and appends the
 * decoded descriptors. Construction loads nothing, so restore must run before the queue holds
 * earlier saved contents.
 */
package app.photo2

import android.content.Context
import android.content.SharedPreferences
import app.alarm.GsonProvider
import logging.Logger
import app.onedrive.PhotoDescriptor as OneDrivePhotoDescriptor
import com.bo.fotoo.engine.fetchers.dropbox.DropboxPhotoDescriptor
import com.bo.fotoo.engine.fetchers.gallery.GalleryPhotoDescriptor
import com.bo.fotoo.engine.fetchers.google.googledrive.DriveFileRecord
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosAlbumValidator
import com.bo.fotoo.engine.fetchers.lan.LanPathValidator
import com.google.gson.annotations.SerializedName
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class LanbeTo(private val context: Context, private val name: String) {
    /**
     * The queue, the preferences and the type token are created lazily on first use. Preferences
     * live in a file named queue_ plus name, so each name keeps its own saved queue.
     */
    private val queueLazy = lazy { QueueProvider.create() }
    private val queue: LinkedBlockingDeque<PhotoDescriptor> by queueLazy
    private val prefsLazy = lazy { context.getSharedPreferences("queue_$name", Context.MODE_PRIVATE) }
    private val prefs: SharedPreferences by prefsLazy
    private val cacheTypeLazy = lazy { CacheListTypeProvider.create() }
    private val cacheType: CacheListTypeProvider.CacheListType by cacheTypeLazy
    private val restored = AtomicBoolean()

    // Persisted form of a queued descriptor: a source type code plus the descriptor's JSON.
    internal class QueueEntry private constructor(
            @SerializedName("type") private val type: Int,
            @SerializedName("json") private val json: String) {
        // Decodes json with the class that matches type. These codes must stay in step with wrap,
        // and an unknown code throws.
        fun toDescriptor(): PhotoDescriptor {
            val gson = GsonProvider.get()
            return when (type) {
                1 -> gson.fromJson(json, GalleryPhotoDescriptor::class.java)
                2 -> gson.fromJson(json, DropboxPhotoDescriptor::class.java)
                3 -> gson.fromJson(json, GooglePhotosAlbumValidator::class.java)
                4 -> gson.fromJson(json, DriveFileRecord::class.java)
                5 -> gson.fromJson(json, OneDrivePhotoDescriptor::class.java)
                6 -> gson.fromJson(json, LanPathValidator::class.java)
                else -> throw IllegalStateException("unrecognised type: $type")
            }
        }

        companion object EntryFactory {
            /**
             * Picks the code for the descriptor's concrete class and stores the descriptor's Gson
             * JSON. Any other PhotoDescriptor type throws.
             */
            fun wrap(descriptor: PhotoDescriptor): QueueEntry {
                val type = when (descriptor) {
                    is GalleryPhotoDescriptor -> 1
                    is DropboxPhotoDescriptor -> 2
                    is GooglePhotosAlbumValidator -> 3
                    is DriveFileRecord -> 4
                    is OneDrivePhotoDescriptor -> 5
                    is LanPathValidator -> 6
                    else -> throw IllegalStateException("unsupported descriptor: " + descriptor)
                }
                val json = GsonProvider.get().toJson(descriptor)
                return QueueEntry(type, json)
            }
        }
    }

    /**
     * Runs under the instance lock and rewrites key q_v2 with apply, so the disk write is
     * asynchronous. Descriptors that cannot be wrapped are logged and left out of the saved list,
     * but they stay in memory.
     */
    @Synchronized
    private fun persist() {
        val entries = queue.mapNotNull {
            try {
                QueueEntry.wrap(it)
            } catch (e: Exception) {
                Logger.logException("FTLanbeTo", e)
                null
            }
        }
        val json = GsonProvider.get().toJson(entries)
        prefs.edit().putString("q_v2", json).apply()
    }

    fun pushFirst(descriptor: PhotoDescriptor) {
        queue.addFirst(descriptor)
        persist()
    }

    fun clear() {
        queue.clear()
        persist()
    }

    /**
     * Persists only when the deque accepted the element.
     */
    fun offer(descriptor: PhotoDescriptor): Boolean = queue.offer(descriptor).also { accepted -> if (accepted) persist() }
    /**
     * Blocks for up to the timeout and returns null if nothing arrived. It persists only after an
     * element was actually removed.
     */
    @Throws(InterruptedException::class)
    fun poll(timeout: Long, unit: TimeUnit): PhotoDescriptor? = queue.poll(timeout, unit)?.also { persist() }

    fun restore() {
        if (restored.compareAndSet(false, true)) {
            val savedQueue = prefs.getString("q_v2", null)
            // An empty save still leaves restored set, so later calls skip loading.
            if (savedQueue.isNullOrBlank()) return
            val savedDescriptorList: List<QueueEntry> = GsonProvider.get().fromJson(savedQueue, cacheType.getType())
            // Restored descriptors go after anything already queued, and nothing is persisted
            // here. Entries that fail to decode are logged and dropped.
            queue.addAll(savedDescriptorList.mapNotNull {
                try {
                    it.toDescriptor().also {
                        Logger.logMessage("FTLanbeTo", "restoring: ${it::class.java.simpleName} - $it")
                    }
                } catch (e: Exception) {
                    Logger.logException("FTLanbeTo", e)
                    null
                }
            })
        }
    }

    fun size() = queue.size
}
