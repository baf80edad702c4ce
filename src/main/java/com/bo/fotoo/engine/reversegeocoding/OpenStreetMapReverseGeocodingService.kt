/*
 * Reverse geocodes by calling a Nominatim reverse endpoint in geocodejson format through Retrofit,
 * and reads only the first feature's geocoding block. The API is built lazily. Each call blocks on
 * the request and turns exceptions, non-2xx codes or a missing geocoding block into a logged null;
 * otherwise it formats the name, street, county and country. findIsoCountryCode maps country names
 * back to ISO codes by comparing them with the default locale's display names, the same language
 * sent as accept-language.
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

internal class OpenStreetMapReverseGeocodingService : ReverseGeocodingService {

  /**
   * The fotoo.osm.url system property can override the base URL.
   */
  private val apiLazy: Lazy<OpenStreetMapApi> = lazy {
    val client = ClientFactory.create()

    Retrofit.Builder()
      .baseUrl(System.getProperty("fotoo.osm.url", "https://nominatim.openstreetmap.org"))
      .client(client.build())
      .addConverterFactory(GsonConverterFactory.create(Gson()))
      .build()
      .create(OpenStreetMapApi::class.java)
  }

  private val api
    get() = apiLazy.value

  override fun reverseGeocode(
    lat: Double,
    lon: Double,
    abbreviate: Boolean
  ): String? {
    val language = Locale.getDefault().language

    val res = try {
      // Blocking call; coordinates are narrowed to Float for the query.
      api.fetchReverseGeocode(lat.toFloat(), lon.toFloat(), language).execute()
    } catch (e: Exception) {
      Logger.error(
        "OpenStreetMapReverseGeocodingService", e,
        "request failed: lat=%.2f, lon=%.2f, abbre=%s",
        lat, lon, abbreviate
      )
      return null
    }

    if (!res.isSuccessful) {
      Logger.warn(
        "OpenStreetMapReverseGeocodingService",
        "request failed: lat=%.2f, lon=%.2f, abbre=%s, err=%d",
        lat,
        lon,
        abbreviate,
        res.code()
      )
      return null
    }

    // This single check covers a null body, an empty feature list, and a feature without
    // properties or geocoding.
    val geocoding = res.body()?.features?.firstOrNull()?.properties?.geocoding
    if (geocoding == null) {
      Logger.warn(
        "OpenStreetMapReverseGeocodingService",
        "response body is null: lat=%.2f, lon=%.2f, abbre=%s",
        lat,
        lon,
        abbreviate
      )
      return null
    }

    return if (abbreviate) {
      // Short form picks the name, then the street, then the county.
      var shortAddress = geocoding.name
      if (shortAddress.isNullOrEmpty()) {
        shortAddress = geocoding.street
      }
      if (shortAddress.isNullOrEmpty()) {
        shortAddress = geocoding.county
      }
      if (!shortAddress.isNullOrEmpty()) {
        val country = geocoding.country
        // The country is skipped when it equals the place name. Otherwise it is appended as its
        // ISO code if one is found, else as its name, so "Town Hall" in "France" gives "Town Hall,
        // FR" under an English default locale.
        if (!country.isNullOrEmpty() && shortAddress != country) {
          val isoCountryCode = findIsoCountryCode(country)
          shortAddress += ", " + (isoCountryCode ?: country)
        }
      } else {
        // Without a place name the bare country name is returned, or null.
        shortAddress = geocoding.country
      }
      shortAddress

    } else {
      // Full form never returns null; with nothing present it is an empty string.
      val address = ArrayList<String>()
      geocoding.name?.takeIf { it.isNotEmpty() }?.let { name ->
        address.plusAssign(name)
      }
      geocoding.street?.takeIf { it.isNotEmpty() && it !in address }?.let { street ->
        address.plusAssign(street)
      }
      // The duplicate check compares the country name, not its code. On its own the country stays
      // a full name, otherwise it becomes a code: "Town Hall", "Main Street" and "France" give
      // "Town Hall, Main Street, FR".
      geocoding.country?.takeIf { it.isNotEmpty() && it !in address }?.let { country ->
        address.plusAssign(
          if (address.isEmpty())
            country
          else
            findIsoCountryCode(country) ?: country
        )
      }
      address.joinToString(", ")
    }
  }

  // Maps a localized country display name back to its ISO 3166 code
  fun findIsoCountryCode(countryName: String): String? =
    Locale.getISOCountries().find {
      // Scans every ISO country code in turn. A name in another language, or one worded
      // differently from the locale's display name, gives null.
      Locale("", it).displayCountry == countryName
    }

  private interface OpenStreetMapApi {

    /**
     * The fixed format query sits in the path, and Retrofit appends lat, lon and accept-language
     * after it.
     */
    @GET("/reverse?format=geocodejson")
    fun fetchReverseGeocode(
      @Query("lat") lat: Float,
      @Query("lon") lon: Float,
      @Query("accept-language")
      language: String
    ): Call<OpenStreetMapResponse>
  }

  private class OpenStreetMapResponse {
    @SerializedName("features") var features: List<OpenStreetMapFeature>? = null

    override fun toString(): String {
      return "ReverseGeocodeResult(" +
      "features=" + features +
      ')'
    }
  }

  private class OpenStreetMapFeature {
    @SerializedName("properties") var properties: Properties? = null

    override fun toString(): String {
      return "Feature(" +
      "properties=" + properties +
      ')'
    }
  }

  private class Properties(
    @SerializedName("geocoding")
    val geocoding: OpenStreetMapGeocoding
  ) {
    override fun toString(): String {
      return "Properties(geocoding=$geocoding)"
    }
  }

  private class OpenStreetMapGeocoding {
    @SerializedName("name") var name: String? = null
    @SerializedName("housenumber") var houseNumber: String? = null
    @SerializedName("street") var street: String? = null
    @SerializedName("county") var county: String? = null
    @SerializedName("country") var country: String? = null

    override fun toString(): String {
      return "Geocoding(" +
      "name=" + name +
      ", houseNo=" + houseNumber +
      ", street=" + street +
      ", county=" + county +
      ", country=" + country +
      ')'
    }
  }
}
