/*
 * Declares a Retrofit GET endpoint that returns the JSON config as an unparsed body, plus a holder
 * that builds one shared service on first access, taking its base URL from a system property or a
 * fallback.
 */
package remoteconfig

import app.network.HttpClientFactory
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigService {

    /**
     * The v value is sent as a query parameter; the sync code passes the current time, so each
     * request URL differs.
     */
    @GET("ftconfig.json")
    suspend fun fetchRemoteConfig(
        @Query("v") v: Long
    ): Response<ResponseBody>

    object ConfigServiceHolder {
        val service: ConfigService =
            Retrofit.Builder()
                .baseUrl(System.getProperty("fotoo.config.url", "https://configs.example/"))
                .client(HttpClientFactory.newClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
                .create(ConfigService::class.java)
    }
}
