/*
 * Reads images from the MediaStore image table and either groups them into albums by bucket or
 * streams them one at a time to a listener. CursorQuery owns the loop that opens a cursor, binds
 * column indexes once per cursor and feeds each row to processRow. AlbumQuery and PhotoQuery
 * differ only in what they do with a row. listAlbums fills a LongSparseArray it shares with its
 * AlbumQuery and then copies it into a list. loadPhotos splits album ids into batches and runs one
 * PhotoQuery per batch, each passing Photo objects to the caller's PhotoListener until the
 * listener says to stop.
 */
package app.alarm

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import androidx.collection.LongSparseArray
import logging.Logger

object GalleryUtil {

    /**
     * Called from the query loop on the calling thread: onPhoto once per row with a non-empty
     * path, then shouldContinue after every row, including skipped ones; returning false stops the
     * current query.
     */
    interface PhotoListener {
        fun onPhoto(p: Photo)
        fun shouldContinue(): Boolean
    }

    /**
     * albumId holds the bucket id as decimal text and displayName is the bucket's name, not the
     * file's; dateTaken is the first positive of the modified, added and taken dates.
     */
    class Photo(
        val path: String,
        val orientation: Int,
        val albumId: String,
        val displayName: String?,
        val dateTaken: Int
    ) {
        // Only path, orientation and date identify a photo
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as Photo
            if (orientation != other.orientation) return false
            if (dateTaken != other.dateTaken) return false
            return path == other.path
        }

