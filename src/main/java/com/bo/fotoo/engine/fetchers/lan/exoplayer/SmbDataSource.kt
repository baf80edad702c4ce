/*
 * Serves the bytes of a file on an SMB share, addressed by an "smb" URI. i turns the whole URI
 * string into a path through SmbPathUtils, opens it with the helper, skips forward with
 * InputStream.skip, and stores dataSpec.h as the budget that read counts down. close releases the
 * stream and calls q() once for each successful open.
 */
package com.bo.fotoo.engine.fetchers.lan.exoplayer

import D3.e_2
import D3.o_2

import I8.g_2

import android.net.Uri

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException

import java.io.IOException
import java.io.InputStream

import smb.SmbHelper

import smbutil.SmbPathUtils

class SmbDataSource(
        private val helper: SmbHelper
) : e_2(true) {

    private var uri: Uri? = null
    private var stream: InputStream? = null
    private var bytesRemaining: Long = 0
    /**
     * opened is set only after the open and the skip succeed, so a failed open never leads close
     * to call q().
     */
    private var opened: Boolean = false

    override fun i(dataSpec: o_2): Long {
        try {
            uri = dataSpec.a
            if (uri!!.scheme != "smb") {
                throw IOException("unrecognized url: $uri")
            }
            r(dataSpec)
            val path = SmbPathUtils.toPath("$uri")
            stream = helper.openInputStream(path)
            s(dataSpec)

            // The loop is needed because skip may move fewer bytes than asked; with dataSpec.g of
            // 1000 and skips of 600 and then 400, skipped reaches 1000 and the loop ends. A
            // dataSpec.g of zero or less skips nothing.
            var skipped: Long = 0
            while (skipped < dataSpec.g) {
                val skip = stream!!.skip(dataSpec.g - skipped)
                // A skip of 0 is treated as reaching the end before the target instead of being
                // retried, so the loop cannot spin forever.
                if (skip == 0L) {
                    throw SmbDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
                }
                skipped += skip
            }
            bytesRemaining = dataSpec.h
            opened = true
            return bytesRemaining
        } catch (e : SmbDataSourceException) {
            throw e
        } catch (e: IOException) {
            throw SmbDataSourceException(e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        }
    }

    @Throws(SmbDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) {
            return 0
        }
        // A zero budget means all requested bytes were delivered; a budget of -1 is never
        // decreased and leaves reads unbounded.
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
            throw SmbDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        }
    }

    override fun n(): Uri? {
        return uri
    }

    @Throws(SmbDataSourceException::class)
    override fun close() {
        uri = null
        try {
            stream?.close()
        } catch (e: IOException) {
            throw SmbDataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        } finally {
            // This runs even when close throws, so the stream is always dropped and q() fires at
            // most once per open.
            stream = null
            if (opened) {
                opened = false
                q()
            }
        }
    }

    class SmbDataSourceException (
            cause: Throwable?, errorCode: Int
    ) : DataSourceException(cause, errorCode)

    companion object

}
