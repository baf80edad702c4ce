/*
 * Reverse geocodes through the platform Geocoder, created lazily with the default locale, and
 * formats the first returned Address. Lookup errors and empty results both give null. The
 * abbreviate flag chooses a short "place, country" string or the address lines joined without the
 * postal code.
 */
package com.bo.fotoo.engine.reversegeocoding

import android.content.Context
import android.location.Geocoder
import android.text.TextUtils
import logging.Logger
import java.util.Locale

internal class GoogleReverseGeocodingService(context: Context) : ReverseGeocodingService {

  private val geocoderLazy = lazy {
    Geocoder(context, Locale.getDefault())
  }
  private val geocoder
    get() = geocoderLazy.value

  override fun reverseGeocode(
    lat: Double,
    lon: Double,
    abbreviate: Boolean
  ): String? {
    // Stays null unless an address is found.
    var shortAddress: String? = null
    val addresses = try {
      // Asks for at most one result; the call is synchronous and may throw, e.g. IOException when
      // the backend is unreachable.
      geocoder.getFromLocation(lat, lon, 1)
    } catch (e: Exception) {
      Logger.error(
        "GoogleReverseGeocodingService", e,
        "failed to reverse geocode [%.1f, %.1f]", lat, lon)
      null
    }

    if (!addresses.isNullOrEmpty()) {
      val address = addresses[0]
      if (abbreviate) {
        // Takes the first non-empty of locality, sub-locality, sub-admin area and admin area.
        shortAddress = address.locality
        if (shortAddress.isNullOrEmpty()) {
          shortAddress = address.subLocality
        }
        if (shortAddress.isNullOrEmpty()) {
          shortAddress = address.subAdminArea
        }
        if (shortAddress.isNullOrEmpty()) {
          shortAddress = address.adminArea
        }
        if (!shortAddress.isNullOrEmpty()) {
          val countryName = address.countryName
          if (countryName.isNullOrEmpty() || shortAddress != countryName) {
            if (!address.countryCode.isNullOrEmpty()) {
              shortAddress += ", " + address.countryCode
            } else if (!address.countryName.isNullOrEmpty()) {
              shortAddress += ", " + address.countryName
            }
          }
        } else {
          // With no place name it returns the country name, else the code, possibly null.
          shortAddress = address.countryName
          if (shortAddress.isNullOrEmpty()) {
            shortAddress = address.countryCode
          }
        }
      } else {
        val addressParts = ArrayList<String>()
        // maxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the result
        // is empty.
        for (i in 0..address.maxAddressLineIndex) {
          val addressLine = address.getAddressLine(i)
          if (!addressLine.isNullOrEmpty() && !addressParts.contains(addressLine)) {
            addressParts += addressLine
          }
        }
        // Lines "1 Main St, Springfield 12345" with postal code "12345" become "1 Main St,
        // Springfield".
        var result: String = TextUtils.join(", ", addressParts).toString()

        // Strip the postal code together with any separators in front of it
        address.postalCode?.takeIf { it.isNotEmpty() }?.let { postalCode ->
          result = result.replace(
            regex = "[,\\s]*?$postalCode".toRegex(),
            replacement = ""
          )
        }
        shortAddress = result
      }
    }
    return shortAddress
  }
}