        /**
         * Combines the same three fields equals compares, so photos that differ only in album id
         * or name hash alike and collapse into one entry in a set.
         */
        override fun hashCode(): Int {
            var result = path.hashCode()
            result = 31 * result + orientation
            result = 31 * result + dateTaken
            return result
        }
    }

    class Album(
        val bucketId: Long,
        val displayName: String?
    ) {
        /**
         * Counts every row seen for this bucket, whether or not its path is usable.
         */
        var imageCount = 0
        /**
         * Set from the first row of the bucket with a non-empty path; stays null if no row has
         * one.
         */
        var cover: Photo? = null
    }

    /**
     * Subclasses must set column indexes in bindColumns before processRow reads them; run calls
     * the two in that order for each cursor it opens.
     */
    private abstract class CursorQuery(
        val context: Context,
        val projection: Array<String>,
        val selection: String?,
        val selectionArgs: Array<String>?,
    ) {
        abstract fun bindColumns(cursor: Cursor)
        abstract fun processRow(cursor: Cursor): Boolean

        /**
         * Each pass reissues the same query with no sort order and skips the rows already read by
         * moving to offset. Example: pass one reads 120 rows and offset becomes 120; pass two
         * cannot move to position 120, so the loop ends. An empty table ends the loop at position
         * 0, and a null cursor or a false from processRow also ends it.
         */
        fun run() {
            var offset = 0
            while (true) {
                Logger.d(
                    "GalleryUtil",
                    "selection: $selection, args: ${selectionArgs.contentToString()}"
                )
                // Opened fresh on each pass; the use block below closes it even if processRow
                // throws.
                val cursor = context.contentResolver.query(
                    MediaStoreUris.getImageContentUri(),
                    projection,
                    selection,
                    selectionArgs,
                    null,
                )
                if (cursor == null) {
                    Logger.error("GalleryUtil", "cursor is null")
                    break
                }
                // Row count read by this query, or -1 / -2 when the lookup has to stop
                val list = cursor.use { cursor ->
                    Logger.d("GalleryUtil", "move cursor to position %d", offset)
                    // Fails when offset is at or past the row count, which is how the loop learns
                    // that no new rows remain.
                    if (!cursor.moveToPosition(offset)) {
                        Logger.d("GalleryUtil", "cannot move cursor to position %d", offset)
                        return@use -1
                    } else {
                        // Bound per cursor because each pass opens a new one;
                        // getColumnIndexOrThrow throws if the projection lacks a column.
                        bindColumns(cursor)
                        var count = 0
                        // A do-while, so the row at offset is processed before the cursor
                        // advances.
                        do {
                            val shouldContinue = processRow(cursor)
                            if (!shouldContinue) {
                                Logger.d("GalleryUtil", "lookup interrupted, exit")
                                return@use -2
                            }
                            ++count
                        } while (cursor.moveToNext())
                        count
                    }
                }

                if (list == -1) {
                    break
                }
                if (list == -2) {
                    break
                }

                Logger.d("GalleryUtil", "queried %d items", list)
                if (list > 0) {
                    // The next pass starts after the rows this one read.
                    offset += list
                    continue
                }
                break
            }
        }
    }

    /**
     * Fills the caller's albums map, keyed by bucket id; it never stops early because processRow
     * always returns true.
     */
    private class AlbumQuery(
        context: Context,
        private val albums: LongSparseArray<Album>,
        projection: Array<String>,
    ) : CursorQuery(context, projection, null, null) {
        private var bucketIdIndex = -1
        private var bucketNameIndex = -1
        private var orientationIndex = -1
        private var dateModifiedIndex = -1
        private var dateAddedIndex = -1
        private var dateTakenIndex = -1
        private var dataIndex = -1

        override fun bindColumns(cursor: Cursor) {
            bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)
            bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
            orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)
            dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)
            dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)
            dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)
        }

        override fun processRow(cursor: Cursor): Boolean {
            val bucketId = cursor.getLong(bucketIdIndex)
            var album = albums.get(bucketId)
            if (album == null) {
                // The name is read only from a bucket's first row and may be null.
                val name = cursor.getString(bucketNameIndex)
                album = Album(bucketId, name)
                albums.put(bucketId, album)
            }
            ++album.imageCount

            // The cover is the bucket's first row, in query order, with a usable path; later rows
            // only add to the count.
            if (album.cover == null) {
                // Orientations that are not a multiple of 90 become 0, e.g. 45 gives 0 while 270
                // stays 270.
                val orientation = cursor.getInt(orientationIndex).let {
                    if (it % 90 == 0) it else 0
                }
                // Takes the first positive value of DATE_MODIFIED, DATE_ADDED and DATE_TAKEN, e.g.
                // 0, 1600, x gives 1600; if the first two are not positive, DATE_TAKEN is used as
                // it is, even when it is zero.
                val dateTaken = cursor.getInt(dateModifiedIndex).let {
                    if (it > 0) it else cursor.getInt(dateAddedIndex)
                }.let {
                    if (it > 0) it else cursor.getInt(dateTakenIndex)
                }
                val path = cursor.getString(dataIndex)
                if (path != null && path.isNotEmpty()) {
                    album.cover = Photo(
                        path = path,
                        orientation = orientation,
                        albumId = album.bucketId.toString(),
                        displayName = album.displayName,
                        dateTaken = dateTaken,
                    )
                }
            }
            return true
        }
    }

    /**
     * Turns each row into a Photo for the listener; the selection, when given, limits rows to
     * certain buckets.
     */
    private class PhotoQuery(
        context: Context,
        selection: String?,
        selectionArgs: Array<String>?,
        private val listener: PhotoListener,
        projection: Array<String>,
    ) : CursorQuery(
        context = context,
        projection = projection,
        selection = selection,
        selectionArgs = selectionArgs,
    ) {

        private var orientationIndex = -1
        private var dateModifiedIndex = -1
        private var dateAddedIndex = -1
        private var dateTakenIndex = -1
        private var dataIndex = -1
        private var bucketIdIndex = -1
        private var bucketNameIndex = -1

        override fun bindColumns(cursor: Cursor) {
            orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)
            dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)
            dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)
            dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)
            bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)
            bucketNameIndex =
                cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
        }

        override fun processRow(cursor: Cursor): Boolean {
            // Uses the same orientation and date rules as AlbumQuery, so a cover and a listed
            // photo built from the same row compare equal.
            val orientation = cursor.getInt(orientationIndex).let {
                if (it % 90 == 0) it else 0
            }
            val dateTaken = cursor.getInt(dateModifiedIndex).let {
                if (it > 0) it else cursor.getInt(dateAddedIndex)
            }.let {
                if (it > 0) it else cursor.getInt(dateTakenIndex)
            }
            val path = cursor.getString(dataIndex)
            if (path != null && path.isNotEmpty()) {
                val bucketId = cursor.getLong(bucketIdIndex)
                // Unlike AlbumQuery, a null bucket name becomes an empty string here.
                val bucketName = cursor.getString(bucketNameIndex) ?: ""
                listener.onPhoto(
                    Photo(
                        path = path,
                        orientation = orientation,
                        albumId = bucketId.toString(),
                        displayName = bucketName,
                        dateTaken = dateTaken,
                    )
                )
            }
            // Asked after every row, even one skipped for a missing path.
            return listener.shouldContinue()
        }
    }

    /**
     * Shared by both queries; it must list every column that either bindColumns looks up.
     */
    private val PROJECTION_COLUMNS: Array<String> = arrayOf(
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.ORIENTATION,
        MediaStore.Images.ImageColumns.DATE_ADDED,
        MediaStore.Images.ImageColumns.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
    )

    /**
     * Null or empty ids mean no selection, so every image is read. Otherwise there is one
     * placeholder per id, e.g. ["12","34"] gives bucket_id IN(?,?) with the ids passed as
     * arguments.
     */
    private fun queryPhotos(
        context: Context,
        albumIds: List<String>?,
        listener: PhotoListener,
    ) {
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (!albumIds.isNullOrEmpty()) {
            selectionArgs = albumIds.toTypedArray()
            selection =
                StringBuilder(64)
                    .append("${MediaStore.Images.ImageColumns.BUCKET_ID} IN(")
                    .append(albumIds.joinToString(",") { "?" })
                    .append(")")
                    .toString()
        }
        PhotoQuery(
            context = context,
            selection = selection,
            selectionArgs = selectionArgs,
            listener = listener,
            projection = PROJECTION_COLUMNS,
        ).run()
    }

    /**
     * Albums come back in ascending bucket id order because LongSparseArray keeps its keys sorted;
     * an empty or unreadable store gives an empty list.
     */
    fun listAlbums(context: Context): List<Album> {
        val albums = LongSparseArray<Album>()
        AlbumQuery(
            context = context,
            projection = PROJECTION_COLUMNS,
            albums = albums,
        ).run()

        return ArrayList<Album>(albums.size()).also {
            for (i in 0 until albums.size()) {
                val album = albums.valueAt(i)
                Logger.d("GalleryUtil", "list albums: %d %s (%d)", album.bucketId, album.displayName, album.imageCount)
                it.add(album)
            }
        }
    }

    /**
     * An empty list loads every image. Otherwise the ids go in batches of at most 800, e.g. 2000
     * ids run as 800, 800 and 400; the log shows each batch's start index (index * 800) and its
     * size.
     */
    fun loadPhotos(
        context: Context,
        albumIds: List<String>,
        listener: PhotoListener,
    ) {
        if (albumIds.isEmpty()) {
            queryPhotos(context, null, listener)
        } else {
            albumIds.chunked(800).forEachIndexed { index, batchIds ->
                Logger.d(
                    "GalleryUtil", "lookup #%d batch of albums: %d - %d",
                    index,
                    index * 800,
                    batchIds.size,
                )
                // A false from shouldContinue ends only this batch; each later batch still runs
                // its query and hands its first row to onPhoto before asking again.
                queryPhotos(context, batchIds, listener)
            }
        }
    }
}
