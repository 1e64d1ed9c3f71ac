package com.ma.webviewlib

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient

class WebView @kotlin.jvm.JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0
) : android.webkit.WebView(context, attrs, defStyleAttr) {

    var callback: Callback? = null

    init {
        overScrollMode = OVER_SCROLL_ALWAYS
        setLayerType(LAYER_TYPE_HARDWARE, null)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.userAgentString = settings.userAgentString +" MobileAppClient/Android/0.9"
        Log.i("TEST2", "user agent = " + settings.userAgentString);
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.javaScriptCanOpenWindowsAutomatically = true

        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        isFocusableInTouchMode = true

        setWebContentsDebuggingEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            val cookieMgr = CookieManager.getInstance()
            cookieMgr.setAcceptThirdPartyCookies(this, true)
            cookieMgr.setAcceptCookie(true)
        }

        webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: android.webkit.WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                callback?.showLoadingState()
            }

            override fun onPageFinished(webView: android.webkit.WebView?, url: String?) {
                super.onPageFinished(webView, url)
                callback?.showContent()
            }

            override fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String?, failingUrl: String?) {
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    callback?.showError(view.url ?: "")
                }
                Log.e(this.javaClass.name, "onReceivedError: $errorCode")
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: android.webkit.WebView, request: WebResourceRequest, error: WebResourceError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (request.isForMainFrame || error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        callback?.showError(view.url ?: "")
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.e(this.javaClass.name, "onReceivedError: " + view.url + "|" + request.isRedirect + "|" + request.isForMainFrame + "|" + error.errorCode)
                    }

                } else {
                    if (request.isForMainFrame) {
                        callback?.showError(view.url ?: "")
                    }
                }

                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, url: String): Boolean {
                callback?.redirect(url)
                return false
            }
        }

        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: android.webkit.WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                callback?.uploadFiles(filePathCallback)
                return true
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        callback = context as Callback
    }

    override fun onDetachedFromWindow() {
        callback = null
        super.onDetachedFromWindow()
    }

    interface Callback {
        fun showContent()

        fun showLoadingState()

        fun showError(url: String)

        fun redirect(url: String)

        fun uploadFiles(filePathCallback: ValueCallback<Array<Uri>>?)
    }
}
