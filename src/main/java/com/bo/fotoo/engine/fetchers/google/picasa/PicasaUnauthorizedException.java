/*
 * Unchecked exception with no fields or message; only its type sets it apart.
 */
package com.bo.fotoo.engine.fetchers.google.picasa;

public class PicasaUnauthorizedException extends RuntimeException {
}
