/*
 * Shows the Dropbox sign-in page in a web view under a fixed title, wiping both caches before
 * every load, and closes once the sign-in redirect is handed to the system.
 */
package com.bo.fotoo.ui.dropbox

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.bo.fotoo.ui.web.WebActivity
import com.bo.fotoo.R
import com.bo.fotoo.engine.fetchers.dropbox.DropboxHelper
import webcache.WebCacheManager

class DropboxWebAuthActivity : WebActivity() {

    override fun loadUrl(url: String) {
        WebCacheManager.instance.clear()
        webView.clearCache(true)
        super.loadUrl(url)
    }

    override fun setPageTitle(title: String) {
        // Ignore
    }

    override fun handleUrlOverride(webView: WebView, url: String): Boolean {
        // A URL with the db-<app key>:// scheme ends the flow: it is sent out as a VIEW intent,
        // and returning true keeps the web view from loading it.
        if (url.startsWith("db-" + DropboxHelper.APP_KEY + "://")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.title_dropbox_auth))
    }
}
