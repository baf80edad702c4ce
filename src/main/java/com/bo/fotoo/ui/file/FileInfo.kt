package com.bo.fotoo.ui.file

/** One row of the file picker: a storage root, a folder or a file. iconRes 0 means the default icon. */
data class FileInfo(
    @JvmField val name: String,
    @JvmField val path: String,
    @JvmField val iconRes: Int,
    @JvmField val isDirectory: Boolean
) {
    /** The search keeps rows whose name holds the query, ignoring case. */
    fun matches(query: String): Boolean = name.contains(query, ignoreCase = true)
}
