/*
 * Unchecked exception type that adds no message, fields or constructors of its own.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

public class GoogleDriveUnauthorizedException extends RuntimeException {
}
