/*
 * Sets up a WebView with JavaScript, DOM and database storage, pinch zoom without on-screen
 * controls and multiple-window support, then passes it to WebViewConfigurator. After destroy(), a
 * flag makes loadData, loadDataWithBaseURL and both loadUrl overloads log and return instead of
 * reaching the destroyed WebView. Callers can therefore still issue these loads after teardown
 * without them reaching the WebView.
 */
package com.bo.fotoo.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import logging.Logger
import web.WebViewConfigurator

@SuppressLint("SetJavaScriptEnabled")
class FTWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Set only in destroy() and never cleared, so an instance stays refused for loads once
     * destroyed.
     */
    private var destroyed = false

    init {
        settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            allowFileAccess = true
            useWideViewPort = false
            setSupportZoom(true)
            displayZoomControls = false
            builtInZoomControls = true
            domStorageEnabled = true
            databaseEnabled = true
            setSupportMultipleWindows(true)
        }

        WebViewConfigurator.configure(this, true)

        // mixedContentMode exists only from API 21; older versions keep the platform's default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        if (destroyed) {
            Logger.log("FTWebView", "failed to load data: webview has already been destroyed")
            return
        }
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        if (destroyed) {
            Logger.log("FTWebView", "failed to load data: webview has already been destroyed")
            return
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        if (destroyed) {
            Logger.log("FTWebView", "failed to load url: webview has already been destroyed")
            return
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        if (destroyed) {
            Logger.log("FTWebView", "failed to load url: webview has already been destroyed")
            return
        }
        super.loadUrl(url, additionalHttpHeaders)
    }

    override fun destroy() {
        // The flag is set before child views are removed and super.destroy() runs, so a load
        // triggered during teardown is already refused.
        destroyed = true
        removeAllViews()
        super.destroy()
    }

    companion object
}
