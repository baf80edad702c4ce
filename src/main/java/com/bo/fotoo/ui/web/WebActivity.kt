/*
 * Shows one web page whose address comes from the launching intent's data, in a toolbar screen
 * with a progress bar and an error overlay. createContentView inflates the layout, binds the views
 * and installs a WebViewClient and a WebChromeClient. Both clients share the hasError flag, which
 * decides when the overlay and its refresh button appear. onCreate then titles the screen with the
 * URL and loads it, and subclasses can change link handling, the first title and loading through
 * the three open methods.
 */
package com.bo.fotoo.ui.web

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import app.activity.ToolbarActivity
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.FTWebView
import logging.Logger

open class WebActivity: ToolbarActivity() {

    protected lateinit var webView: FTWebView
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutError: View
    private lateinit var layoutBtnRefresh: View

    /**
     * Set by onReceivedError and cleared only by retry; while it is true, progress updates cannot
     * hide the error layout.
     */
    private var hasError: Boolean = false

    /**
     * The result goes straight back from shouldOverrideUrlLoading: false, the default, lets the
     * WebView load the link itself, while a subclass returns true once it has handled the URL.
     */
    protected open fun handleUrlOverride(view: WebView, url: String): Boolean {
        return false
    }

    /**
     * Steps back through the page history first and leaves the screen only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.customTitleTextView.maxLines = 1
        toolbar.customTitleTextView.ellipsize = TextUtils.TruncateAt.END

        val uri = intent.data
        // A missing data URI becomes an empty string, which is still used as both title and
        // address.
        val url = uri?.toString()?: ""

        setPageTitle(url)

        // Relies on webView having been assigned in createContentView, or the lateinit access
        // throws.
        loadUrl(url)
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.activity_web, null)

        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.progress_bar)
        layoutError = view.findViewById(R.id.layout_error)
        layoutBtnRefresh = view.findViewById(R.id.layout_btn_refresh)

        // The error layout starts visible without its refresh button, covering the page until
        // loading reaches 90 percent.
        layoutError.visibility = View.VISIBLE
        layoutBtnRefresh.visibility = View.GONE

        layoutBtnRefresh.setOnClickListener { retry() }

        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.d(TAG, "starting url: %s", url)
                return handleUrlOverride(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let { setTitle(it.title) }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Logger.d(TAG, "on error: %d, %s (%s)", errorCode, description, failingUrl)
                hasError = true
                layoutError.visibility = View.VISIBLE
                layoutBtnRefresh.visibility = View.VISIBLE
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Logger.d(TAG, "on progress: %d", newProgress)
                progressBar.progress = newProgress

                // For example, at 92 with no error the overlay hides, though the progress bar
                // stays until 100.
                if (!hasError && newProgress >= 90) {
                    layoutError.visibility = View.GONE
                }

                // Any value outside 0..99, such as 100, fades the bar out over 300 ms and removes
                // it from layout only once the fade ends.
                if (newProgress in 0..99) {
                    progressBar.visibility = View.VISIBLE
                    ViewCompat.animate(progressBar).alpha(1f).setDuration(300).start()
                } else {
                    ViewCompat.animate(progressBar).alpha(0f).setDuration(300)
                            .withEndAction {
                                progressBar.visibility = View.GONE
                            }.start()
                }
            }
        }
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_web, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_refresh) {
            retry()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected open fun setPageTitle(title: String) {
        setTitle(title)
    }

    protected open fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * Shared by the refresh button and the menu item; the error layout stays visible until the
     * reloaded page passes 90 percent without a new error.
     */
    private fun retry() {
        layoutBtnRefresh.visibility = View.GONE
        hasError = false
        webView.reload()
    }

    companion object {
        private const val TAG = "WebActivity"
    }
}
