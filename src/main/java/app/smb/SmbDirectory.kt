/*
 * Marks a directory within a share; path is share-relative, and entryName returns name.
 */
package app.smb

data class SmbDirectory(
    override val serverAddress: String,
    override val share: String,
    val path: String,
    override val name: String
) : SmbNode {
    val entryName : String get() { return name }
    override fun toString(): String {
        return "SmbDirectory(serverAddress=$serverAddress, share=$share, path=$path, name=$name)"
    }
}
