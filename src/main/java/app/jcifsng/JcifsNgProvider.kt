package app.jcifsng

import app.jcifs.JcifsProvider
import app.smb.SmbBrowser

/**
 * The jcifs-ng slot of SmbjProvider (server-level listing and last fallback). jcifs-ng ships the
 * same package (jcifs.smb) as jcifs 1.x and cannot share the class path with it, so this serves
 * those calls through the given jcifs provider.
 */
class JcifsNgProvider(private val jcifs: JcifsProvider) : SmbBrowser by jcifs
