package com.bo.fotoo.engine.fetchers.onedrive.exoplayer

import D3.e_2
import D3.o_2

import I8.g_2

import android.net.Uri

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException

import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException

import onedrive.OneDriveHelper

class OneDriveDataSource(
        private val helper: OneDriveHelper
) : e_2(true) {

    private var uri: Uri? = null
    private var stream: InputStream? = null
    private var bytesRemaining: Long = 0
    private var opened: Boolean = false

    override fun i(dataSpec: o_2): Long {
        try {
            uri = dataSpec.a
            if (uri!!.scheme != "onedrive") {
                throw IOException("unrecognized url: $uri")
            }
            r(dataSpec)
            // "_" as host stands for no account
            var accountID = dataSpec.a.host
            if (accountID == "_") {
                accountID = null
            }
            // A URI with no path segment fails here with an IOException, which the catch below
            // reports as a connection failure.
            val fileID = dataSpec.a.lastPathSegment
                    ?: throw IOException("invalid onedrive file uri: ${dataSpec.a}")

            stream = helper.openFile(accountID, fileID)
            s(dataSpec)

            // Skipping is done by reading rather than seeking, so the cost grows with the offset.
            if (dataSpec.g > 0) {
                skipFully(dataSpec.g, dataSpec)
            }
            bytesRemaining = dataSpec.h
            opened = true
            return bytesRemaining
        } catch (e : OneDriveDataSourceException) {
            throw e
        } catch (e: IOException) {
            throw OneDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        }
    }

    // Reads and discards bytes until the requested start position is reached.
    @Throws(IOException::class)
    private fun skipFully(bytesToSkip: Long, dataSpec: o_2) {
        if (bytesToSkip == 0L) {
            return
        }
        val skipBuffer = ByteArray(4096)
        var remaining = bytesToSkip
        // Short reads are allowed: skipping 5000 with reads of 4096 and then 904 takes remaining
        // to 904 and then 0.
        while (remaining > 0) {
            val readLength = g_2.f(remaining, 4096L).toInt()
            val read = stream!!.read(skipBuffer, 0, readLength)
            // Checking after each chunk lets an interrupted thread abandon a long skip.
            if (Thread.currentThread().isInterrupted) {
                throw OneDriveDataSourceException(InterruptedIOException(), PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }
            // The file ended before the start offset was reached.
            if (read == -1) {
                throw OneDriveDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }
            remaining -= read
            p(read)
        }
    }

    @Throws(OneDriveDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) {
            return 0
        }
        // Zero budget means end of input; a budget of -1 is never decreased, so reads stay
        // unbounded.
        if (bytesRemaining == 0L) {
            return -1
        }

        try {
            val bytesToRead = if (bytesRemaining != -1L) g_2.f(bytesRemaining, length.toLong()).toInt() else length
            val read = stream!!.read(buffer, offset, bytesToRead)
            if (read == -1) {
                return -1
            }
            if (bytesRemaining != -1L) {
                bytesRemaining -= read
            }
            p(read)
            return read
        } catch (e: IOException) {
            throw OneDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        }
    }

    override fun n(): Uri? {
        return uri
    }

    @Throws(OneDriveDataSourceException::class)
    override fun close() {
        uri = null
        try {
            stream?.close()
        } catch (e: IOException) {
            throw OneDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        } finally {
            // This runs even if close throws, so the stream is released and q() runs at most once
            // per open.
            stream = null
            if (opened) {
                opened = false
                q()
            }
        }
    }

    class OneDriveDataSourceException(
            cause: Throwable?, errorCode: Int
    ): DataSourceException(cause, errorCode)

    companion object {
        fun buildUri(accountID: String?, id: String): Uri {
            // A null account becomes "_", which i turns back into null.
            return Uri.parse("onedrive://${accountID ?: "_"}/$id")
        }
    }

}
