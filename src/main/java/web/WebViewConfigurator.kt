package web

import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Settings shared by the app's WebViews: cookies on, third-party cookies as asked.
 */
object WebViewConfigurator {

    @JvmStatic
    fun configure(webView: WebView, acceptThirdPartyCookies: Boolean) {
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setAcceptThirdPartyCookies(webView, acceptThirdPartyCookies)
    }
}
