package app.smb

import java.io.InputStream
import java.net.MalformedURLException

interface SmbBrowser {
    /**
     * Lets Java callers see checked exceptions from the SMB library.
     */
    @Throws(MalformedURLException::class, jcifs.smb.SmbException::class)
    fun listServers(): List<SmbServer>
    fun listEntries(parent: SmbNode, credentials: SmbCredentials?): List<SmbEntry>
    /**
     * Returns whatever block returns; credentials may be null.
     */
    fun <R> readStream(file: SmbFile, credentials: SmbCredentials?, block: (stream: InputStream) -> R): R
}
