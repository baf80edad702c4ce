package com.bo.fotoo.engine.fetchers.google.googledrive.exoplayer

import D3.e_2
import D3.o_2

import I8.g_2

import android.net.Uri

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException

import googledrive.GoogleDriveHelper

import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException

class GoogleDriveDataSource(
        private val helper: GoogleDriveHelper
) : e_2(true) {

    private var uri: Uri? = null
    private var stream: InputStream? = null
    private var bytesRemaining: Long = 0
    /**
     * opened is set only after the open and the skip succeed, so close calls q() only for a source
     * that fully opened and never after a failed open.
     */
    private var opened: Boolean = false

    override fun i(dataSpec: o_2): Long {
        try {
            uri = dataSpec.a
            if (uri!!.scheme != "gdrive") {
                throw IOException("unrecognized url: $uri")
            }
            // A wrong scheme throws before r(dataSpec) runs; r comes before the network open, and
            // s comes after it but before any skipping.
            r(dataSpec)
            // The URI host carries the file id, which matches the layout that buildUri produces.
            stream = helper.execute { drive ->
                drive.m().a(uri!!.host!!).p()
            }
            s(dataSpec)
            if (dataSpec.g > 0) {
                skipFully(dataSpec.g, dataSpec)
            }
            bytesRemaining = dataSpec.h
            opened = true
            return bytesRemaining
        } catch (e : GoogleDriveDataSourceException) {
            throw e
        } catch (e: IOException) {
            throw GoogleDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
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
        // stream.read may return fewer bytes than asked for, so the loop runs until the whole
        // count is used up; skipping 5000 with reads of 4096 and then 904 takes remaining to 904
        // and then 0.
        while (remaining > 0) {
            val readLength = g_2.f(remaining, 4096L).toInt()
            val read = stream!!.read(skipBuffer, 0, readLength)
            // This is checked after every read, so an interrupted thread stops between chunks
            // instead of finishing a long skip.
            if (Thread.currentThread().isInterrupted) {
                throw GoogleDriveDataSourceException(InterruptedIOException(), PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }
            // The stream ended before the skip finished, so the requested position is past the end
            // of the file.
            if (read == -1) {
                throw GoogleDriveDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }
            remaining -= read
            p(read)
        }
    }

    @Throws(GoogleDriveDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) {
            return 0
        }
        // A budget of zero means everything requested has been delivered, so end of input is
        // reported without touching the stream.
        if (bytesRemaining == 0L) {
            return -1
        }

        try {
            // With -1 the caller's full length is requested; otherwise the size comes from the
            // budget and length through g_2.f.
            val bytesToRead = if (bytesRemaining != -1L) g_2.f(bytesRemaining, length.toLong()).toInt() else length
            val read = stream!!.read(buffer, offset, bytesToRead)
            // End of stream is passed on without changing the budget or calling p.
            if (read == -1) {
                return -1
            }
            // For example, a budget of 100 and a read of 60 leaves 40; a budget of -1 is never
            // decreased.
            if (bytesRemaining != -1L) {
                bytesRemaining -= read
            }
            p(read)
            return read
        } catch (e: IOException) {
            throw GoogleDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        }
    }

    override fun n(): Uri? {
        return uri
    }

    @Throws(GoogleDriveDataSourceException::class)
    override fun close() {
        // The uri is cleared first, so n() returns null even if closing the stream throws.
        uri = null
        try {
            stream?.close()
        } catch (e: IOException) {
            throw GoogleDriveDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        } finally {
            stream = null
            if (opened) {
                opened = false
                q()
            }
        }
    }

    class GoogleDriveDataSourceException(
            cause: Throwable?, errorCode: Int
    ): DataSourceException(cause, errorCode)

    companion object {
        fun buildUri(fileId: String): Uri {
            return Uri.parse("gdrive://$fileId")
        }
    }

}
