package app.jcifs

import app.smb.SmbBrowser
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbEntry
import app.smb.SmbFile
import app.smb.SmbNode
import app.smb.SmbServer
import app.smb.SmbShare
import app.smb.toSmbPath
import com.bo.fotoo.engine.fetchers.lan.smb.SmbException
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException
import jcifs.smb.NtlmPasswordAuthentication
import jcifs.smb.SmbAuthException
import jcifs.smb.SmbFileInputStream
import logging.Logger
import java.io.InputStream

/**
 * SMB1 browsing with jcifs 1.x: NetBIOS discovery (broadcast address from jcifs.netbios.baddr),
 * share lists, folders and files.
 */
class JcifsProvider : SmbBrowser {

    private fun auth(credentials: SmbCredentials?) =
            if (credentials == null) NtlmPasswordAuthentication.ANONYMOUS
            else NtlmPasswordAuthentication(credentials.domain, credentials.username, String(credentials.password))

    private fun <R> withErrors(entry: SmbEntry, credentials: SmbCredentials?, block: () -> R): R = try {
        block()
    } catch (e: SmbAuthException) {
        throw SmbNoAccessException(entry, credentials, e)
    } catch (e: jcifs.smb.SmbException) {
        throw SmbException("error connecting to $entry (user=${credentials?.username})", e)
    }

    override fun listServers(): List<SmbServer> {
        Logger.info(TAG, "discovering servers")
        // Runs without credentials and outside withErrors, so jcifs exceptions from discovery
        // propagate unmapped.
        return jcifs.smb.SmbFile("smb://").listFiles()
                .flatMap { workgroup -> workgroup.listFiles().asList() }
                .filter { it.type == jcifs.smb.SmbFile.TYPE_SERVER }
                .map { SmbServer(it.server, it.name.trimEnd('/')) }
    }

    override fun listEntries(parent: SmbNode, credentials: SmbCredentials?): List<SmbEntry> =
            withErrors(parent, credentials) {
                // Servers and shares have no path, so their children's paths start from "".
                val path = if (parent is SmbDirectory) parent.path else ""
                jcifs.smb.SmbFile(parent.toSmbPath(), auth(credentials)).listFiles()
                        .filter { !it.isHidden }
                        .mapNotNull { f ->
                            val name = f.name.trimEnd('/')
                            // Joins without doubled slashes: path "a" with name "b" gives "a/b",
                            // path "a/" also gives "a/b", and path "" gives "b".
                            val localPath = if (path.isEmpty() || path.endsWith("/")) path + name else "$path/$name"
                            when {
                                // Under a server only share entries are kept; any other child maps
                                // to null and mapNotNull drops it.
                                parent is SmbServer ->
                                    if (f.type == jcifs.smb.SmbFile.TYPE_SHARE) SmbShare(parent.serverAddress, name) else null
                                // Below a share, folders become SmbDirectory and everything else
                                // SmbFile with its modification time.
                                f.isDirectory -> SmbDirectory(parent.serverAddress, parent.share, localPath, name)
                                else -> SmbFile(parent.serverAddress, parent.share, localPath, name, f.lastModified())
                            }
                        }
            }

    override fun <R> readStream(file: SmbFile, credentials: SmbCredentials?, block: (stream: InputStream) -> R): R =
            withErrors(file, credentials) {
                // use closes the stream when the block returns or throws, so the block must finish
                // reading before it returns.
                SmbFileInputStream(jcifs.smb.SmbFile(file.toSmbPath(), auth(credentials))).use(block)
            }

    companion object {
        const val TAG = "JcifsProvider"
    }
}
