/*
 * Base runtime exception for SMB failures, with a message and an optional cause.
 */
package com.bo.fotoo.engine.fetchers.lan.smb

internal open class SmbException : RuntimeException{

  constructor(message: String) : super(message)

  constructor(message: String, cause: Throwable) : super(message, cause)
}
