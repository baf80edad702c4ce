/*
 * Common contract for turning a latitude and longitude into a display string, or null.
 */
package com.bo.fotoo.engine.reversegeocoding

internal interface ReverseGeocodingService {

  fun reverseGeocode(
    lat: Double,
    lon: Double,
    abbreviate: Boolean
  ): String?
}
