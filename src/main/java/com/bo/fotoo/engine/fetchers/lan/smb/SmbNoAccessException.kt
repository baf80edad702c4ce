/*
 * Reports denied access to an SMB entry. The message joins the entry's text and the credentials'
 * username, and null credentials print as "user=null".
 */
package com.bo.fotoo.engine.fetchers.lan.smb

import app.smb.SmbCredentials
import app.smb.SmbEntry

internal class SmbNoAccessException : SmbException {

  constructor(
    entry: SmbEntry,
    user: SmbCredentials?
  ) : super(
    entry.toString() + " (user=" + user?.username + "): no access"
  )

  constructor(
    entry: SmbEntry,
    user: SmbCredentials?,
    cause: Throwable
  ) : super(
    entry.toString() + " (user=" + user?.username + "): no access",
    cause
  )
}
