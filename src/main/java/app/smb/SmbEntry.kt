/*
 * Declares the server address, share and name every SMB entry exposes.
 */
package app.smb

interface SmbEntry {
    val share : String
    val serverAddress: String
    val name : String
}
