package webcache

import android.webkit.CookieManager
import android.webkit.WebStorage

/**
 * The web pages' stored data shared by every WebView of the app: cookies and web storage.
 */
class WebCacheManager private constructor() {

    fun clear() {
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
    }

    companion object {
        @JvmStatic
        val instance = WebCacheManager()
    }
}
