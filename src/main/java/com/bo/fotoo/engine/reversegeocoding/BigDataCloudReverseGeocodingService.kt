/*
 * Reverse geocodes coordinates by calling the BigDataCloud reverse-geocode endpoint through
 * Retrofit, then condenses the returned names into one display string. The API is built lazily on
 * first use. Each call blocks on the request and turns a thrown error, a non-2xx status or an
 * empty body into a logged null. Otherwise it formats the locality, principal subdivision and
 * country fields, and abbreviate chooses a short "place, country" form or a fuller comma-joined
 * list.
 */
package com.bo.fotoo.engine.reversegeocoding

import network.ClientFactory
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import logging.Logger
import java.util.Locale

internal class BigDataCloudReverseGeocodingService : ReverseGeocodingService {

  /**
   * Built once on first access to api; the fotoo.bigdatacloud.url system property can override the
   * base URL.
   */
  private val apiLazy: Lazy<BigDataCloudApi> = lazy {
    val client = ClientFactory.create()

    Retrofit.Builder()
      .baseUrl(System.getProperty("fotoo.bigdatacloud.url", "https://api.bigdatacloud.net"))
      .client(client.build())
      .addConverterFactory(GsonConverterFactory.create(Gson()))
      .build()
      .create(BigDataCloudApi::class.java)
  }

  private val api
    get() = apiLazy.value

  override fun reverseGeocode(
    lat: Double,
    lon: Double,
    abbreviate: Boolean
  ): String? {
    // Only the language part of the default locale is sent, so names come back in that language.
    val language = Locale.getDefault().language

    val res = try {
      // Coordinates are narrowed to Float for the query, and execute() blocks the calling thread
      // until the response arrives.
      api.fetchReverseGeocode(lat.toFloat(), lon.toFloat(), language).execute()
    } catch (e: Exception) {
      Logger.error(
        "BigDataCloudReverseGeocodingService", e,
        "request failed: lat=%.2f, lon=%.2f, abbre=%s",
        lat, lon, abbreviate
      )
      return null
    }

    // Retrofit does not throw on HTTP errors, so non-2xx codes are checked here and mapped to
    // null.
    if (!res.isSuccessful) {
      Logger.warn(
        "BigDataCloudReverseGeocodingService",
        "request failed: lat=%.2f, lon=%.2f, abbre=%s, err=%d",
        lat,
        lon,
        abbreviate,
        res.code()
      )
      return null
    }

    val data = res.body()
    if (data == null) {
      Logger.warn(
        "BigDataCloudReverseGeocodingService",
        "response body is null: lat=%.2f, lon=%.2f, abbre=%s",
        lat,
        lon,
        abbreviate
      )
      return null
    }

    val country = data.countryCode
    val countryFull = data.countryName
    val locality = data.locality
    val administrativeArea = data.principalSubdivision

    // Short form takes the locality, else the subdivision, and adds a country suffix that prefers
    // the code. With no place name it falls back to the country name, else the code, which may be
    // null.
    return if (abbreviate) {
      var shortAddress = locality
      if (shortAddress.isNullOrEmpty()) {
        shortAddress = administrativeArea
      }
      if (!shortAddress.isNullOrEmpty()) {
        // No suffix is added when the place name equals the full country name. Subdivision
        // "Singapore" with country "Singapore" gives "Singapore", while locality "Lyon" with code
        // "FR" gives "Lyon, FR".
        if (countryFull.isNullOrEmpty() || shortAddress != countryFull) {
          if (!country.isNullOrEmpty()) {
            shortAddress += ", $country"
          } else if (!countryFull.isNullOrEmpty()) {
            shortAddress += ", $countryFull"
          }
        }
      } else if (!countryFull.isNullOrEmpty()) {
        shortAddress = countryFull
      } else {
        shortAddress = country
      }
      return shortAddress

    } else {
      // Full form never returns null; with every field empty it yields an empty string.
      val address = ArrayList<String>()
      if (!locality.isNullOrEmpty()) {
        address.plusAssign(locality)
      }
      if (!administrativeArea.isNullOrEmpty() && administrativeArea !in address) {
        address.plusAssign(administrativeArea)
      }
      // The full country name is used only when nothing else was found; otherwise the code is
      // added if it is not already listed. For example, "Lyon", "Auvergne-Rhône-Alpes" and "FR"
      // give "Lyon, Auvergne-Rhône-Alpes, FR".
      if (address.isEmpty() && !countryFull.isNullOrEmpty()) {
        address.plusAssign(countryFull)
      } else if (!country.isNullOrEmpty() && country !in address) {
        address.plusAssign(country)
      }
      address.joinToString(", ")
    }
  }

  private interface BigDataCloudApi {

    @GET("/data/reverse-geocode-client")
    fun fetchReverseGeocode(
      @Query("latitude") lat: Float,
      @Query("longitude") lon: Float,
      @Query("localityLanguage")
      language: String
    ): Call<BigDataCloudResult>
  }

  /**
   * Gson leaves absent fields null, and only the four name fields feed the address.
   */
  private class BigDataCloudResult {
    @SerializedName("countryName") var countryName: String? = null
    @SerializedName("countryCode") var countryCode: String? = null
    @SerializedName("principalSubdivision") var principalSubdivision: String? = null
    @SerializedName("locality") var locality: String? = null
    @SerializedName("postcode") var postcode: String? = null
    @SerializedName("localityInfo") var localityInfo: BigDataCloudLocalityInfo? = null

    override fun toString(): String {
      return "ReverseGeocodeResult(" +
      "countryName=" + countryName +
      ", countryCode=" + countryCode +
      ", principalSubdivision=" + principalSubdivision +
      ", locality=" + locality +
      ", postcode=" + postcode +
      ", localityInfo=" + localityInfo +
      ')'
    }
  }

  private class BigDataCloudLocalityInfo {
    @SerializedName("administrative") var administrative: List<Any>? = null
    @SerializedName("informative") var informative: List<Any>? = null

    override fun toString(): String {
      return "LocalityInfo(" +
      "administrative=" + administrative +
      ", informative=" + informative +
      ')'
    }
  }
}
