/*
 * Declares the Retrofit endpoints of the remote photo library API and a companion that builds the
 * single shared service. Every request passes through an interceptor that adds a bearer token from
 * a volatile field and a user agent built from the device maker and model. setAccessToken has to
 * be called before requests are made, or the header carries an empty token.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos

import android.os.Build
import http.ClientConfigurer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import photos.model.GooglePhotosAlbum
import photos.model.GooglePhotosBatchGetMediaInfoResponse
import photos.model.GooglePhotosListAlbumResponse
import photos.model.GooglePhotosListSharedAlbumResponse
import photos.model.GooglePhotosSearchMediaRequest
import photos.model.GooglePhotosSearchMediaResponse
import retrofit2.Call
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface PhotosService {

  /**
   * The fields parameter trims the response to the listed properties; Retrofit leaves out a null
   * pageToken, which asks for the first page.
   */
  @GET("albums?fields=nextPageToken,albums(id,title,mediaItemsCount,coverPhotoBaseUrl)")
  fun listAlbums(
      @Query("pageSize") limit: Int,
      @Query("pageToken") token: String?
  ): Call<GooglePhotosListAlbumResponse>

  @GET("sharedAlbums?fields=nextPageToken,sharedAlbums(id,title,mediaItemsCount,coverPhotoBaseUrl)")
  fun listSharedAlbums(
      @Query("pageSize") limit: Int,
      @Query("pageToken") token: String?
  ): Call<GooglePhotosListSharedAlbumResponse>

  @GET("albums/{albumId}?fields=id,title,mediaItemsCount,coverPhotoBaseUrl")
  fun getAlbum(
      @Path("albumId") albumId: String
  ): Call<GooglePhotosAlbum>

  /**
   * The leading "./" keeps the colon segment resolved as a relative path under the base URL rather
   * than read as a URL scheme.
   */
  @POST("./mediaItems:search?fields=nextPageToken,mediaItems(id,baseUrl,mimeType,filename,mediaMetadata/creationTime)")
  fun searchMediaItems(
      @Body request: GooglePhotosSearchMediaRequest
  ): Call<GooglePhotosSearchMediaResponse>

  /**
   * Retrofit repeats the list as one mediaItemIds parameter per id.
   */
  @GET("./mediaItems:batchGet?fields=mediaItemResults(mediaItem(id,baseUrl,mimeType,filename,mediaMetadata/creationTime),status(code,message))")
  fun batchGetMediaItems(
      @Query("mediaItemIds") ids: List<String>
  ): Call<GooglePhotosBatchGetMediaInfoResponse>

  // Streams the response body instead of buffering it in memory.
  @GET
  @Streaming
  fun downloadMedia(
      @Url url: String
  ): Call<ResponseBody>

  /**
   * Holds the shared service instance, the access token and the media URL helpers.
   */
  companion object PhotosClient {

    val service: PhotosService
    private val deviceName: String
    private val userAgent: String

    // Appends a size suffix to a base URL; for example "u" gives "u=d", and sizedUrl("u", 640,
    // 480, true) gives "u=w640-h480-c".
    fun fullSizeUrl(baseUrl: String): String {
      return "$baseUrl=d"
    }

    fun sizedUrl(baseUrl: String, width: Int, height: Int, crop: Boolean): String {
      return "$baseUrl=w$width-h$height" + (if (crop) "-c" else "")
    }

    @Volatile
    private var accessToken: String? = null
    // The header is built on each request, so a new token applies to later calls without
    // rebuilding the client; a null token yields "Bearer " with nothing after it.
    private fun authInterceptor(chain: Interceptor.Chain): Response {
      return chain.proceed(chain.request().newBuilder()
          .header("Authorization", "Bearer %s".format(accessToken ?: ""))
          .header("User-Agent", userAgent)
          .build())
    }

    fun setAccessToken(accessToken: String) {
      this.accessToken = accessToken
    }

    init {
      val name = Build.MODEL
      val maker = Build.MANUFACTURER
      // The maker is prefixed only when the model does not already start with it, ignoring case:
      // maker "Acme" with model "X1" gives "Acme X1", while model "acme X1" stays as it is.
      deviceName = if (!name.startsWith(maker, true)) {
        maker + " " + name
      } else {
        name
      }
      userAgent = "Fotoo/2.3.10014(10014) Android/" + Build.VERSION.SDK_INT +
          " " + deviceName + " (gzip)"
      // The auth interceptor is added before the builder is handed to ClientConfigurer.
      val client: OkHttpClient = ClientConfigurer.configure(OkHttpClient.Builder()
          .addInterceptor { chain -> authInterceptor(chain) }
          .build().newBuilder()).build()
      val adapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())
      val converter = GsonConverterFactory.create()
      // The base URL must end in "/" for the relative paths to resolve under v1. Tests point it at a
      // stand-in with the system property "fotoo.photos.url".
      service = Retrofit.Builder()
          .client(client)
          .addConverterFactory(converter)
          .addCallAdapterFactory(adapter)
          .baseUrl(System.getProperty("fotoo.photos.url", "https://photoslibrary.googleapis.com/v1/"))
          .build()
          .create(PhotosService::class.java)
    }
  }
}
