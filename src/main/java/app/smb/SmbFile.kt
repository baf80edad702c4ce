/*
 * Marks a file by its server, share, share-relative path and name; parseSmbFile sets
 * lastModifiedTime to -1.
 */
package app.smb

data class SmbFile(
    override val serverAddress: String,
    override val share: String,
    val localPath: String,
    override val name: String,
    val lastModifiedTime: Long
) : SmbEntry {
    override fun toString(): String {
        return "SmbFile(serverAddress=$serverAddress, share=$share, localPath=$localPath, name=$name, lastModifiedTime=$lastModifiedTime)"
    }
}
