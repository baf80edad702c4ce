/*
 * Marks a server; name defaults to the address, and share is always empty.
 */
package app.smb

data class SmbServer(
    override val serverAddress: String,
    override val name: String = serverAddress
) : SmbNode {
    override val share: String = ""
    override fun toString(): String {
        return "SmbServer(serverAddress=$serverAddress, name=$name)"
    }
}
