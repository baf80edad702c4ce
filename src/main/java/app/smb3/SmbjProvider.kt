/*
 * Browses and reads SMB shares with the smbj client, and hands a request to two other SmbBrowser
 * providers when smbj cannot serve it. Server discovery is left entirely to the jcifs and jcifs-ng
 * providers, and their results are merged without duplicate addresses. Reading and listing go
 * through withShare, which opens a connection on the one lazily built SMBClient, authenticates,
 * connects the entry's share and closes the connection once the caller's block finishes. On
 * failure, an SMB1 refusal retries with jcifs, access denied is rethrown as SmbNoAccessException,
 * and any other error retries with jcifs-ng.
 */
package app.smb3

import app.jcifs.JcifsProvider
import app.jcifsng.JcifsNgProvider
import logging.Logger
import app.smb.SmbBrowser
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbEntry
import app.smb.SmbFile
import app.smb.SmbNode
import app.smb.SmbServer
import com.bo.fotoo.engine.fetchers.lan.smb.SmbException
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.mserref.NtStatus
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb.SMB1NotSupportedException
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMBApiException
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.SmbConfig
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import java.io.InputStream
import java.util.concurrent.TimeUnit

class SmbjProvider(
        private val jcifsProvider: JcifsProvider,
        private val jcifsNgProvider: JcifsNgProvider
) : SmbBrowser {

    /**
     * Walks this exception and its whole cause chain, so an SMB1 refusal wrapped inside other
     * exceptions is still detected.
     */
    private fun Exception.isSmb1Unsupported() =
            generateSequence<Throwable>(this, Throwable::cause).any {
                it is SMB1NotSupportedException
            }

    /**
     * Only an SMBApiException carrying STATUS_ACCESS_DENIED becomes SmbNoAccessException; every
     * other exception is wrapped in a plain SmbException whose message holds the entry and user
     * name.
     */
    private fun Exception.toSmbException(entry: SmbEntry, credentials: SmbCredentials?) = when {
        this is SMBApiException && this.status == NtStatus.STATUS_ACCESS_DENIED ->
                SmbNoAccessException(entry, credentials)
        else ->
                SmbException(
                        "error connecting to $entry (user=${credentials?.username})",
                        this
                )
    }

    /**
     * Null credentials log in anonymously; otherwise username, password and domain are passed on
     * as given.
     */
    private fun SmbjProvider.buildAuthContext(credentials: SmbCredentials?) =
            when {
                credentials == null -> AuthenticationContext.anonymous()
                else -> AuthenticationContext(credentials.username, credentials.password, credentials.domain)
            }

    /**
     * Opens a fresh connection on each call, authenticates it, connects to the entry's share and
     * runs block on it; the connection is closed when block returns or throws, so anything block
     * takes from the share, such as a stream, must be used up inside block.
     */
    private fun <R> withShare(
            smbClient: SMBClient,
            entry: SmbEntry,
            credentials: SmbCredentials?,
            block: (DiskShare) -> R
    ): R {
        val serverAddress =
                entry.serverAddress
                        .split(":")
                        .let { parts ->
                            when {
                                // An address such as "nas:1445" connects to port 1445, "nas:abc"
                                // has an unparsable port and uses 445, and a bare "nas" calls
                                // connect without a port.
                                parts.size >= 2 ->
                                        smbClient
                                                // 445 is the default SMB port
                                                .connect(parts.first(), parts[1].toIntOrNull()
                                                        ?: 445)
                                else -> smbClient.connect(parts.first())
                            }
                        }
        return serverAddress.use { connection ->
            val authenticatedContext = connection.authenticate(buildAuthContext(credentials))
            // A share that is not a disk share fails this cast; the ClassCastException reaches the
            // caller's catch and, being neither an SMB1 refusal nor access denied, leads to the
            // jcifs-ng fallback.
            val diskShare = authenticatedContext.connectShare(entry.share) as DiskShare
            block(diskShare)
        }
    }

    /**
     * Built on first use and shared by every call on this provider, with 30-second timeouts and
     * multi-protocol negotiation turned on.
     */
    private val smbClient: SMBClient by lazy {
        val smbConfig =
                SmbConfig.builder()
                        .withTimeout(30, TimeUnit.SECONDS)
                        .withMultiProtocolNegotiate(true)
                        .build()

        SMBClient(smbConfig)
    }

    /**
     * Each discovery source fails on its own: an exception from one is logged and counted as no
     * servers, so the other source's results are still returned.
     */
    override fun listServers(): List<SmbServer> {
        Logger.info(TAG, "discovering servers")
        val smb1Servers =
                try {
                    jcifsProvider.listServers()
                } catch (e: Exception) {
                    Logger.error(TAG, e, "error discovering servers (jcifs)")
                    emptyList()
                }
        Logger.info(TAG, "jcifs discovered ${smb1Servers.size} servers")

        val smb2Servers =
                try {
                    jcifsNgProvider.listServers()
                } catch (e: Exception) {
                    Logger.error(TAG, e, "error discovering servers (jcifs-ng)")
                    emptyList()
                }
        Logger.info(TAG, "jcifs-ng discovered ${smb2Servers.size} servers")

        val discovered = smb1Servers + smb2Servers

        // HashSet.add returns false for an address already seen, so only the first server with
        // each address is kept; because jcifs results come first, a server found by both providers
        // keeps its jcifs entry.
        val servers = HashSet<String>()
        val result =
                discovered.asSequence().filter { server -> servers.add(server.serverAddress) }
                        .toList()
        Logger.info(TAG, "in total ${result.size} distinct servers are discovered")
        return result
    }

    override fun <R> readStream(
            file: SmbFile,
            credentials: SmbCredentials?,
            block: (InputStream) -> R
    ): R {
        Logger.info(
                TAG, "opening file $file (user=${credentials?.username})"
        )
        // Opens the file for reading with FILE_OPEN, so a missing file raises an error instead of
        // being created; block gets the stream while the connection is still open.
        return try {
            withShare(smbClient, file, credentials) { share ->
                val remoteFile =
                        share.openFile(
                                file.localPath,
                                setOf(AccessMask.FILE_READ_DATA),
                                null /* fileAttribute */,
                                null /* sharedAccess */,
                                SMB2CreateDisposition.FILE_OPEN,
                                null /* createOptions */
                        )
                block(remoteFile.inputStream)
            }
        } catch (e: Exception) {
            // Any exception from inside withShare lands here, including one thrown by block
            // itself, in which case block may run again under the fallback provider.
            when {
                e.isSmb1Unsupported() -> {
                    Logger.warn(TAG, "SMB1 enforced - falling back to use jcifs")
                    jcifsProvider.readStream(
                            file,
                            credentials,
                            block
                    )
                }
                else -> {
                    val smbException = e.toSmbException(file, credentials)

                    // Access denied is rethrown without trying jcifs-ng, so wrong credentials are
                    // reported rather than retried.
                    if (smbException is SmbNoAccessException) {
                        throw smbException
                    } else {
                        Logger.error(TAG, e, "SMBJ failed - falling back to use jcifsng")
                        jcifsNgProvider.readStream(
                                file,
                                credentials = credentials,
                                block = block
                        )
                    }
                }
            }
        }
    }

    override fun listEntries(parent: SmbNode, credentials: SmbCredentials?): List<SmbEntry> {
        Logger.info(TAG, "listing entries $parent (user=${credentials?.username})")

        // A server node names no share, which withShare needs, so listing a server's shares is
        // left to jcifs-ng and the smbj fallbacks do not apply.
        if (parent is SmbServer) {
            return jcifsNgProvider.listEntries(parent, credentials)
        }

        return try {
            withShare(smbClient, parent, credentials) { share ->
                val path =
                        check(parent !is SmbServer) { "not implemented" }
                                .let { if (parent is SmbDirectory) parent.path else "" }
                // Only an SmbDirectory parent has a path, and any other parent lists the share
                // root as "". Entries named . and .. and any entry with the hidden attribute are
                // skipped. A child path joins the parent path with a slash unless the parent path
                // is empty or already ends in one, so "photos" and "a.jpg" give "photos/a.jpg" and
                // the share root gives "a.jpg".
                val entries =
                        share.list(path)
                                .filter { fileInfo ->
                                    fileInfo.fileName != "." &&
                                            fileInfo.fileName != ".." &&
                                            fileInfo.fileAttributes and
                                            FileAttributes.FILE_ATTRIBUTE_HIDDEN.value !=
                                            FileAttributes.FILE_ATTRIBUTE_HIDDEN.value
                                }
                                .map { fileInfo ->
                                    val localPath =
                                            if (path.isEmpty() || path.endsWith("/")) path + fileInfo.fileName
                                            else path + "/" + fileInfo.fileName

                                    // The directory attribute bit picks SmbDirectory; everything
                                    // else becomes an SmbFile whose lastModifiedTime is the last
                                    // write time in epoch milliseconds.
                                    if (fileInfo.fileAttributes and
                                                    FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value ==
                                                    FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value
                                    ) {
                                        SmbDirectory(
                                                serverAddress = parent.serverAddress,
                                                share = parent.share,
                                                path = localPath,
                                                name = fileInfo.fileName
                                        )
                                    } else {
                                        SmbFile(
                                                serverAddress = parent.serverAddress,
                                                share = parent.share,
                                                localPath = localPath,
                                                name = fileInfo.fileName,
                                                lastModifiedTime = fileInfo.lastWriteTime.toEpochMillis()
                                        )
                                    }
                                }
                entries
            }
        } catch (e: Exception) {
            // Same fallback order as readStream: an SMB1 refusal goes to jcifs, access denied is
            // rethrown, and other errors retry with jcifs-ng.
            when {
                e.isSmb1Unsupported() -> {
                    Logger.warn(TAG, "SMB1 enforced - falling back to use jcifs")
                    jcifsProvider.listEntries(
                            parent,
                            credentials
                    )
                }
                else -> {
                    val smbException = e.toSmbException(parent, credentials)

                    if (smbException is SmbNoAccessException) {
                        throw smbException
                    } else {
                        Logger.error(TAG, e, "SMBJ failed - falling back to use jcifsng")
                        jcifsNgProvider.listEntries(
                                parent,
                                credentials = credentials
                        )
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "SmbjProvider"
    }
}
