package http

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * The app's OkHttp settings. [trustManager], when set, is the one trust for its HTTPS clients:
 * tests set it to reach a stand-in server on 127.0.0.1.
 */
object ClientConfigurer {
    @JvmStatic
    var trustManager: X509TrustManager? = null

    @JvmStatic
    fun configure(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        trustManager?.let {
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(null, arrayOf(it), null)
            builder.sslSocketFactory(ssl.socketFactory, it)
        }
        return builder
    }
}
