/*
 * Marks one share on a server; name, share and shareName all return the same value.
 */
package app.smb

data class SmbShare(
    override val serverAddress: String,
    override val name: String
) : SmbNode {
    val shareName : String get() { return name }
    override val share: String = name
    override fun toString(): String {
        return "SmbShare(serverAddress=$serverAddress, name=$name)"
    }
}
