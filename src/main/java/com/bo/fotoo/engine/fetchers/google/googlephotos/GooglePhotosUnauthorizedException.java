/*
 * Unchecked exception with no message or fields: its type is the only information it carries to
 * whoever catches it.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos;

public class GooglePhotosUnauthorizedException extends RuntimeException {
}
